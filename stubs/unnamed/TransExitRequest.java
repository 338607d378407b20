package unnamed;

// LX SDK stand-in: leaves translation mode; answered while the earbuds are connected.
public class TransExitRequest extends DeviceRequest {
    @Override
    boolean apply(DeviceRepository repository) {
        return true;
    }
}
