/*
 * Immutable holder for one scanned device: the Bluetooth device plus manufacturer-specific scan
 * data. Which of bleScanMessage and abDevice applies depends on manufacturers (1 or 2), so callers
 * should check it before reading either.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;

/** Earbuds found by a scan: manufacturers 1 JL (with its BLE message), 2 LX (with its device). */
public class FindScanResult {
    private final BluetoothDevice device;
    private final BleScanInfo bleScanMessage;
    private final AbDevice abDevice;
    private final int manufacturers;

    public FindScanResult(BluetoothDevice device, BleScanInfo bleScanMessage, AbDevice abDevice, int manufacturers) {
        this.device = device;
        this.bleScanMessage = bleScanMessage;
        this.abDevice = abDevice;
        this.manufacturers = manufacturers;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public BleScanInfo getBleScanMessage() {
        return bleScanMessage;
    }

    public AbDevice getAbDevice() {
        return abDevice;
    }

    public int getManufacturers() {
        return manufacturers;
    }
}
