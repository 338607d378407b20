/*
 * Requests the ad of one slot from the ad-config endpoint and passes the parsed result to an
 * AdView. A code of 0 delivers the data, while any other code or a request error calls loadFail().
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velratia.earjoy.bean.adconfig.AdConfigInfoBean;
import com.velratia.earjoy.net.api.Api;
import com.velratia.earjoy.net.base.ApiService;
import com.velratia.earjoy.net.base.BaseResponse;

import io.reactivex.disposables.Disposable;

/** Loads the interstitial ad of a page slot (null when the slot has none). */
public class AdConfigPresenter {
    private final AdView view;

    public AdConfigPresenter(AdView view) {
        this.view = view;
    }

    public void refreshData(int slot) {
        // The slot goes in as the position query parameter: slot 3 gives ?position=3.
        ApiService.get(Api.BASE_API + Api.AD_CONFIG + "?position=" + slot).subscribe(new BaseObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                view.addNetDisposable(d);
            }

            @Override
            public void onNext(String body) {
                BaseResponse<AdConfigInfoBean> response = new Gson().fromJson(body,
                        new TypeToken<BaseResponse<AdConfigInfoBean>>() {
                        }.getType());
                if (response.code == 0) {
                    // data may be null here when the slot has none; both flags are always true.
                    view.setDataSuccess(response.data, true, true);
                } else {
                    view.loadFail();
                }
            }

            @Override
            public void onError(Throwable e) {
                view.loadFail();
            }
        });
    }
}
