/*
 * Requests the sleep categories once and routes the answer to the view. A non-zero code shows an
 * error, a null or empty list shows the empty state, and otherwise the loading view is hidden and
 * the tabs are shown.
 */
package unnamed;

import com.google.gson.Gson;
import com.velratia.earjoy.bean.sleep.ResponseTabBean;
import com.velratia.earjoy.net.api.Api;
import com.velratia.earjoy.net.base.ApiService;

import io.reactivex.disposables.Disposable;

/** Loads the sleep music categories. */
public class TabPresenter {
    private final SleepTabView view;

    public TabPresenter(SleepTabView view) {
        this.view = view;
    }

    public void refreshData() {
        ApiService.get(Api.BASE_API + Api.SLEEP_TABS).subscribe(new BaseObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                view.addNetDisposable(d);
            }

            @Override
            public void onNext(String body) {
                ResponseTabBean response = new Gson().fromJson(body, ResponseTabBean.class);
                // The code is checked before the data, so an error response is never shown as an
                // empty one.
                if (response.code != 0) {
                    view.showNetError(response.code);
                } else if (response.getData() == null || response.getData().isEmpty()) {
                    view.showEmpty();
                } else {
                    view.hideLoadingView();
                    view.loadTabSuccess(response.getData(), true);
                }
            }

            @Override
            public void onError(Throwable e) {
                // HTTP errors pass on their status code, and any other failure is reported as -1.
                view.showNetError(e instanceof ApiService.HttpError ? ((ApiService.HttpError) e).code : -1);
            }
        });
    }
}
