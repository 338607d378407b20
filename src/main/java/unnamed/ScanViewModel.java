package unnamed;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/** The LX device chosen to connect; LxConnectActivity bonds it. */
public class ScanViewModel extends ViewModel {
    public final MutableLiveData<CustomDeviceInfo> selectedDevice = new MutableLiveData<>();
}
