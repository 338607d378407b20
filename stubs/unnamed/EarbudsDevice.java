package unnamed;

// LX SDK stand-in: the connected simulated earbuds (DeviceRepository), with the battery of each side
// as it was when they connected.
public class EarbudsDevice extends ActiveDevice {
    private final int featureVersion, leftBatteryLevel, rightBatteryLevel;

    EarbudsDevice(DeviceRepository.Earbuds earbuds) {
        super(earbuds.address, earbuds.name, earbuds.customPid, earbuds.customVid);
        featureVersion = earbuds.featureVersion;
        leftBatteryLevel = earbuds.leftBattery;
        rightBatteryLevel = earbuds.rightBattery;
    }

    public int getFeatureVersion() {
        return featureVersion;
    }

    public int getLeftBatteryLevel() {
        return leftBatteryLevel;
    }

    public int getRightBatteryLevel() {
        return rightBatteryLevel;
    }
}
