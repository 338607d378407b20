// Jieli SDK stand-in (stubs/): one BLE advertisement, raw and (after BleFilterUtil) decoded.
package unnamed;

import java.io.Serializable;

public class BleScanInfo implements Serializable {
    private final byte[] rawData;
    private int deviceType;
    private int pid;
    private int uid;
    private int vid;
    private String edrAddr;

    public BleScanInfo(byte[] rawData) {
        this.rawData = rawData;
    }

    BleScanInfo(byte[] rawData, int deviceType, int pid, int uid, int vid, String edrAddr) {
        this(rawData);
        this.deviceType = deviceType;
        this.pid = pid;
        this.uid = uid;
        this.vid = vid;
        this.edrAddr = edrAddr;
    }

    public byte[] getRawData() {
        return rawData;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getPid() {
        return pid;
    }

    public int getUid() {
        return uid;
    }

    public int getVid() {
        return vid;
    }

    public String getEdrAddr() {
        return edrAddr;
    }
}
