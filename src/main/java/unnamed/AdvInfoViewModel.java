/*
 * Holds the settings report of the earbuds the shared connection manager is using, plus a flag
 * asking the page to close. The constructor registers a connection callback that onCleared removes
 * again. A report is requested only while the manager reports a connected device.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.jieli.bluetooth.bean.response.ADVInfoResponse;

/** The connected JL earbuds' settings report; asks the page to close when they go away. */
public class AdvInfoViewModel extends ViewModel {
    private final DeviceConnectionManager manager = DeviceConnectionManager.getInstance();
    public final MutableLiveData<ADVInfoResponse> advInfo = new MutableLiveData<>();
    public final MutableLiveData<Boolean> isShouldFinish = new MutableLiveData<>();

    private final RcspEventCallback eventCallback = new RcspEventCallback() {
        @Override
        public void onConnection(BluetoothDevice device, int status) {
            // Only statuses 0 and 2 are handled; even then the flag is true only when the manager
            // no longer reports a connected device, and false otherwise.
            if (status == 0 || status == 2) {
                isShouldFinish.postValue(!manager.isDeviceConnected());
            }
        }
    };

    public AdvInfoViewModel() {
        manager.addBTRcspEventCallback(eventCallback);
    }

    public BluetoothDevice getConnectedDevice() {
        return manager.getUsingDevice();
    }

    public void updateDeviceADVInfo() {
        // With no device connected, no request is sent; the page is told to close instead.
        if (!manager.isDeviceConnected()) {
            isShouldFinish.postValue(true);
            return;
        }
        manager.getDeviceSettingsInfo(manager.getUsingDevice(), -1, new OperationCallback<ADVInfoResponse>() {
            @Override
            public void onSuccess(BluetoothDevice device, ADVInfoResponse result) {
                advInfo.postValue(result);
            }

            @Override
            public void onError(BluetoothDevice device, BleException error) {
                // A failed request posts null, so observers of advInfo must expect null as well as
                // a report.
                advInfo.postValue(null);
            }
        });
    }

    @Override
    protected void onCleared() {
        manager.removeBTRcspEventCallback(eventCallback);
    }
}
