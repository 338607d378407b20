/*
 * Fetches the sleep banner JSON with a GET, parses it with Gson, and then either shows its tracks
 * or hides the banner.
 */
package unnamed;

import com.google.gson.Gson;
import com.velratia.earjoy.bean.sleep.ResponseBannerBean;
import com.velratia.earjoy.net.api.Api;
import com.velratia.earjoy.net.base.ApiService;

import io.reactivex.disposables.Disposable;

/** Loads the tracks of the sleep page's banner; the banner is hidden when there are none. */
public class BannerPresenter {
    private final SleepBannerView view;

    public BannerPresenter(SleepBannerView view) {
        this.view = view;
    }

    public void refreshData() {
        ApiService.get(Api.BASE_API + Api.SLEEP_BANNER).subscribe(new BaseObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                view.addNetDisposable(d);
            }

            @Override
            public void onNext(String body) {
                ResponseBannerBean response = new Gson().fromJson(body, ResponseBannerBean.class);
                // The banner is shown only for code 0 with a non-empty list; any other code, or a
                // null or empty list, hides it. Errors reach BaseObserver's empty onError, so the
                // banner stays as it was.
                if (response.code == 0 && response.getData() != null && !response.getData().isEmpty()) {
                    view.setBannerSuccess(response.getData(), true, true);
                } else {
                    view.hideBanner();
                }
            }
        });
    }
}
