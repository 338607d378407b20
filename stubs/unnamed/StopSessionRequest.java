package unnamed;

// LX SDK stand-in: stops the two-ear translation session; answered while the earbuds are connected.
public class StopSessionRequest extends DeviceRequest {
    @Override
    boolean apply(DeviceRepository repository) {
        repository.earbuds.session = false;
        return true;
    }
}
