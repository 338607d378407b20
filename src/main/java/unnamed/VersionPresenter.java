/*
 * Fetches the latest app version from the backend and reports it to a VersionView. refreshData
 * puts the installed version into the request query and subscribes once. The subscription is
 * handed to the view, so the view can end the request. The answer text is parsed with Gson, and
 * either the version or a failure goes back to the view. A failed request and an unusable answer
 * both end in loadFail, so the view can't tell them apart.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velratia.earjoy.EarJoyApplication;
import com.velratia.earjoy.bean.update.VersionData;
import com.velratia.earjoy.net.api.Api;
import com.velratia.earjoy.net.base.ApiService;
import com.velratia.earjoy.net.base.BaseResponse;
import com.velratia.earjoy.utils.Utils;

import io.reactivex.disposables.Disposable;

/** Asks the backend for the latest version, sending the installed one ("v" + versionName). */
public class VersionPresenter {
    private final VersionView view;

    public VersionPresenter(VersionView view) {
        this.view = view;
    }

    public void refreshData() {
        String current = "v" + Utils.getVersion(EarJoyApplication.getInstance());
        ApiService.get(Api.BASE_API + Api.APP_VERSION + "?version=" + current).subscribe(new BaseObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Registering the Disposable lets the view cancel the request if it goes away
                // first.
                view.addNetDisposable(d);
            }

            @Override
            public void onNext(String text) {
                // The anonymous TypeToken subclass keeps the generic type, so Gson fills data as
                // VersionData rather than as a map.
                BaseResponse<VersionData> response = new Gson().fromJson(text, new TypeToken<BaseResponse<VersionData>>() {
                }.getType());
                if (response.code == 0 && response.data != null) {
                    // The answer arrived, so isNetError is false.
                    view.loadVersionSuccess(response.data, false);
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
