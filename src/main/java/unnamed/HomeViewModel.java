/*
 * Exposes the connected JL earbuds to the home page through LiveData, all fed from the shared
 * DeviceConnectionManager. The callback registered in the constructor posts every connection event
 * and every voice-mode change. On status 1 it calls updateDeviceADVInfo, which posts the
 * noise-mode list and the current mode from the manager's device info and requests the settings
 * report asynchronously. Each action needs a connected device and otherwise does nothing, and
 * onCleared removes the callback.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.jieli.bluetooth.bean.base.VoiceMode;
import com.jieli.bluetooth.bean.history.HistoryBluetoothDevice;
import com.jieli.bluetooth.bean.response.ADVInfoResponse;

import java.util.List;

/** The JL earbuds on the home page: connection, settings report, noise control, rename, unbind. */
public class HomeViewModel extends ViewModel {
    private final DeviceConnectionManager manager = DeviceConnectionManager.getInstance();
    /** Which home page shows: 1 JL, 2 LX, else none. */
    public final MutableLiveData<Integer> deviceTypeData = new MutableLiveData<>();
    public final MutableLiveData<DeviceConnectState> deviceConnectionData = new MutableLiveData<>();
    public final MutableLiveData<ADVInfoResponse> advInfoLiveData = new MutableLiveData<>();
    public final MutableLiveData<VoiceMode> voiceModeLiveData = new MutableLiveData<>();
    public final MutableLiveData<List<VoiceMode>> noiseModeListLiveData = new MutableLiveData<>();
    public final MutableLiveData<Integer> ancModeLiveData = new MutableLiveData<>();

    private final RcspEventCallback eventCallback = new RcspEventCallback() {
        @Override
        public void onConnection(BluetoothDevice device, int status) {
            deviceConnectionData.postValue(new DeviceConnectState(device, status));
            if (status == 1) {
                // The page gets modes and settings right after connecting, without asking for
                // them.
                updateDeviceADVInfo();
            }
        }

        @Override
        public void onVoiceModeChange(BluetoothDevice device, VoiceMode voiceMode) {
            voiceModeLiveData.postValue(voiceMode);
        }
    };

    public HomeViewModel() {
        manager.addBTRcspEventCallback(eventCallback);
    }

    public BluetoothDevice getConnectedDevice() {
        return manager.getUsingDevice();
    }

    public BluetoothDevice getJLConnectedDevice() {
        // Returns the same device as getConnectedDevice; there is no separate JL lookup.
        return getConnectedDevice();
    }

    /** The earbuds here have one microphone channel: there is nothing to choose. */
    public void setMicChannel() {
    }

    /** Asks the earbuds for their settings (name, battery, keys) and noise-control modes. */
    public void updateDeviceADVInfo() {
        // While disconnected nothing is posted, so every LiveData keeps its last value.
        if (!manager.isDeviceConnected()) {
            return;
        }
        // These two values are read synchronously from the manager's device info, while the
        // settings report arrives later through the callback.
        noiseModeListLiveData.postValue(getNoiseModeMsg());
        voiceModeLiveData.postValue(getCurrentVoiceMode());
        manager.getDeviceSettingsInfo(manager.getUsingDevice(), -1, new OperationCallback<ADVInfoResponse>() {
            @Override
            public void onSuccess(BluetoothDevice device, ADVInfoResponse result) {
                advInfoLiveData.postValue(result);
            }

            // On failure advInfoLiveData keeps its previous value.
            @Override
            public void onError(BluetoothDevice device, BleException error) {
            }
        });
    }

    /** 0 off, 1 noise cancelling, 2 transparency; the device reports the mode it takes. */
    public void setCurrentVoiceMode(int mode) {
        if (manager.isDeviceConnected()) {
            // With a null callback the result is not awaited; the new mode reaches
            // voiceModeLiveData through onVoiceModeChange once the device reports it.
            manager.setCurrentVoiceMode(manager.getUsingDevice(), mode, null);
        }
    }

    public List<VoiceMode> getNoiseModeMsg() {
        // Null while disconnected, so observers of noiseModeListLiveData must allow for null.
        return manager.isDeviceConnected() ? manager.getDeviceInfo().getVoiceModes() : null;
    }

    public boolean isSupportAnc() {
        return manager.isDeviceConnected() && manager.getDeviceInfo().isSupportAnc();
    }

    public VoiceMode getCurrentVoiceMode() {
        // Null while disconnected, which observers of voiceModeLiveData must allow for.
        return manager.isDeviceConnected() ? manager.getDeviceInfo().getCurrentVoiceMode() : null;
    }

    public void removeHistoryBtDevice(HistoryBluetoothDevice device) {
        manager.removeHistoryBtDevice(device, null);
    }

    /** Renames the earbuds: at once (they restart) or from their next start. */
    public void changeDeviceName(String name, boolean immediately) {
        if (manager.isDeviceConnected()) {
            // With a null callback, success or failure is not reported here.
            manager.changeDeviceName(manager.getUsingDevice(), name, immediately, null);
        }
    }

    public void release() {
        manager.removeBTRcspEventCallback(eventCallback);
    }

    @Override
    protected void onCleared() {
        release();
    }
}
