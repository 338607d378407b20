package unnamed;

// LX SDK stand-in: renames the earbuds.
public class RenameRequest extends DeviceRequest {
    private final String name;

    public RenameRequest(String name) {
        this.name = name;
    }

    @Override
    boolean apply(DeviceRepository repository) {
        repository.earbuds.name = name;
        repository.deviceName.setValue(name);
        return true;
    }
}
