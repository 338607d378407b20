// Jieli SDK stand-in (stubs/): the answer to a command, on the main thread.
package unnamed;

import android.bluetooth.BluetoothDevice;

public interface CommandResponseCallback {
    void onCommandResponse(BluetoothDevice device, CommandResponse response);

    void onErrCode(BluetoothDevice device, BleException error);
}
