// Jieli SDK stand-in (stubs/): the parameter of a restart command (0 = restart now).
package unnamed;

public class RebootParam {
    final int op;

    public RebootParam(int op) {
        this.op = op;
    }
}
