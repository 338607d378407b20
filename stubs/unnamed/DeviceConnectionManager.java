// Jieli SDK stand-in (stubs/, the SDK is not served): the controller of a plain simulated pair of
// earbuds. Their state is read from stubs/jieli/earbuds.json (path relative to the working
// directory) and changed by the requests; answers and events come from that state and arrive later
// on the main thread, as Bluetooth answers do.
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.jieli.bluetooth.bean.base.VoiceMode;
import com.jieli.bluetooth.bean.device.eq.EqInfo;
import com.jieli.bluetooth.bean.device.eq.EqPresetInfo;
import com.jieli.bluetooth.bean.history.HistoryBluetoothDevice;
import com.jieli.bluetooth.bean.response.ADVInfoResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Simulates the earbuds' controller through one process-wide instance. getInstance loads the
 * Earbuds state from the data file, reload resets it, and every request reads and changes that
 * state. Each request first uses reached to check that the given device is the connected one,
 * matched by EDR address. It then changes the state and posts the outcome on the main-thread
 * handler, so answers arrive only after the call returns: events go through fire to each
 * registered RcspEventCallback, and answers go through answer or error to the OperationCallback.
 * Connecting and reconnecting post status 3 at once and finish after CONNECT_TIME ms in
 * finishConnect. finishConnect connects only when the earbuds are reachable and the address
 * matches; it then applies a pending name and adds one history record per address. A restart, from
 * a successful RebootCommand or a rename with restart, posts a disconnect followed by a reconnect
 * of the same address. reload also drops queued posts, listeners and history.
 */
public class DeviceConnectionManager {
    private static final String DATA_FILE = "stubs/jieli/earbuds.json";
    /** How long connecting takes, in ms. */
    public static final long CONNECT_TIME = 300;
    private static DeviceConnectionManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<RcspEventCallback> callbacks = new CopyOnWriteArrayList<>();
    private final List<HistoryBluetoothDevice> history = new ArrayList<>();
    private final AddrManager addrManager = new AddrManager();
    private Earbuds earbuds;
    private boolean connected;
    private boolean reconnecting;
    /** Which earbuds ring: -1 none, 0 both, 1 left, 2 right. */
    private int ringWay = -1;

    /** The simulated earbuds, as in the data file. */
    public static class Earbuds {
        public String name, pendingName, bleAddress, edrAddress;
        public int deviceType, pid, uid, vid, advVersion;
        public boolean reachable, twsConnected;
        public int leftBattery, rightBattery, caseBattery, volume, maxVol;
        public boolean supportVolumeSync, banEq, supportAnc;
        public int[] voiceModes;
        public int voiceMode, eqMode, high, bass;
        public byte[][] eqPresets;
        public List<ADVInfoResponse.KeySettings> keys;
        public double[] leftLocation, rightLocation;
    }

    /** What the connected earbuds support and their volume. */
    public class TargetInfo {
        public boolean isSupportVolumeSync() {
            return earbuds.supportVolumeSync;
        }

        public int getVolume() {
            return earbuds.volume;
        }

        public int getMaxVol() {
            return earbuds.maxVol;
        }

        public boolean isBanEq() {
            return earbuds.banEq;
        }

        public boolean isSupportAnc() {
            return earbuds.supportAnc;
        }

        public List<VoiceMode> getVoiceModes() {
            List<VoiceMode> modes = new ArrayList<>();
            for (int mode : earbuds.voiceModes) {
                modes.add(new VoiceMode(mode));
            }
            return modes;
        }

        public VoiceMode getCurrentVoiceMode() {
            return new VoiceMode(earbuds.voiceMode);
        }
    }

    /** The remembered devices. */
    public class AddrManager {
        public HistoryBluetoothDevice findHistoryBluetoothDevice(BluetoothDevice device) {
            return device == null ? null : findHistory(device.getAddress());
        }

        public List<HistoryBluetoothDevice> getHistoryBluetoothDeviceList() {
            return new ArrayList<>(history);
        }
    }

    public static synchronized DeviceConnectionManager getInstance() {
        if (instance == null) {
            instance = new DeviceConnectionManager();
            instance.reload();
        }
        return instance;
    }

    /** Starts over from the data file: disconnected, nothing remembered, no listeners. */
    public void reload() {
        try {
            earbuds = new Gson().fromJson(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8), Earbuds.class);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + DATA_FILE, e);
        }
        handler.removeCallbacksAndMessages(null);
        callbacks.clear();
        history.clear();
        AdvInfoManager.getInstance().clear();
        connected = false;
        reconnecting = false;
        ringWay = -1;
    }

    public Earbuds getEarbuds() {
        return earbuds;
    }

    public void addBTRcspEventCallback(RcspEventCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeBTRcspEventCallback(RcspEventCallback callback) {
        callbacks.remove(callback);
    }

    public boolean isDeviceConnected() {
        return connected;
    }

    public boolean isDeviceConnected(BluetoothDevice device) {
        return connected && device != null && earbuds.edrAddress.equals(device.getAddress());
    }

    public BluetoothDevice getUsingDevice() {
        return connected ? remote(earbuds.edrAddress) : null;
    }

    public TargetInfo getDeviceInfo() {
        return connected ? new TargetInfo() : null;
    }

    public AddrManager getAddrManager() {
        return addrManager;
    }

    public boolean isReconnecting() {
        return reconnecting;
    }

    // ---- connection

    /** Scans for CONNECT_TIME ms; the earbuds, when in reach and not connected, advertise once. */
    public boolean startBleScan(long timeout) {
        if (earbuds.reachable && !connected) {
            byte[] raw = BleFilterUtil.encode(earbuds.deviceType, earbuds.pid, earbuds.uid, earbuds.vid, earbuds.edrAddress);
            BluetoothDevice ble = remote(earbuds.bleAddress);
            fire(c -> c.onDiscovery(ble, new BleScanInfo(raw)));
        }
        return true;
    }

    public boolean stopBleScan() {
        return true;
    }

    void connect(BluetoothDevice device, BleMessage message) {
        String address = message != null ? message.getEdrAddr() : device.getAddress();
        BluetoothDevice target = remote(address);
        fire(c -> c.onConnection(target, 3));
        handler.postDelayed(() -> finishConnect(target), CONNECT_TIME);
    }

    /** Reconnects a remembered device by its EDR address. */
    public void reconnectHistory(String address) {
        reconnecting = true;
        BluetoothDevice target = remote(address);
        fire(c -> c.onConnection(target, 3));
        handler.postDelayed(() -> {
            reconnecting = false;
            finishConnect(target);
        }, CONNECT_TIME);
    }

    private void finishConnect(BluetoothDevice target) {
        connected = earbuds.reachable && earbuds.edrAddress.equals(target.getAddress());
        if (connected && earbuds.pendingName != null) {
            earbuds.name = earbuds.pendingName;
            earbuds.pendingName = null;
        }
        if (connected && findHistory(target.getAddress()) == null) {
            HistoryBluetoothDevice record = new HistoryBluetoothDevice();
            record.setAddress(target.getAddress());
            record.setType(1);
            record.setAdvVersion(earbuds.advVersion);
            record.setLocations(earbuds.leftLocation, earbuds.rightLocation);
            history.add(record);
        }
        fire(c -> c.onConnection(target, connected ? 1 : 2));
    }

    public void disconnect(BluetoothDevice device) {
        if (isDeviceConnected(device)) {
            connected = false;
            ringWay = -1;
            fire(c -> c.onConnection(device, 0));
        }
    }

    public void removeHistoryBtDevice(HistoryBluetoothDevice device, OperationCallback<Boolean> callback) {
        HistoryBluetoothDevice record = findHistory(device.getAddress());
        BluetoothDevice target = remote(device.getAddress());
        if (record == null) {
            error(callback, target, "not remembered");
            return;
        }
        history.remove(record);
        disconnect(target);
        fire(c -> c.onRemoveHistoryDevice(target));
        answer(callback, target, true);
    }

    // ---- requests

    public void getDeviceSettingsInfo(BluetoothDevice device, int mask, OperationCallback<ADVInfoResponse> callback) {
        if (reached(device, callback)) {
            ADVInfoResponse response = new ADVInfoResponse(earbuds.name, earbuds.leftBattery, earbuds.rightBattery,
                    earbuds.caseBattery, earbuds.vid, earbuds.uid, earbuds.pid, new ArrayList<>(earbuds.keys));
            AdvInfoManager.getInstance().put(device, response);
            answer(callback, device, response);
        }
    }

    /** Sets the function of one key and action. */
    public void configKeySettings(BluetoothDevice device, int keyNum, int action, int function, OperationCallback<Boolean> callback) {
        if (!reached(device, callback)) {
            return;
        }
        for (int i = 0; i < earbuds.keys.size(); i++) {
            ADVInfoResponse.KeySettings key = earbuds.keys.get(i);
            if (key.getKeyNum() == keyNum && key.getAction() == action) {
                earbuds.keys.set(i, new ADVInfoResponse.KeySettings(keyNum, action, function));
                answer(callback, device, true);
                return;
            }
        }
        error(callback, device, "no such key");
    }

    public void getEqInfo(BluetoothDevice device, OperationCallback<Boolean> callback) {
        if (reached(device, callback)) {
            List<EqInfo> presets = new ArrayList<>();
            for (int mode = 0; mode < earbuds.eqPresets.length; mode++) {
                presets.add(new EqInfo(mode, earbuds.eqPresets[mode].clone()));
            }
            fire(c -> c.onEqPresetChange(device, new EqPresetInfo(presets)));
            reportEq(device);
            answer(callback, device, true);
        }
    }

    /** Selects a mode; an empty value keeps the mode's gains, gains given for mode 6 become the custom ones. */
    public void configEqInfo(BluetoothDevice device, EqInfo eqInfo, OperationCallback<Boolean> callback) {
        if (!reached(device, callback)) {
            return;
        }
        int mode = eqInfo.getMode();
        byte[] value = eqInfo.getValue();
        if (earbuds.banEq || mode < 0 || mode >= earbuds.eqPresets.length
                || (value != null && value.length != 0 && value.length != eqInfo.getCount())) {
            error(callback, device, "EQ refused");
            return;
        }
        if (mode == 6 && value != null && value.length != 0) {
            earbuds.eqPresets[6] = value.clone();
        }
        earbuds.eqMode = mode;
        reportEq(device);
        answer(callback, device, true);
    }

    private void reportEq(BluetoothDevice device) {
        EqInfo current = new EqInfo(earbuds.eqMode, earbuds.eqPresets[earbuds.eqMode].clone());
        fire(c -> c.onEqChange(device, current));
    }

    public void adjustVolume(BluetoothDevice device, int volume, OperationCallback<Boolean> callback) {
        if (!reached(device, callback)) {
            return;
        }
        if (volume < 0 || volume > earbuds.maxVol) {
            answer(callback, device, false);
            return;
        }
        earbuds.volume = volume;
        VolumeChangeInfo info = new VolumeChangeInfo(volume, earbuds.maxVol);
        fire(c -> c.onVolumeChange(device, info));
        answer(callback, device, true);
    }

    /** Treble and bass, each -12..12. */
    public void setHighAndBassValue(BluetoothDevice device, int high, int bass, OperationCallback<Boolean> callback) {
        if (!reached(device, callback)) {
            return;
        }
        if (earbuds.banEq || Math.abs(high) > 12 || Math.abs(bass) > 12) {
            answer(callback, device, false);
            return;
        }
        earbuds.high = high;
        earbuds.bass = bass;
        getHighAndBassValue(device, callback);
    }

    public void getHighAndBassValue(BluetoothDevice device, OperationCallback<Boolean> callback) {
        if (reached(device, callback)) {
            int high = earbuds.high, bass = earbuds.bass;
            fire(c -> c.onHighAndBassChange(device, high, bass));
            answer(callback, device, true);
        }
    }

    public void setCurrentVoiceMode(BluetoothDevice device, int mode, OperationCallback<Boolean> callback) {
        if (!reached(device, callback)) {
            return;
        }
        for (int supported : earbuds.voiceModes) {
            if (earbuds.supportAnc && supported == mode) {
                earbuds.voiceMode = mode;
                fire(c -> c.onVoiceModeChange(device, new VoiceMode(mode)));
                answer(callback, device, true);
                return;
            }
        }
        error(callback, device, "mode not supported");
    }

    /**
     * Renames the earbuds (at most 20 bytes) from their next start; with restart they start again at
     * once (drop the link and come back).
     */
    public void changeDeviceName(BluetoothDevice device, String name, boolean restart, OperationCallback<Boolean> callback) {
        if (!reached(device, callback)) {
            return;
        }
        if (name == null || name.isEmpty() || name.getBytes(StandardCharsets.UTF_8).length > 20) {
            error(callback, device, "bad name");
            return;
        }
        earbuds.pendingName = name;
        answer(callback, device, true);
        if (restart) {
            restart(device);
        }
    }

    /** Rings both earbuds (way 0) or one (1 left, 2 right); with the two apart, only one side. */
    public void playSound(BluetoothDevice device, int way, OperationCallback<Boolean> callback) {
        if (!reached(device, callback)) {
            return;
        }
        if (way < 0 || way > 2 || (way == 0 && !earbuds.twsConnected)) {
            answer(callback, device, false);
            return;
        }
        ringWay = way;
        fire(c -> c.onSearchDevice(device, true, way));
        answer(callback, device, true);
    }

    public void stopSound(BluetoothDevice device, OperationCallback<Boolean> callback) {
        if (!reached(device, callback)) {
            return;
        }
        int way = ringWay;
        ringWay = -1;
        fire(c -> c.onSearchDevice(device, false, way));
        answer(callback, device, true);
    }

    public boolean isPlayingSound() {
        return connected && ringWay >= 0;
    }

    public boolean isTwsConnected() {
        return connected && earbuds.twsConnected;
    }

    /** Restart (op 0): the earbuds answer, drop the link and come back. */
    public void sendCommand(BluetoothDevice device, RebootCommand command, CommandResponseCallback callback) {
        if (!isDeviceConnected(device)) {
            handler.post(() -> callback.onErrCode(device, new BleException(1, "device not connected")));
            return;
        }
        int status = command.param.op == 0 ? 0 : 1;
        handler.post(() -> callback.onCommandResponse(device, new CommandResponse(RebootCommand.ID, status)));
        if (status == 0) {
            restart(device);
        }
    }

    private void restart(BluetoothDevice device) {
        handler.post(() -> {
            disconnect(device);
            reconnectHistory(device.getAddress());
        });
    }

    // ---- helpers

    private boolean reached(BluetoothDevice device, OperationCallback<?> callback) {
        if (isDeviceConnected(device)) {
            return true;
        }
        error(callback, device, "device not connected");
        return false;
    }

    private <T> void answer(OperationCallback<T> callback, BluetoothDevice device, T result) {
        if (callback != null) {
            handler.post(() -> callback.onSuccess(device, result));
        }
    }

    private void error(OperationCallback<?> callback, BluetoothDevice device, String message) {
        if (callback != null) {
            handler.post(() -> callback.onError(device, new BleException(1, message)));
        }
    }

    private void fire(Consumer<RcspEventCallback> event) {
        handler.post(() -> {
            for (RcspEventCallback callback : callbacks) {
                event.accept(callback);
            }
        });
    }

    private HistoryBluetoothDevice findHistory(String address) {
        for (HistoryBluetoothDevice record : history) {
            if (record.getAddress().equals(address)) {
                return record;
            }
        }
        return null;
    }

    private static BluetoothDevice remote(String address) {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
    }
}
