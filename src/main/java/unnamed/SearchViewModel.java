/*
 * Connects the JL connection manager and the AMap location and geocoding clients to LiveData for
 * the find-earbuds screen. The constructor registers an RCSP event callback, a location listener
 * and a geocode listener, and each posts its answer into its own LiveData. A connection event with
 * status 1 runs start(), which asks for the settings report and posts the device to connectDevice
 * when the report returns. targetAddress, set through setTargetDevAddress, decides which earbuds
 * playSound rings and which ones isTargetDevice matches. onCleared removes the callback and
 * destroys the location client.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.jieli.bluetooth.bean.history.HistoryBluetoothDevice;
import com.jieli.bluetooth.bean.response.ADVInfoResponse;
import com.jieli.bluetooth.utils.BluetoothUtil;
import com.velratia.earjoy.EarJoyApplication;

/** Finding the JL earbuds: the phone's position and address, the earbuds' records, ringing them. */
public class SearchViewModel extends ViewModel {
    /** A phone position, with the earbuds connected at the time (or null). */
    public static class LocationEvent {
        private final AMapLocation location;
        private final BluetoothDevice device;

        LocationEvent(AMapLocation location, BluetoothDevice device) {
            this.location = location;
            this.device = device;
        }

        public AMapLocation getLocation() {
            return location;
        }

        public BluetoothDevice getDevice() {
            return device;
        }
    }

    /** Whether the two earbuds are linked to each other. */
    public static class TwsEvent {
        private final BluetoothDevice device;
        private final boolean twsConnected;

        TwsEvent(BluetoothDevice device, boolean twsConnected) {
            this.device = device;
            this.twsConnected = twsConnected;
        }

        public BluetoothDevice getDevice() {
            return device;
        }

        public boolean getTwsConnected() {
            return twsConnected;
        }
    }

    /**
     * This is a shared instance, so onCleared must remove the callback that the constructor adds
     * to it.
     */
    private final DeviceConnectionManager manager = DeviceConnectionManager.getInstance();
    /**
     * Both clients are built on the application context, not on a screen's.
     */
    private final AMapLocationClient locationClient = new AMapLocationClient(EarJoyApplication.getInstance());
    private final GeocodeSearch geocodeSearch = new GeocodeSearch(EarJoyApplication.getInstance());
    /** The earbuds, once their settings report is in (AdvInfoManager). */
    public final MutableLiveData<BluetoothDevice> connectDevice = new MutableLiveData<>();
    public final MutableLiveData<DeviceConnectState> deviceConnectionEvent = new MutableLiveData<>();
    public final MutableLiveData<LocationEvent> locationData = new MutableLiveData<>();
    public final MutableLiveData<RegeocodeResult> regeocodeAddressData = new MutableLiveData<>();
    public final MutableLiveData<BluetoothDevice> deviceUnBoundEvent = new MutableLiveData<>();
    public final MutableLiveData<TwsEvent> twsStateEvent = new MutableLiveData<>();
    /**
     * This is null until setTargetDevAddress is called, and while it is null isTargetDevice
     * answers false for every address.
     */
    private String targetAddress;

    private final RcspEventCallback eventCallback = new RcspEventCallback() {
        @Override
        public void onConnection(BluetoothDevice device, int status) {
            // postValue works from any thread, so the event is delivered whichever thread calls
            // back. The state is posted before start() is tried.
            deviceConnectionEvent.postValue(new DeviceConnectState(device, status));
            // start() is run to fetch the settings report only for status 1.
            if (status == 1) {
                start();
            }
        }

        @Override
        public void onRemoveHistoryDevice(BluetoothDevice device) {
            deviceUnBoundEvent.postValue(device);
        }
    };

    public SearchViewModel() {
        manager.addBTRcspEventCallback(eventCallback);
        // Each fix is paired with whatever device the manager is using at that moment.
        locationClient.setLocationListener(location -> locationData.postValue(new LocationEvent(location, manager.getUsingDevice())));
        // rCode is not checked, so every answer is posted, whether it succeeded or not.
        geocodeSearch.setOnGeocodeSearchListener((result, rCode) -> regeocodeAddressData.postValue(result));
    }

    public void setTargetDevAddress(String address) {
        targetAddress = address;
    }

    public boolean isTargetDevice(String address) {
        // String.equals is exact and case-sensitive, so the letter case of the address must match
        // the stored one.
        return address != null && address.equals(targetAddress);
    }

    public boolean isTargetDevice(BluetoothDevice device) {
        return device != null && isTargetDevice(device.getAddress());
    }

    public boolean isConnectedDevice(BluetoothDevice device) {
        return manager.isDeviceConnected(device);
    }

    /** Asks the connected earbuds for their settings report (name, battery). */
    public void start() {
        // This does nothing when no earbuds are connected, so connectDevice is posted only after a
        // report arrives.
        if (manager.isDeviceConnected()) {
            manager.getDeviceSettingsInfo(manager.getUsingDevice(), -1, new OperationCallback<ADVInfoResponse>() {
                @Override
                public void onSuccess(BluetoothDevice device, ADVInfoResponse result) {
                    connectDevice.postValue(device);
                }

                // The error is ignored, so a failed request leaves connectDevice as it was.
                @Override
                public void onError(BluetoothDevice device, BleException error) {
                }
            });
        }
    }

    /** Rings the target earbuds: 0 both, 1 left, 2 right. */
    public void playSound(int way) {
        // The device is built from targetAddress, not taken from the manager, so
        // setTargetDevAddress should be called first.
        manager.playSound(BluetoothUtil.getRemoteDevice(targetAddress), way, null);
    }

    public void stopSound() {
        // This stops the sound only while one is playing, and it stops it on the device in use.
        if (manager.isPlayingSound()) {
            manager.stopSound(manager.getUsingDevice(), null);
        }
    }

    public boolean isPlayingSound(String address) {
        // This is true only when this address is connected and the manager reports a sound
        // playing. The playing flag itself takes no address.
        return manager.isDeviceConnected(BluetoothUtil.getRemoteDevice(address)) && manager.isPlayingSound();
    }

    public boolean isTwsConnected(String address) {
        // Like isPlayingSound, this combines a connection check for the address with the manager's
        // own TWS flag.
        return manager.isDeviceConnected(BluetoothUtil.getRemoteDevice(address)) && manager.isTwsConnected();
    }

    public HistoryBluetoothDevice getConnectedHistoryBtRecord() {
        // The history record of the device in use is looked up through the manager's address
        // manager.
        return manager.getAddrManager().findHistoryBluetoothDevice(manager.getUsingDevice());
    }

    public HistoryBluetoothDevice getHistoryBtRecordByAddress(String address) {
        return manager.getAddrManager().findHistoryBluetoothDevice(BluetoothUtil.getRemoteDevice(address));
    }

    /** The address of a point, answered in regeocodeAddressData. */
    public void getFromLocation(double latitude, double longitude) {
        // The search covers a 200 metre radius around the point, in AMap coordinates. The answer
        // arrives later through the listener set in the constructor.
        geocodeSearch.getFromLocationAsyn(new RegeocodeQuery(new LatLonPoint(latitude, longitude), 200, GeocodeSearch.AMAP));
    }

    public boolean isLocation() {
        return locationClient.isStarted();
    }

    public void startLocation() {
        locationClient.startLocation();
    }

    @Override
    protected void onCleared() {
        // This undoes the constructor's registration and frees the location client.
        manager.removeBTRcspEventCallback(eventCallback);
        locationClient.onDestroy();
    }
}
