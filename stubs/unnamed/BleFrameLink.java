// LX earbuds' raw BLE link, stand-in (the earbuds are simulated, and no GATT peer runs here): the
// lowest layer under the app's BleManager. It takes the raw frames BleManager writes,
// [0x88, 0x88, command, op (0 read, 1 set), payload length, payload...], and the simulated LX earbuds
// (DeviceRepository's state) answer each with a frame of the same head carrying the value now in
// effect, shortly after on the main thread. Commands: 1 battery [left, right, case]; 2 EQ
// [mode, gains...] (set [mode]); 3 ANC modes offered; 4 ANC [mode]; 8 keys [key, function]... (key
// 0..7: left, right, left long, right long, left double, right double, left triple, right triple;
// function 0xFF or one the earbuds do not offer leaves the key as it is). Frames to other addresses,
// to disconnected earbuds or of unknown form get no answer.
package unnamed;

import java.util.HashMap;
import java.util.function.Consumer;

public class BleFrameLink {
    private static final int[] KEY_TYPES = {1, 2, 7, 8, 3, 4, 5, 6};

    public static void write(String address, byte[] frame, Consumer<byte[]> onAnswer) {
        DeviceRepository repository = DeviceRepository.getInstance();
        DeviceRepository.Earbuds earbuds = repository.earbuds;
        if (!earbuds.connected || !earbuds.address.equalsIgnoreCase(address) || frame.length < 5
                || frame[0] != (byte) 0x88 || frame[1] != (byte) 0x88 || frame.length != 5 + frame[4]) {
            return;
        }
        boolean set = frame[3] == 1;
        byte[] payload;
        switch (frame[2]) {
            case 1:
                payload = new byte[]{(byte) earbuds.leftBattery, (byte) earbuds.rightBattery, (byte) earbuds.caseBattery};
                break;
            case 2:
                if (set && frame[4] == 1) {
                    earbuds.eqMode = frame[5];
                }
                payload = new byte[1 + earbuds.eqGains.length];
                payload[0] = (byte) earbuds.eqMode;
                System.arraycopy(earbuds.eqGains, 0, payload, 1, earbuds.eqGains.length);
                break;
            case 3:
                payload = new byte[earbuds.ancModes.size()];
                for (int i = 0; i < payload.length; i++) {
                    payload[i] = earbuds.ancModes.get(i).byteValue();
                }
                break;
            case 4:
                if (set && frame[4] == 1 && earbuds.ancModes.contains((int) frame[5])) {
                    earbuds.ancMode = frame[5];
                }
                payload = new byte[]{(byte) earbuds.ancMode};
                break;
            case 8:
                if (set && (frame[4] != 2 || frame[5] < 0 || frame[5] >= KEY_TYPES.length)) {
                    return;
                }
                if (set && earbuds.functions.contains((int) frame[6])) {
                    earbuds.keys.put(KEY_TYPES[frame[5]], (int) frame[6]);
                    repository.keySettings.setValue(new HashMap<>(earbuds.keys));
                }
                payload = new byte[set ? 2 : 2 * KEY_TYPES.length];
                for (int key = set ? frame[5] : 0, i = 0; i < payload.length; key++, i += 2) {
                    payload[i] = (byte) key;
                    payload[i + 1] = earbuds.keys.get(KEY_TYPES[key]).byteValue();
                }
                break;
            default:
                return;
        }
        byte[] answer = new byte[5 + payload.length];
        System.arraycopy(frame, 0, answer, 0, 4);
        answer[4] = (byte) payload.length;
        System.arraycopy(payload, 0, answer, 5, payload.length);
        repository.handler.postDelayed(() -> onAnswer.accept(answer), DeviceRepository.REPLY_MS);
    }
}
