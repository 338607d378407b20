package unnamed;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.velratia.earjoy.R;

/** The LX key-function picker's rows (FunctionItem); the key's current function is checked. */
public class FunctionAdapter extends BaseQuickAdapter<Object, BaseViewHolder> {
    public FunctionAdapter() {
        super(R.layout.item_lx_function);
    }

    @Override
    protected void convert(BaseViewHolder holder, Object item) {
        FunctionItem function = (FunctionItem) item;
        holder.setText(R.id.tv_function, function.getFunction());
        holder.getView(R.id.tv_check).setVisibility(function.isSelected() ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public FunctionItem getItem(int position) {
        return (FunctionItem) super.getItem(position);
    }

    /** Position of the checked row, -1 if none. */
    public int getSelectPos() {
        for (int i = 0; i < getData().size(); i++) {
            if (getItem(i).isSelected()) {
                return i;
            }
        }
        return -1;
    }
}
