package unnamed;

// LX SDK stand-in: a device as the SDK reports and bonds it (see DeviceRepository). The simulated
// earbuds have one address, so getAddress() and getClassicAddress() agree.
public class ActiveDevice {
    private final String address, name;
    private final int customPid, customVid;

    public ActiveDevice(String address, String name, int customPid, int customVid) {
        this.address = address;
        this.name = name;
        this.customPid = customPid;
        this.customVid = customVid;
    }

    public String getAddress() {
        return address;
    }

    public String getClassicAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public int getCustomPid() {
        return customPid;
    }

    public int getCustomVid() {
        return customVid;
    }
}
