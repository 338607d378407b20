package unnamed;

// LX SDK stand-in: the name NoneDeviceFragment uses for CustomDevice.
public class AbDevice extends CustomDevice {
    public AbDevice(String address, int pid, int uid) {
        super(address, pid, uid);
    }

    /** As a scan reports it, with its name. */
    public AbDevice(String address, String name, int pid, int uid) {
        super(address, name, pid, uid);
    }
}
