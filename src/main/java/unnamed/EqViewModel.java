package unnamed;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.jieli.bluetooth.bean.device.eq.EqInfo;
import com.jieli.bluetooth.bean.device.eq.EqPresetInfo;
import com.velratia.earjoy.database.device.DeviceInfoDatabase;
import com.velratia.earjoy.utils.EqCacheUtil;

import java.util.ArrayList;
import java.util.List;

/** The JL equalizer: keeps EqCacheUtil in step with what the earbuds report. */
public class EqViewModel extends ViewModel {
    /** Mode of the entry that carries the project's own EQ (sent as custom gains). */
    public static final int MODE_PROJECT_EQ = 8;
    private final DeviceConnectionManager manager = DeviceConnectionManager.getInstance();
    /**
     * Starts from the current link state, then follows onConnection.
     */
    public final MutableLiveData<Boolean> connected = new MutableLiveData<>(manager.isDeviceConnected());

    private final RcspEventCallback eventCallback = new RcspEventCallback() {
        @Override
        public void onConnection(BluetoothDevice device, int status) {
            // Only status 1 counts as connected. Every other status posts false.
            connected.postValue(status == 1);
        }

        @Override
        public void onEqChange(BluetoothDevice device, EqInfo eqInfo) {
            // The cache is what getEqListData builds its list from.
            EqCacheUtil.saveEqValue(eqInfo);
        }

        @Override
        public void onEqPresetChange(BluetoothDevice device, EqPresetInfo presetInfo) {
            EqCacheUtil.savePresetEqInfo(presetInfo);
        }
    };

    public EqViewModel() {
        // The manager comes from a singleton. onCleared has to remove this callback, or the
        // manager keeps calling into a cleared model.
        manager.addBTRcspEventCallback(eventCallback);
    }

    /**
     * The presets (index = mode, [6] custom), then, when the store holds the project's EQ for the
     * address, an entry of mode 8 with those gains.
     */
    public List<EqInfo> getEqListData(Context context, String address) {
        List<EqInfo> list = new ArrayList<>();
        for (EqInfo info : EqCacheUtil.getPresetEqInfo().getEqInfos()) {
            list.add(info.copy());
        }
        // Without an address there is no lookup and no project entry.
        String projectEq = address == null ? "" : DeviceInfoDatabase.getDatabase(context).deviceInfoDao().getDeviceEQ(address);
        if (!TextUtils.isEmpty(projectEq)) {
            // The stored hex becomes the gains, e.g. "0A FF" gives {10, -1}.
            list.add(new EqInfo(MODE_PROJECT_EQ, HexUtils.stringToByte(projectEq)));
        }
        return list;
    }

    /** Asks the earbuds for treble and bass; they answer with onHighAndBassChange. */
    public void getHighAndBassValue() {
        // While disconnected nothing is sent, so no onHighAndBassChange follows.
        if (manager.isDeviceConnected()) {
            manager.getHighAndBassValue(manager.getUsingDevice(), null);
        }
    }

    @Override
    protected void onCleared() {
        manager.removeBTRcspEventCallback(eventCallback);
    }
}
