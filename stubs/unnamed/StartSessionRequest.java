package unnamed;

// LX SDK stand-in: starts a two-ear translation session (the earbuds stay in it until
// StopSessionRequest); answered while the earbuds are connected.
public class StartSessionRequest extends DeviceRequest {
    @Override
    boolean apply(DeviceRepository repository) {
        repository.earbuds.session = true;
        return true;
    }
}
