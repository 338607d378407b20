// Jieli SDK stand-in (stubs/): connects the earbuds an advertisement came from.
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

public class BleConnectHelper {
    public static void connectDeviceByMessage(DeviceConnectionManager manager, Context context, BluetoothDevice device, BleMessage message) {
        manager.connect(device, message);
    }
}
