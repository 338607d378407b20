/*
 * Callbacks that the sleep category tabs receive from TabPresenter: categories loaded, loading,
 * empty and error states.
 */
package unnamed;

import com.velratia.earjoy.bean.sleep.SleepTabItemBean;

import java.util.List;

public interface SleepTabView extends BaseView {
    void loadTabSuccess(List<SleepTabItemBean> list, boolean isFirst);

    void showLoading();

    void showEmpty();

    void hideLoadingView();

    /** code 1007: the server has no data. */
    void showNetError(int code);
}
