/*
 * Binds each FeedbackTypeBean to a row of item_feedback_type, showing only its label text.
 */
package unnamed;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.velratia.earjoy.R;
import com.velratia.earjoy.view.main.feedback.bean.FeedbackTypeBean;

/** The feedback categories, one row each. */
public class FeedbackTypeAdapter extends BaseQuickAdapter<FeedbackTypeBean, BaseViewHolder> {
    public FeedbackTypeAdapter() {
        super(R.layout.item_feedback_type);
    }

    @Override
    protected void convert(BaseViewHolder holder, FeedbackTypeBean item) {
        holder.setText(R.id.tv_feedback_type, item.getLabel());
    }
}
