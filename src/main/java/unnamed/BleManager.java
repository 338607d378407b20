/*
 * Turns the read and set calls into frames and writes them with BleFrameLink to the device's
 * address. onAnswer then routes each answer to the callback slot that matches its command byte
 * and, for EQ, ANC and key, its op byte. Each slot keeps one callback, so a later setter replaces
 * an earlier one. An answer whose slot is empty is dropped.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

/**
 * Raw commands to the connected earbuds for the booth bench: frames
 * [0x88, 0x88, command, op (0 read, 1 set), payload length, payload...] go out over the BLE link, and
 * each answer frame goes to the callback of its command.
 */
public class BleManager {
    /**
     * Command bytes sit at frame index 2. onAnswer switches on these same values, so an answer
     * with any other command byte, 5 to 7 included, is ignored.
     */
    private static final byte CMD_BATTERY = 1, CMD_EQ = 2, CMD_ANC_SUPPORT = 3, CMD_ANC = 4, CMD_KEY = 8;
    /**
     * The op byte sits at index 3. onAnswer treats only 1 as a set answer and any other value as a
     * read answer.
     */
    private static final byte READ = 0, SET = 1;
    /**
     * Replaced whenever another device is asked for; the new instance starts with every callback
     * slot empty.
     */
    private static BleManager instance;
    private final BluetoothDevice device;
    private BatteryCallback batteryCallback;
    private EqCallback eqCallback;
    private EqModelCallback eqModelCallback;
    private SupportAncCallback supportAncCallback;
    private AncCallback ancCallback;
    private AncModelCallback ancModelCallback;
    private KeySettingCallback keySettingCallback;
    private KeySettingModelCallback keySettingModelCallback;

    public interface BatteryCallback {
        void onBatteryStatusChanged(byte[] status);
    }

    public interface EqCallback {
        void onEQStatusChanged(byte[] status);
    }

    public interface EqModelCallback {
        void onEQModelChanged(byte[] status);
    }

    public interface SupportAncCallback {
        void onIsSupportStatusChanged(byte[] status);
    }

    public interface AncCallback {
        void onAncGet(byte[] status);
    }

    public interface AncModelCallback {
        void onAncModelStatusChanged(byte[] status);
    }

    public interface KeySettingCallback {
        void onKeySettingStatusChanged(byte[] status);
    }

    public interface KeySettingModelCallback {
        void onKeySettingModelChanged(byte[] status);
    }

    private BleManager(BluetoothDevice device) {
        this.device = device;
    }

    /** One manager, for the device asked for last. */
    public static synchronized BleManager getInstance(Context context, BluetoothDevice device) {
        // Asking again for an equal device returns the same instance, with its callbacks still
        // set.
        if (instance == null || !instance.device.equals(device)) {
            instance = new BleManager(device);
        }
        return instance;
    }

    public void getBattery() {
        // A read sends no payload, so the battery read is the five bytes 88 88 01 00 00.
        send(CMD_BATTERY, READ);
    }

    public void getEQ() {
        send(CMD_EQ, READ);
    }

    public void getIsSupportANC() {
        send(CMD_ANC_SUPPORT, READ);
    }

    public void getANC() {
        send(CMD_ANC, READ);
    }

    public void getKeySetting() {
        send(CMD_KEY, READ);
    }

    public void setEQModel(byte[] model) {
        send(CMD_EQ, SET, model);
    }

    public void setAncModel(byte[] model) {
        send(CMD_ANC, SET, model);
    }

    /** A whole key frame, as the bench builds it. */
    public void setKeySettingModel(byte[] command) {
        // Written exactly as given, with no header added, so the caller must build the whole
        // frame. The answer is still routed by its own command and op bytes.
        BleFrameLink.write(device.getAddress(), command, this::onAnswer);
    }

    private void send(byte command, byte op, byte... payload) {
        // Five header bytes plus the payload; for example, setEQModel with a 2-byte model gives 88
        // 88 02 01 02 m0 m1.
        byte[] frame = new byte[5 + payload.length];
        frame[0] = (byte) 0x88;
        frame[1] = (byte) 0x88;
        frame[2] = command;
        frame[3] = op;
        // The payload must be under 256 bytes, because the cast keeps only the low 8 bits of the
        // length.
        frame[4] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 5, payload.length);
        BleFrameLink.write(device.getAddress(), frame, this::onAnswer);
    }

    private void onAnswer(byte[] frame) {
        // Indexes 2 and 3 are read directly, so an answer must be at least four bytes long. The
        // whole frame, header included, is passed on to the callback.
        boolean set = frame[3] == SET;
        switch (frame[2]) {
            case CMD_BATTERY:
                // Battery answers, like ANC-support answers, go to a single callback whatever
                // their op byte.
                if (batteryCallback != null) batteryCallback.onBatteryStatusChanged(frame);
                break;
            case CMD_EQ:
                if (set && eqModelCallback != null) eqModelCallback.onEQModelChanged(frame);
                if (!set && eqCallback != null) eqCallback.onEQStatusChanged(frame);
                break;
            case CMD_ANC_SUPPORT:
                if (supportAncCallback != null) supportAncCallback.onIsSupportStatusChanged(frame);
                break;
            case CMD_ANC:
                if (set && ancModelCallback != null) ancModelCallback.onAncModelStatusChanged(frame);
                if (!set && ancCallback != null) ancCallback.onAncGet(frame);
                break;
            case CMD_KEY:
                if (set && keySettingModelCallback != null) keySettingModelCallback.onKeySettingModelChanged(frame);
                if (!set && keySettingCallback != null) keySettingCallback.onKeySettingStatusChanged(frame);
                break;
            default:
                break;
        }
    }

    public void setBatteryCallback(BatteryCallback callback) {
        batteryCallback = callback;
    }

    public void setEQCallback(EqCallback callback) {
        eqCallback = callback;
    }

    public void setEQModelCallback(EqModelCallback callback) {
        eqModelCallback = callback;
    }

    public void setSupportAncCallback(SupportAncCallback callback) {
        supportAncCallback = callback;
    }

    public void setAncCallback(AncCallback callback) {
        ancCallback = callback;
    }

    public void setAncModelCallback(AncModelCallback callback) {
        ancModelCallback = callback;
    }

    public void setKeySettingCallback(KeySettingCallback callback) {
        keySettingCallback = callback;
    }

    public void setKeySettingModelCallback(KeySettingModelCallback callback) {
        keySettingModelCallback = callback;
    }
}
