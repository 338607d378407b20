package unnamed;

// LX SDK stand-in: a stored or scanned device to bond, by address, custom pid and custom vid (uid).
public class CustomDevice extends CustomDeviceInfo {
    public CustomDevice(String address, int pid, int uid) {
        this(address, null, pid, uid);
    }

    public CustomDevice(String address, String name, int pid, int uid) {
        super(address, name, pid, uid);
    }
}
