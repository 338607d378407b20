package unnamed;

// LX SDK stand-in: disconnects the earbuds.
public class DisconnectRequest extends DeviceRequest {
    @Override
    boolean apply(DeviceRepository repository) {
        repository.disconnect();
        return true;
    }
}
