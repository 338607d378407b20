package unnamed;

import android.content.Context;

import com.jieli.bluetooth.bean.device.eq.EqInfo;

import java.util.List;

/** The presets of the JL equalizer screen: the same grid as the device EQ screen's. */
public class EqPresetAdapter extends EqListAdapter {
    /**
     * Adds nothing of its own; all arguments pass straight to EqListAdapter.
     */
    public EqPresetAdapter(Context context, String address, List<EqInfo> data) {
        super(context, address, data);
    }
}
