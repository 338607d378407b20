package unnamed;

// LX SDK stand-in: a query command; 4 reads the EQ setting, which the earbuds report. Other
// commands are refused.
public class CommandRequest extends DeviceRequest {
    public static final byte READ_EQ = 4;
    private final byte info;

    public CommandRequest(byte info) {
        this.info = info;
    }

    @Override
    boolean apply(DeviceRepository repository) {
        if (info != READ_EQ) {
            return false;
        }
        repository.eqSetting.setValue(new DeviceEqSetting(repository.earbuds.eqGains));
        return true;
    }
}
