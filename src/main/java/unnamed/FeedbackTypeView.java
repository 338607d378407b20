/*
 * Callbacks through which the feedback-type presenter delivers the category list, or a failure
 * code with its message.
 */
package unnamed;

import com.velratia.earjoy.view.main.feedback.bean.FeedbackTypeBean;

import java.util.List;

public interface FeedbackTypeView extends BaseView {
    void setDataSuccess(List<FeedbackTypeBean> list, boolean isRefresh, boolean firstLoad);

    void loadFail(int errorCode, String error);
}
