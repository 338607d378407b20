// Stand-in for the LX earbud SDK's device repository (the SDK is not served), written from the app's
// calls. Behind it is a simulated LX earbud set whose state is read from stubs/lx/lx-earbuds.json
// once per application: requests and bonding change that state, the LiveData follow it, and every
// answer is computed from it.
package unnamed;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.velratia.earjoy.EarJoyApplication;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class DeviceRepository {
    /** Connection states: 0 disconnected, 3 pairing started, 6 bound device connected. */
    public static final int STATE_DISCONNECTED = 0, STATE_PAIRING = 3, STATE_CONNECTED = 6;
    static final long REPLY_MS = 50, BOND_MS = 500, TIMEOUT_MS = 3000;

    /** The simulated earbuds, as the data file holds them. */
    static class Earbuds {
        String address, name;
        int customPid, customVid, featureVersion, leftBattery, rightBattery, caseBattery, eqMode, ancMode;
        boolean connected, twsConnected, leftIsMain;
        /** In a two-ear translation session (Start/StopSessionRequest); not in the data file. */
        boolean session;
        byte[] eqGains;
        Map<Integer, Integer> keys;
        List<Integer> functions, ancModes;
    }

    private static DeviceRepository instance;
    private final Application app;
    final Earbuds earbuds;
    final Handler handler = new Handler(Looper.getMainLooper());
    private String bondAddress;
    private final MutableLiveData<Integer> connectionState = new MutableLiveData<>();
    private final MutableLiveData<ActiveDevice> activeDevice = new MutableLiveData<>();
    final MutableLiveData<String> deviceName = new MutableLiveData<>();
    private final MutableLiveData<DevicePower> devicePower = new MutableLiveData<>();
    final MutableLiveData<DeviceEqSetting> eqSetting = new MutableLiveData<>();
    final MutableLiveData<Map<Integer, Integer>> keySettings = new MutableLiveData<>();
    private final MutableLiveData<Boolean> twsConnected = new MutableLiveData<>();
    private final MutableLiveData<Boolean> leftIsMain = new MutableLiveData<>();
    private Consumer<int[]> keyReportListener;

    /** One repository per application, as the SDK is set up once per process. */
    public static synchronized DeviceRepository getInstance() {
        Application app = EarJoyApplication.getInstance();
        if (instance == null || instance.app != app) {
            instance = new DeviceRepository(app);
        }
        return instance;
    }

    private DeviceRepository(Application app) {
        this.app = app;
        try {
            earbuds = new Gson().fromJson(new String(Files.readAllBytes(Paths.get("stubs/lx/lx-earbuds.json")), "UTF-8"),
                    Earbuds.class);
        } catch (Exception e) {
            throw new IllegalStateException("LX earbud data not readable", e);
        }
        if (earbuds.connected) {
            bondAddress = earbuds.address;
            connected();
        }
    }

    /** Starts bonding: state 3 at once, then 6 if the device is these earbuds, else 0. */
    public void bondDevice(ActiveDevice device) {
        bondAddress = device.getAddress();
        connectionState.setValue(STATE_PAIRING);
        handler.postDelayed(() -> {
            if (earbuds.address.equalsIgnoreCase(bondAddress)) {
                earbuds.connected = true;
                connected();
            } else {
                connectionState.setValue(STATE_DISCONNECTED);
            }
        }, BOND_MS);
    }

    private void connected() {
        activeDevice.setValue(new EarbudsDevice(earbuds));
        deviceName.setValue(earbuds.name);
        devicePower.setValue(new DevicePower(
                earbuds.twsConnected || earbuds.leftIsMain ? new PowerSide(earbuds.leftBattery) : null,
                earbuds.twsConnected || !earbuds.leftIsMain ? new PowerSide(earbuds.rightBattery) : null));
        eqSetting.setValue(new DeviceEqSetting(earbuds.eqGains));
        keySettings.setValue(new HashMap<>(earbuds.keys));
        twsConnected.setValue(earbuds.twsConnected);
        leftIsMain.setValue(earbuds.leftIsMain);
        connectionState.setValue(STATE_CONNECTED);
    }

    /** Scans for LX earbuds: the simulated ones, while not connected, advertise once, shortly after. */
    public void startScan(Consumer<AbDevice> onFound) {
        if (!earbuds.connected) {
            AbDevice found = new AbDevice(earbuds.address, earbuds.name, earbuds.customPid, earbuds.customVid);
            handler.postDelayed(() -> onFound.accept(found), REPLY_MS);
        }
    }

    /** The link drops: no active device, state 0. */
    void disconnect() {
        earbuds.connected = false;
        activeDevice.setValue(null);
        connectionState.setValue(STATE_DISCONNECTED);
    }

    /**
     * Runs the request on the earbuds at once and answers through the callback (may be null) shortly
     * after; with no earbuds connected nothing answers and the callback times out.
     */
    public void sendRequest(DeviceRequest request, RequestCallback callback) {
        if (!earbuds.connected) {
            handler.postDelayed(() -> {
                if (callback != null) callback.onTimeout();
            }, TIMEOUT_MS);
            return;
        }
        boolean ok = request.apply(this);
        handler.postDelayed(() -> {
            if (callback != null) callback.onComplete(ok);
        }, REPLY_MS);
    }

    /** Assigns a function to a key (1..8); the earbuds refuse a function they do not offer. */
    public void setKeySetting(byte keyType, byte function, RequestCallback callback) {
        sendRequest(new DeviceRequest() {
            @Override
            boolean apply(DeviceRepository repository) {
                if (!earbuds.keys.containsKey((int) keyType) || !earbuds.functions.contains((int) function)) {
                    return false;
                }
                earbuds.keys.put((int) keyType, (int) function);
                keySettings.setValue(new HashMap<>(earbuds.keys));
                return true;
            }
        }, callback);
    }

    /** Where the earbuds' key reports go: one listener, the one set last. */
    public void setKeyReportListener(Consumer<int[]> listener) {
        keyReportListener = listener;
    }

    /**
     * A person pressing an earbud key: during a two-ear translation session the earbuds report the
     * key's codes (key, presses), shortly after; outside a session the press reports nothing.
     */
    public void pressKey(int... codes) {
        if (earbuds.connected && earbuds.session && keyReportListener != null) {
            handler.postDelayed(() -> keyReportListener.accept(codes), REPLY_MS);
        }
    }

    /** The address being bonded or bonded last. */
    public String getBondAddress() {
        return bondAddress;
    }

    public LiveData<Integer> getConnectionState() {
        return connectionState;
    }

    public LiveData<ActiveDevice> getActiveDevice() {
        return activeDevice;
    }

    public LiveData<String> getDeviceName() {
        return deviceName;
    }

    public LiveData<DevicePower> getDevicePower() {
        return devicePower;
    }

    public LiveData<DeviceEqSetting> getEqSetting() {
        return eqSetting;
    }

    public LiveData<Map<Integer, Integer>> getKeySettings() {
        return keySettings;
    }

    public LiveData<Boolean> getTwsConnected() {
        return twsConnected;
    }

    public LiveData<Boolean> getLeftIsMain() {
        return leftIsMain;
    }
}
