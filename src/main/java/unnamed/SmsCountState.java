package unnamed;

/** One state of the SMS code counter: op 0 idle, 1 counting, 2 wait dialog, 3 sent, 4 failed; time in seconds. */
public class SmsCountState {
    /**
     * Final fields, so a state cannot change after observers have seen it.
     */
    private final int op;
    private final int time;

    public SmsCountState(int op, int time) {
        this.op = op;
        this.time = time;
    }

    public int getOp() {
        return op;
    }

    public int getTime() {
        return time;
    }
}
