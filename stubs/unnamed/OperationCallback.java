// Jieli SDK stand-in (stubs/): the answer to one request sent to the earbuds.
package unnamed;

import android.bluetooth.BluetoothDevice;

public interface OperationCallback<T> {
    void onSuccess(BluetoothDevice device, T result);

    void onError(BluetoothDevice device, BleException error);
}
