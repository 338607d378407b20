/*
 * Binds KeyBean items to item_key_setting rows in a BaseQuickAdapter list, setting the key name,
 * its function text and an optional icon.
 */
package unnamed;

import android.view.View;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.velratia.earjoy.R;
import com.velratia.earjoy.bean.setting.KeyBean;

/** Rows of the key settings: icon, key and the function set for it. */
public class KeyListAdapter extends BaseQuickAdapter<KeyBean, BaseViewHolder> {
    public KeyListAdapter() {
        super(R.layout.item_key_setting);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, KeyBean item) {
        holder.setText(R.id.key_name, item.getKeyName());
        holder.setText(R.id.key_function, item.getFunction());
        // The icon is hidden when the item does not want one or has no drawable (resource id 0). A
        // row with an id and showIcon false still has its image set, only hidden.
        holder.setGone(R.id.key_icon, !item.isShowIcon() || item.getResId() == 0);
        if (item.getResId() != 0) {
            holder.setImageResource(R.id.key_icon, item.getResId());
        }
    }
}
