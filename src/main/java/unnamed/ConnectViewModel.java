/*
 * Forwards every connection event from the shared DeviceConnectionManager as a DeviceConnectState
 * on connectStateLiveData. It also passes reconnect and disconnect requests on to the manager.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.velratia.earjoy.bean.device.HistoryDevice;

/** Connecting JL earbuds: follows the controller's connection events. */
public class ConnectViewModel extends ViewModel {
    private final DeviceConnectionManager manager = DeviceConnectionManager.getInstance();
    public final MutableLiveData<DeviceConnectState> connectStateLiveData = new MutableLiveData<>();
    public final MutableLiveData<Integer> exitLiveData = new MutableLiveData<>();
    public final MutableLiveData<Integer> stateLiveData = new MutableLiveData<>();

    private final RcspEventCallback eventCallback = new RcspEventCallback() {
        @Override
        public void onConnection(BluetoothDevice device, int status) {
            // Every status is posted unfiltered. postValue keeps only the latest value if several
            // arrive before the main thread runs, so observers can miss states in between.
            connectStateLiveData.postValue(new DeviceConnectState(device, status));
        }
    };

    public ConnectViewModel() {
        manager.addBTRcspEventCallback(eventCallback);
    }

    public BluetoothDevice getConnectedDevice() {
        return manager.getUsingDevice();
    }

    public BluetoothDevice getJLConnectedDevice() {
        return getConnectedDevice();
    }

    public void reconnectHistory(HistoryDevice historyDevice) {
        // Only the history entry's address is passed on.
        manager.reconnectHistory(historyDevice.getDevice().getDeviceAddress());
    }

    public void disconnectDevice(BluetoothDevice device) {
        manager.disconnect(device);
    }

    /**
     * The page may call this itself to stop events early; onCleared calls it again.
     */
    public void release() {
        manager.removeBTRcspEventCallback(eventCallback);
    }

    @Override
    protected void onCleared() {
        release();
    }
}
