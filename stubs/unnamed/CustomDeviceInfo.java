package unnamed;

// LX SDK stand-in: a device known by address and custom pid/vid, to bond (see DeviceRepository).
public class CustomDeviceInfo extends ActiveDevice {
    public CustomDeviceInfo(String address, String name, int customPid, int customVid) {
        super(address, name, customPid, customVid);
    }
}
