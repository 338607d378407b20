/*
 * Reads the stored refresh token, posts it to the token refresh endpoint, and hands the parsed
 * token pair to the main view when the code is 0. Any other code, or a failed request, calls
 * loadFail. The subscription goes to the view's disposables so the view can cancel it.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velratia.earjoy.bean.login.UserTokenVO;
import com.velratia.earjoy.net.api.Api;
import com.velratia.earjoy.net.base.ApiService;
import com.velratia.earjoy.net.base.BaseResponse;
import com.velratia.earjoy.utils.SPUtils;

import java.util.Collections;

import io.reactivex.disposables.Disposable;

/** Trades the stored refresh token (SP_KEY_REFRESH_TOKEN) for a new token pair. */
public class TokenRefreshPresenter {
    private final MainView view;

    public TokenRefreshPresenter(MainView view) {
        this.view = view;
    }

    public void refreshData() {
        String refreshToken = SPUtils.getInstance().getString("SP_KEY_REFRESH_TOKEN");
        ApiService.post(Api.BASE_API + Api.TOKEN_REFRESH, Collections.singletonMap("refreshToken", refreshToken)).subscribe(new BaseObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                view.addNetDisposable(d);
            }

            @Override
            public void onNext(String text) {
                // The TypeToken keeps the generic type, so data is parsed as UserTokenVO rather
                // than a map.
                BaseResponse<UserTokenVO> response = new Gson().fromJson(text, new TypeToken<BaseResponse<UserTokenVO>>() {
                }.getType());
                if (response.code == 0) {
                    // The new tokens are not stored here; only setDataSuccess receives them.
                    view.setDataSuccess(response.data, true, false);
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
