/*
 * Lists FunctionItem rows and marks the chosen function by setting the selected state of the name
 * view. Items are stored as Object but are always read back as FunctionItem.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.velratia.earjoy.R;

/** The functions a key can take (FunctionItem rows); the selected one is marked. */
public class FunctionAdapter extends BaseQuickAdapter<Object, BaseViewHolder> {
    public FunctionAdapter() {
        super(R.layout.item_function);
    }

    @Override
    public FunctionItem getItem(int position) {
        // Every item is cast, so an element of the data that is not a FunctionItem throws
        // ClassCastException here.
        return (FunctionItem) super.getItem(position);
    }

    /** Position of the selected row, -1 if none. */
    public int getSelectPos() {
        // Returns the first selected row; any later selected rows are ignored.
        for (int i = 0; i < getData().size(); i++) {
            if (getItem(i).isSelected()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, Object item) {
        FunctionItem function = (FunctionItem) item;
        holder.setText(R.id.function_name, function.getFunction());
        holder.getView(R.id.function_name).setSelected(function.isSelected());
    }
}
