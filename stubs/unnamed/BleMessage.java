// Jieli SDK stand-in (stubs/): a decoded advertisement, the same object as the BleScanInfo that
// BleFilterUtil returns (the connect screen reads it under this name).
package unnamed;

public class BleMessage extends BleScanInfo {
    BleMessage(byte[] rawData, int deviceType, int pid, int uid, int vid, String edrAddr) {
        super(rawData, deviceType, pid, uid, vid, edrAddr);
    }
}
