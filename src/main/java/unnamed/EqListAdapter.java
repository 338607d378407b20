/*
 * Lists EQ modes by name, looking each mode up in the eq_modes string array and falling back to
 * the mode number when the array is too short. select stores one mode and rebinds every row, so
 * each row whose mode equals it gets the selected state.
 */
package unnamed;

import android.content.Context;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jieli.bluetooth.bean.device.eq.EqInfo;
import com.velratia.earjoy.R;

import java.util.List;

/** The JL EQ modes as a grid of names; the selected mode is marked. */
public class EqListAdapter extends BaseQuickAdapter<EqInfo, BaseViewHolder> {
    private final String[] names;
    /**
     * Starts at -1, so before select runs no row with a non-negative mode is marked.
     */
    private int selectedMode = -1;

    public EqListAdapter(Context context, String address, List<EqInfo> data) {
        super(R.layout.item_eq_mode, data);
        names = context.getResources().getStringArray(R.array.eq_modes);
    }

    public void select(int mode) {
        selectedMode = mode;
        notifyDataSetChanged();
    }

    public int getSelectedMode() {
        return selectedMode;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, EqInfo item) {
        holder.setText(R.id.eq_name, item.getMode() < names.length ? names[item.getMode()] : String.valueOf(item.getMode()));
        holder.getView(R.id.eq_name).setSelected(item.getMode() == selectedMode);
    }
}
