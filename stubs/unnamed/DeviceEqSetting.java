package unnamed;

// LX SDK stand-in: the EQ the earbuds report, one gain per band.
public class DeviceEqSetting {
    private final byte[] gains;

    public DeviceEqSetting(byte[] gains) {
        this.gains = gains.clone();
    }

    public byte[] getGains() {
        return gains.clone();
    }
}
