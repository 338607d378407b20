/*
 * Follows connection events from the shared DeviceConnectionManager and turns stored device
 * records into HistoryDevice rows, each with a state. The callback registered in the constructor
 * posts every event to bluetoothStateLiveData. When an event's address matches the one given to
 * reconnectHistory, it also posts it to historyConnectStatusLiveData. connectingAddress and
 * reconnectAddress are shared between that callback and the state queries, and onCleared
 * unregisters the callback.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.jieli.bluetooth.bean.history.HistoryBluetoothDevice;
import com.velratia.earjoy.bean.device.HistoryDevice;
import com.velratia.earjoy.database.device.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/** The remembered devices and reconnecting them. */
public class HistoryViewModel extends ViewModel {
    private final DeviceConnectionManager manager = DeviceConnectionManager.getInstance();
    /** Result of a reconnect started here (getConnectStatus(): 1 ok, 3 connecting, else failed). */
    public final MutableLiveData<DeviceConnectState> historyConnectStatusLiveData = new MutableLiveData<>();
    /**
     * An alias: both names refer to one LiveData object, so observers of either see the same
     * values.
     */
    public final MutableLiveData<DeviceConnectState> connectStatus = historyConnectStatusLiveData;
    /** Every connection event (1 connected, 3 connecting, 0/2 lost or failed). */
    public final MutableLiveData<DeviceConnectState> bluetoothStateLiveData = new MutableLiveData<>();
    public final MutableLiveData<DeviceConnectState> deviceConnectState = bluetoothStateLiveData;
    public final MutableLiveData<Integer> reconnectTrigger = new MutableLiveData<>();
    /** LX earbuds chosen from a scan, being bonded. */
    public final MutableLiveData<AbDevice> lxDevice = new MutableLiveData<>();
    private String reconnectAddress;
    private String connectingAddress;

    private final RcspEventCallback eventCallback = new RcspEventCallback() {
        @Override
        public void onConnection(BluetoothDevice device, int status) {
            // Only one connecting address is remembered, and any event with a status other than 3,
            // from any device, clears it.
            connectingAddress = status == 3 ? device.getAddress() : null;
            DeviceConnectState state = new DeviceConnectState(device, status);
            bluetoothStateLiveData.postValue(state);
            if (device.getAddress().equals(reconnectAddress)) {
                historyConnectStatusLiveData.postValue(state);
                // The address stays set through status 3 so the final result is forwarded too;
                // after that, later events for the device no longer reach
                // historyConnectStatusLiveData.
                if (status != 3) {
                    reconnectAddress = null;
                }
            }
        }
    };

    public HistoryViewModel() {
        manager.addBTRcspEventCallback(eventCallback);
    }

    /** The stored devices, oldest first (the newest is the last), each with its state. */
    public List<HistoryDevice> convertDeviceHistoryRecordByLocal(List<DeviceInfo> deviceInfos) {
        List<HistoryDevice> list = new ArrayList<>();
        if (deviceInfos != null) {
            for (DeviceInfo info : deviceInfos) {
                HistoryDevice device = new HistoryDevice(info);
                device.setState(getHistoryDeviceState(info.getDeviceAddress()));
                // Inserting at 0 reverses the input order: records [A, B, C] become rows [C, B,
                // A].
                list.add(0, device);
            }
        }
        return list;
    }

    /** 2 connected (the JL or the LX earbuds), 1 connecting, 0 idle. */
    public int getHistoryDeviceState(String address) {
        BluetoothDevice connected = manager.getUsingDevice();
        ActiveDevice lx = DeviceRepository.getInstance().getActiveDevice().getValue();
        // Either the JL device in use or the LX active device counts as connected, and this check
        // takes precedence over connecting.
        if ((connected != null && connected.getAddress().equals(address)) || (lx != null && lx.getAddress().equals(address))) {
            return 2;
        }
        // A null address never counts as connecting.
        return address != null && address.equals(connectingAddress) ? 1 : 0;
    }

    public void reconnectHistory(HistoryDevice historyDevice) {
        // The address is stored before the manager is called, so a matching event that arrives
        // during the call is already forwarded.
        reconnectAddress = historyDevice.getDevice().getDeviceAddress();
        manager.reconnectHistory(reconnectAddress);
    }

    public void disconnectDevice(BluetoothDevice device) {
        manager.disconnect(device);
    }

    public BluetoothDevice getConnectedDevice() {
        return manager.getUsingDevice();
    }

    public void removeHistoryBtDevice(HistoryBluetoothDevice device) {
        manager.removeHistoryBtDevice(device, null);
    }

    public void release() {
        manager.removeBTRcspEventCallback(eventCallback);
    }

    @Override
    protected void onCleared() {
        release();
    }
}
