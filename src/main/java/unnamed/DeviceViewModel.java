/*
 * Exposes the shared DeviceRepository's LiveData to screens, mostly unchanged, and forwards
 * requests and key settings to it. It adds a mapped connection state that pairs each repository
 * status with the BluetoothDevice of the bonded address. The constructor installs the repository's
 * key report listener, which republishes each report through NotificationCenter.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import com.velratia.earjoy.utils.notification.NotificationCenter;

import java.util.Arrays;
import java.util.Map;

/** The LX earbuds as the screens see them, over the LX SDK's device repository. */
public class DeviceViewModel extends ViewModel {
    public final MutableLiveData<Integer> connectStatus = new MutableLiveData<>();
    private final DeviceRepository repository = DeviceRepository.getInstance();
    private final MutableLiveData<BatteryInfo> connectEarbudsBatteryInfo = new MutableLiveData<>();
    /**
     * The mapping runs on the main thread only while connectionState has active observers. The
     * bond address is read at each status change, and an invalid address gives a null device.
     */
    private final LiveData<DeviceConnectState> connectionState = Transformations.map(repository.getConnectionState(),
            state -> new DeviceConnectState(remoteDevice(repository.getBondAddress()), state));

    public DeviceViewModel() {
        // A key the earbuds report in a two-ear session reaches the translation screen as ButtonEvent type 1.
        repository.setKeyReportListener(codes -> {
            ButtonEvent event = new ButtonEvent();
            event.type = 1;
            // For example, codes 1 and 2 become the text "[1, 2]".
            event.value = Arrays.toString(codes);
            NotificationCenter.defaultCenter().publish(event);
        });
    }

    public DeviceRepository getDeviceRepository() {
        return repository;
    }

    public LiveData<ActiveDevice> getActiveDevice() {
        return repository.getActiveDevice();
    }

    /** The connected earbuds' address, null when none. */
    public String getActiveDeviceAddress() {
        // Reads the current value, so it is also null before the repository first posts an active
        // device.
        ActiveDevice device = repository.getActiveDevice().getValue();
        return device == null ? null : device.getAddress();
    }

    public BluetoothDevice getConnectedDevice() {
        return remoteDevice(getActiveDeviceAddress());
    }

    public LiveData<String> getDeviceName() {
        return repository.getDeviceName();
    }

    public LiveData<DevicePower> getDevicePower() {
        return repository.getDevicePower();
    }

    public MutableLiveData<BatteryInfo> getConnectEarbudsBatteryInfo() {
        return connectEarbudsBatteryInfo;
    }

    public LiveData<DeviceConnectState> getDeviceConnectionState() {
        return connectionState;
    }

    public void sendRequest(DeviceRequest request, RequestCallback callback) {
        repository.sendRequest(request, callback);
    }

    public void setKeySetting(byte keyType, byte function, KeySettingCallback callback) {
        repository.setKeySetting(keyType, function, callback);
    }

    /** Key type 1..8 (odd left, even right: single, double, triple, long press) to function 0..9. */
    public LiveData<Map<Integer, Integer>> getDeviceKeySettings() {
        return repository.getKeySettings();
    }

    public LiveData<Boolean> getDeviceTwsConnected() {
        return repository.getTwsConnected();
    }

    public LiveData<Boolean> getDeviceLeftIsMainSide() {
        return repository.getLeftIsMain();
    }

    private static BluetoothDevice remoteDevice(String address) {
        // checkBluetoothAddress rejects null and malformed text, giving null here. It needs
        // uppercase hex in XX:XX:XX:XX:XX:XX form, so a lowercase address also yields null.
        return BluetoothAdapter.checkBluetoothAddress(address) ? BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address) : null;
    }
}
