package unnamed;

// LX SDK stand-in: queries the earbuds' configuration; answered while they are connected.
public class QueryConfigRequest extends DeviceRequest {
    @Override
    boolean apply(DeviceRepository repository) {
        return true;
    }
}
