package unnamed;

import androidx.lifecycle.ViewModel;

/** The LX earbuds' view model (the LX family is added with its own stand-in). */
public class DeviceViewModel extends ViewModel {
    /** Address of the active LX device; null while none is active. */
    public String getActiveDeviceAddress() {
        return null;
    }
}
