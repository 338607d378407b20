// Jieli SDK stand-in (stubs/): why a request to the earbuds failed.
package unnamed;

public class BleException extends Exception {
    private final int code;
    private int opCode;

    public BleException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public BleException setOpCode(int opCode) {
        this.opCode = opCode;
        return this;
    }

    public int getCode() {
        return code;
    }

    public int getOpCode() {
        return opCode;
    }
}
