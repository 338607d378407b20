// Jieli SDK stand-in (stubs/): the command that restarts the earbuds.
package unnamed;

public class RebootCommand {
    public static final int ID = 0xE7;
    final RebootParam param;

    public RebootCommand(RebootParam param) {
        this.param = param;
    }
}
