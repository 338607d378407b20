/*
 * Posts the stored anonymous uid to the tourist registration endpoint and tells the main view the
 * outcome. setDataSuccess receives that uid when the code is 0; any other code, or an error, calls
 * loadFail.
 */
package unnamed;

import com.google.gson.Gson;
import com.velratia.earjoy.net.api.Api;
import com.velratia.earjoy.net.base.ApiService;
import com.velratia.earjoy.net.base.BaseResponse;
import com.velratia.earjoy.utils.SPUtils;

import java.util.Collections;

import io.reactivex.disposables.Disposable;

/** Registers the anonymous user (KEY_UID) with the backend. */
public class TouristRegisterHelper {
    private final MainView view;

    public TouristRegisterHelper(MainView view) {
        this.view = view;
    }

    public void refreshData() {
        // The uid is read once before the request, so the uid reported on success is the one that
        // was sent.
        String uid = SPUtils.getInstance().getString("KEY_UID");
        ApiService.post(Api.BASE_API + Api.TOURIST_REGISTER, Collections.singletonMap("uid", uid)).subscribe(new BaseObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                view.addNetDisposable(d);
            }

            @Override
            public void onNext(String text) {
                // The response is parsed as a raw BaseResponse because only code is read.
                BaseResponse<?> response = new Gson().fromJson(text, BaseResponse.class);
                if (response.code == 0) {
                    view.setDataSuccess(uid, true, false);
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
