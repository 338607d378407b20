package unnamed;

// LX SDK stand-in: a request to the earbuds (the code also names it Request, BaseRequest and
// ApiRequest); DeviceRepository runs it against the simulated earbuds' state.
public abstract class DeviceRequest {
    /** Applies the request to the earbuds; false when they refuse it. */
    abstract boolean apply(DeviceRepository repository);
}
