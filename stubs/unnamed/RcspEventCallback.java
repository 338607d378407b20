// Jieli SDK stand-in (stubs/): events from the earbuds, delivered on the main thread; override what
// you need. Connection status: 0 disconnected, 1 connected, 2 failed, 3 connecting.
package unnamed;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.base.VoiceMode;
import com.jieli.bluetooth.bean.device.eq.EqInfo;
import com.jieli.bluetooth.bean.device.eq.EqPresetInfo;

public abstract class RcspEventCallback {
    public void onConnection(BluetoothDevice device, int status) {
    }

    public void onSwitchConnectedDevice(BluetoothDevice device) {
    }

    public void onVolumeChange(BluetoothDevice device, VolumeChangeInfo info) {
    }

    public void onHighAndBassChange(BluetoothDevice device, int high, int bass) {
    }

    public void onEqChange(BluetoothDevice device, EqInfo eqInfo) {
    }

    public void onEqPresetChange(BluetoothDevice device, EqPresetInfo presetInfo) {
    }

    public void onVoiceModeChange(BluetoothDevice device, VoiceMode voiceMode) {
    }

    /** The earbuds started (true) or stopped ringing; way 0 both, 1 left, 2 right. */
    public void onSearchDevice(BluetoothDevice device, boolean playing, int way) {
    }

    /** A remembered device was unbound. */
    public void onRemoveHistoryDevice(BluetoothDevice device) {
    }

    /** A BLE advertisement seen while scanning (raw data only, see BleFilterUtil). */
    public void onDiscovery(BluetoothDevice device, BleScanInfo scanInfo) {
    }
}
