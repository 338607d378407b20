package unnamed;

// LX SDK stand-in: clears the pairing; the earbuds disconnect.
public class UnbindRequest extends DeviceRequest {
    @Override
    boolean apply(DeviceRepository repository) {
        repository.disconnect();
        return true;
    }
}
