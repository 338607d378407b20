// Jieli SDK stand-in (stubs/): the last settings report received from each device.
package unnamed;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.response.ADVInfoResponse;

import java.util.HashMap;
import java.util.Map;

public class AdvInfoManager {
    private static final AdvInfoManager instance = new AdvInfoManager();
    private final Map<String, ADVInfoResponse> reports = new HashMap<>();

    public static AdvInfoManager getInstance() {
        return instance;
    }

    public ADVInfoResponse getAdvInfo(BluetoothDevice device) {
        return device == null ? null : reports.get(device.getAddress());
    }

    void put(BluetoothDevice device, ADVInfoResponse response) {
        reports.put(device.getAddress(), response);
    }

    void clear() {
        reports.clear();
    }
}
