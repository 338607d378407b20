package unnamed;

// LX SDK stand-in: enters translation mode; answered while the earbuds are connected.
public class TransInitRequest extends DeviceRequest {
    @Override
    boolean apply(DeviceRepository repository) {
        return true;
    }
}
