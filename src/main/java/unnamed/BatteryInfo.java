package unnamed;

/** Battery levels of a connected device; type 2 = earbuds. */
public class BatteryInfo {
    /**
     * Levels are stored as given; nothing here checks their range.
     */
    private int type, leftBattery, rightBattery;

    public void setType(int type) {
        this.type = type;
    }

    public void setLeftBattery(int leftBattery) {
        this.leftBattery = leftBattery;
    }

    public void setRightBattery(int rightBattery) {
        this.rightBattery = rightBattery;
    }
}
