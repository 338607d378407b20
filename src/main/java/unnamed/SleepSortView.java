/*
 * Callbacks that a sleep category screen receives from SleepSortPresenter: tracks loaded, whether
 * more follow, errors, empty and loading states.
 */
package unnamed;

import com.velratia.earjoy.bean.sleep.SleepListBean;

import java.util.List;

public interface SleepSortView extends BaseView {
    void loadRecListSuccess(List<SleepListBean> list, boolean isFromCache, boolean hasMore, boolean isRefresh);

    void updateHasMore(boolean hasMore);

    /** code 1007: the server has no data. */
    void showNetError(int code);

    void showEmpty();

    void showLoading();

    void hideLoadingView();
}
