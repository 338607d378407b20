package unnamed;

// LX SDK stand-in: EQ requests; the earbuds take the gains (one per band) and report the new EQ.
public class EqRequestFactory {
    public static DeviceRequest PresetEqRequest(byte mode, byte[] gains) {
        return eq(mode, gains);
    }

    public static DeviceRequest CustomEqRequest(byte customMode, byte[] gains) {
        return eq(customMode, gains);
    }

    private static DeviceRequest eq(byte mode, byte[] gains) {
        byte[] value = gains.clone();
        return new DeviceRequest() {
            @Override
            boolean apply(DeviceRepository repository) {
                if (value.length != repository.earbuds.eqGains.length) {
                    return false;
                }
                repository.earbuds.eqGains = value;
                repository.earbuds.eqMode = mode;
                repository.eqSetting.setValue(new DeviceEqSetting(value));
                return true;
            }
        };
    }
}
