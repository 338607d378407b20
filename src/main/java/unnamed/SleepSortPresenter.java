/*
 * Fetches a sleep category's tracks from the backend in pages of 12 and passes them to the view.
 * refreshData stores the category and loads page 1, and loadMore asks for the page after the last
 * one that loaded. page moves forward only when a response with code 0 arrives, so a failed
 * loadMore asks for the same page again.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velratia.earjoy.bean.sleep.SleepListBean;
import com.velratia.earjoy.net.api.Api;
import com.velratia.earjoy.net.base.ApiService;
import com.velratia.earjoy.net.base.BaseResponse;

import java.util.List;

import io.reactivex.disposables.Disposable;

/** Loads the tracks of a sleep category page by page. */
public class SleepSortPresenter {
    private static final int PAGE_SIZE = 12;
    private final SleepSortView view;
    private int sortId;
    /**
     * This is the last page that loaded, 0 before any load, so a loadMore before refreshData asks
     * for page 1 with sortId still 0.
     */
    private int page;

    /** One page of a category: its tracks and whether more pages follow. */
    private static class Page {
        List<SleepListBean> list;
        boolean hasMore;
    }

    public SleepSortPresenter(SleepSortView view) {
        this.view = view;
    }

    public void refreshData(int sortId) {
        this.sortId = sortId;
        load(1);
    }

    public void loadMore() {
        load(page + 1);
    }

    private void load(int pageNo) {
        // For example, sortId 5 and pageNo 2 give a query of ?sortId=5&page=2&size=12.
        String url = Api.BASE_API + Api.SLEEP_LIST + "?sortId=" + sortId + "&page=" + pageNo + "&size=" + PAGE_SIZE;
        ApiService.get(url).subscribe(new BaseObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                view.addNetDisposable(d);
            }

            @Override
            public void onNext(String body) {
                // The TypeToken keeps the generic type, so data is parsed into a Page instead of a
                // map.
                BaseResponse<Page> response = new Gson().fromJson(body, new TypeToken<BaseResponse<Page>>() {
                }.getType());
                if (response.code != 0) {
                    view.showNetError(response.code);
                    return;
                }
                page = pageNo;
                view.hideLoadingView();
                // pageNo == 1 tells the view to replace the list rather than append to it; false
                // marks the tracks as not coming from cache.
                view.loadRecListSuccess(response.data.list, false, response.data.hasMore, pageNo == 1);
                view.updateHasMore(response.data.hasMore);
            }

            @Override
            public void onError(Throwable e) {
                // HTTP errors pass on their status code, and any other failure is reported as -1.
                view.showNetError(e instanceof ApiService.HttpError ? ((ApiService.HttpError) e).code : -1);
            }
        });
    }
}
