package unnamed;

// LX SDK stand-in: a stored or scanned device to bond, by address, custom pid and custom vid (uid).
public class CustomDevice extends CustomDeviceInfo {
    public CustomDevice(String address, int pid, int uid) {
        super(address, null, pid, uid);
    }
}
