package unnamed;

import android.bluetooth.BluetoothDevice;

/** A connection event: the device and its state. */
public class DeviceConnectState {
    private final int status;
    private final BluetoothDevice device;

    public DeviceConnectState(int status, BluetoothDevice device) {
        this.status = status;
        this.device = device;
    }

    public int getStatus() {
        return status;
    }

    public BluetoothDevice getDevice() {
        return device;
    }
}
