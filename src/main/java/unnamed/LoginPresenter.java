/*
 * Posts the mobile number and code to the login endpoint and parses the raw JSON reply into a
 * BaseResponse carrying a UserTokenVO. Code 0 passes the tokens to the view; any other code, or a
 * network error, goes to loadFail with a message. The subscription is handed to the view so it can
 * be disposed along with the view.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velratia.earjoy.bean.login.UserTokenVO;
import com.velratia.earjoy.net.api.Api;
import com.velratia.earjoy.net.base.ApiService;
import com.velratia.earjoy.net.base.BaseResponse;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.disposables.Disposable;

/** Logs in with the mobile number and the code sent to it; the backend answers with a token pair. */
public class LoginPresenter {
    private final LoginView view;

    public LoginPresenter(LoginView view) {
        this.view = view;
    }

    public void refreshData(String mobile, String code) {
        Map<String, String> body = new HashMap<>();
        body.put("mobile", mobile);
        body.put("code", code);
        ApiService.post(Api.BASE_API + Api.LOGIN, body).subscribe(new BaseObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                view.addNetDisposable(d);
            }

            @Override
            public void onNext(String text) {
                // The reply is parsed here, not in the API layer; the TypeToken keeps the generic
                // type so that data becomes a UserTokenVO.
                BaseResponse<UserTokenVO> response = new Gson().fromJson(text, new TypeToken<BaseResponse<UserTokenVO>>() {
                }.getType());
                if (response.code == 0) {
                    view.setDataSuccess(response.data, true, false);
                } else {
                    view.loadFail(response.msg);
                }
            }

            @Override
            public void onError(Throwable e) {
                // String.valueOf turns a null message into the text "null" instead of passing null
                // on.
                view.loadFail(String.valueOf(e.getMessage()));
            }
        });
    }
}
