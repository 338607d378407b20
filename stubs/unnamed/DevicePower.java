package unnamed;

// LX SDK stand-in: the power of both earbuds; a side that is not connected is null.
public class DevicePower {
    private final PowerSide left, right;

    public DevicePower(PowerSide left, PowerSide right) {
        this.left = left;
        this.right = right;
    }

    public PowerSide getLeftSidePower() {
        return left;
    }

    public PowerSide getRightSidePower() {
        return right;
    }
}
