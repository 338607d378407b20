package unnamed;

import android.bluetooth.BluetoothDevice;

/** A device's connection state: 0 disconnected, 1 connected, 2 failed, 3 connecting. */
public class DeviceConnectState {
    private final BluetoothDevice device;
    private final int status;

    /**
     * Both values are stored as given. The status is not checked against 0..3, and the device is
     * null when the address did not pass checkBluetoothAddress.
     */
    public DeviceConnectState(BluetoothDevice device, int status) {
        this.device = device;
        this.status = status;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public int getStatus() {
        return status;
    }

    /** The same status, under the name the history pages read. */
    public int getConnectStatus() {
        return status;
    }
}
