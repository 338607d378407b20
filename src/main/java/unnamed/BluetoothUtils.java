package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

/** The phone's Bluetooth adapter: on or off, turning it on, a device by its address. */
public class BluetoothUtils {
    public static boolean isBluetoothEnable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Also false on a device with no Bluetooth adapter.
        return adapter != null && adapter.isEnabled();
    }

    @SuppressWarnings("MissingPermission")
    public static void enableBluetooth(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Does nothing without an adapter or when it is already on.
        if (adapter != null && !adapter.isEnabled()) {
            adapter.enable();
        }
    }

    /** Null for a missing or malformed address. */
    public static BluetoothDevice getRemoteDevice(String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // getRemoteDevice throws on a malformed address, hence the check first.
        // "00:11:22:AA:BB:CC" passes, while lowercase hex or a missing colon gives null.
        return adapter != null && BluetoothAdapter.checkBluetoothAddress(address) ? adapter.getRemoteDevice(address) : null;
    }
}
