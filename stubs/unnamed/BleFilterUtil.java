// Jieli SDK stand-in (stubs/): decodes the stand-in's advertisement format, one manufacturer-data
// record: [length 16, 0xFF, 'J', 'L', device type, pid (2), uid (2), vid (2), EDR address (6)].
package unnamed;

import java.util.Locale;

public class BleFilterUtil {
    /** The decoded message, or null when the advertisement is not one of these earbuds'. */
    public static BleScanInfo isFilterBleDevice(BleScanOption option, byte[] raw) {
        if (raw == null || raw.length < 17 || raw[0] != 16 || (raw[1] & 0xFF) != 0xFF || raw[2] != 'J' || raw[3] != 'L') {
            return null;
        }
        String edr = String.format(Locale.US, "%02X:%02X:%02X:%02X:%02X:%02X",
                raw[11], raw[12], raw[13], raw[14], raw[15], raw[16]);
        return new BleMessage(raw, raw[4], word(raw, 5), word(raw, 7), word(raw, 9), edr);
    }

    static byte[] encode(int deviceType, int pid, int uid, int vid, String edrAddress) {
        byte[] raw = {16, (byte) 0xFF, 'J', 'L', (byte) deviceType, (byte) (pid >> 8), (byte) pid,
                (byte) (uid >> 8), (byte) uid, (byte) (vid >> 8), (byte) vid, 0, 0, 0, 0, 0, 0};
        String[] parts = edrAddress.split(":");
        for (int i = 0; i < 6; i++) {
            raw[11 + i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return raw;
    }

    private static int word(byte[] raw, int at) {
        return ((raw[at] & 0xFF) << 8) | (raw[at + 1] & 0xFF);
    }
}
