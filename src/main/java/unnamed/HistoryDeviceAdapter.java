/*
 * Lists remembered devices with a name, a state text and a reconnect button. The state is an index
 * into STATE_TEXTS (0 idle, 1 connecting, 2 connected), and only state 0 shows the reconnect
 * button. Callers find a row by Bluetooth address with getItemByDevice and change its state with
 * updateStatus, which rebinds only that row.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.velratia.earjoy.R;
import com.velratia.earjoy.bean.device.HistoryDevice;

/** The remembered devices with their state; reconnect is offered to an idle one. */
public class HistoryDeviceAdapter extends BaseQuickAdapter<HistoryDevice, BaseViewHolder> {
    /**
     * Indexed by HistoryDevice state, so a state must stay within 0..2.
     */
    private static final int[] STATE_TEXTS = {R.string.history_state_idle, R.string.dev_connecting, R.string.dev_connect_success};

    public HistoryDeviceAdapter() {
        super(R.layout.item_history_device);
    }

    public void updateStatus(int position, int state) {
        getData().get(position).setState(state);
        notifyItemChanged(position);
    }

    /** The row of this device's address, null if none. */
    public HistoryDevice getItemByDevice(BluetoothDevice device) {
        for (HistoryDevice item : getData()) {
            // Addresses are compared case-insensitively; a null device matches nothing, so the
            // method returns null.
            if (device != null && device.getAddress().equalsIgnoreCase(item.getDevice().getDeviceAddress())) {
                return item;
            }
        }
        return null;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, HistoryDevice item) {
        String name = item.getDevice().getDeviceName();
        // A null or empty name falls back to the stored address.
        holder.setText(R.id.tv_item_history_device_name, TextUtils.isEmpty(name) ? item.getDevice().getDeviceAddress() : name);
        holder.setText(R.id.tv_item_history_device_state, STATE_TEXTS[item.getState()]);
        holder.getView(R.id.tv_item_history_device_reconnect).setVisibility(item.getState() == 0 ? View.VISIBLE : View.GONE);
    }
}
