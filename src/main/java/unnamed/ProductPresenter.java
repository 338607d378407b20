/*
 * Fetches the ad configuration list with the stored token and parses the raw JSON into a list of
 * AdConfigData. Code 0 passes the list to the view. A non-zero code calls loadFail with no
 * arguments, while an HTTP error passes its status code, so the view can tell the two apart. The
 * subscription is handed to the view for disposal.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velratia.earjoy.bean.adconfig.AdConfigData;
import com.velratia.earjoy.net.api.Api;
import com.velratia.earjoy.net.base.ApiService;
import com.velratia.earjoy.net.base.BaseResponse;
import com.velratia.earjoy.utils.SPUtils;

import java.util.List;

import io.reactivex.disposables.Disposable;

/** Loads the interstitial ad configuration of the page slots. */
public class ProductPresenter {
    private final ConfigView view;

    public ProductPresenter(ConfigView view) {
        this.view = view;
    }

    public void refreshData() {
        // The token is read from SPUtils on every call, so a token saved later is used by the next
        // request.
        ApiService.getAuthorized(Api.BASE_API + Api.AD_CONFIG_LIST, SPUtils.getInstance().getString("KEY_TOKEN")).subscribe(new BaseObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                view.addNetDisposable(d);
            }

            @Override
            public void onNext(String text) {
                BaseResponse<List<AdConfigData>> response = new Gson().fromJson(text, new TypeToken<BaseResponse<List<AdConfigData>>>() {
                }.getType());
                if (response.code == 0) {
                    view.setDataSuccess(response.data, false, true);
                } else {
                    view.loadFail();
                }
            }

            @Override
            public void onError(Throwable e) {
                // Only HttpError carries a status code; other failures, such as having no
                // connection, get the loadFail that takes no arguments.
                if (e instanceof ApiService.HttpError) {
                    view.loadFail(((ApiService.HttpError) e).code);
                    return;
                }
                view.loadFail();
            }
        });
    }
}
