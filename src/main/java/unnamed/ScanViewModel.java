package unnamed;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * LX earbuds found by a scan, and the one chosen to connect. The choice is handed from the add-device
 * screen to the connect screen that opens next: the next ScanViewModel made takes it as its
 * selectedDevice, once, so a connect screen opened later (e.g. from the device manager) does not bond
 * it again.
 */
public class ScanViewModel extends ViewModel {
    /**
     * Static, so it outlives the add-device screen's ViewModel; cleared once taken, so the
     * hand-off happens a single time.
     */
    private static CustomDeviceInfo chosen;
    public final MutableLiveData<CustomDeviceInfo> selectedDevice = new MutableLiveData<>();
    public final MutableLiveData<AbDevice> foundDevice = new MutableLiveData<>();

    public ScanViewModel() {
        if (chosen != null) {
            selectedDevice.setValue(chosen);
            chosen = null;
        }
    }

    public void startScan() {
        // Each found device replaces the last one; setValue throws off the main thread, so the
        // callback must run there.
        DeviceRepository.getInstance().startScan(foundDevice::setValue);
    }

    /** Hands the device to the connect screen opened next. */
    public void select(CustomDeviceInfo device) {
        chosen = device;
    }
}
