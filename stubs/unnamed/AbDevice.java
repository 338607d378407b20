package unnamed;

// LX SDK stand-in: the name NoneDeviceFragment uses for CustomDevice.
public class AbDevice extends CustomDevice {
    public AbDevice(String address, int pid, int uid) {
        super(address, pid, uid);
    }
}
