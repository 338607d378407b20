package unnamed;

// LX SDK stand-in: starts a two-ear translation session; answered while the earbuds are connected.
public class StartSessionRequest extends DeviceRequest {
    @Override
    boolean apply(DeviceRepository repository) {
        return true;
    }
}
