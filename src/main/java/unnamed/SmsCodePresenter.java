/*
 * Posts the account to the SMS code endpoint and reports the result to the view. setDataSuccess
 * receives the same account when the response code is 0; any other code or a network error calls
 * loadFail.
 */
package unnamed;

import com.google.gson.Gson;
import com.velratia.earjoy.net.api.Api;
import com.velratia.earjoy.net.base.ApiService;
import com.velratia.earjoy.net.base.BaseResponse;

import java.util.Collections;

import io.reactivex.disposables.Disposable;

/** Asks the backend to send a login code to the phone number or email. */
public class SmsCodePresenter {
    private final SmsCodeView view;

    public SmsCodePresenter(SmsCodeView view) {
        this.view = view;
    }

    public void refreshData(String account) {
        // The body is a one-entry map under the key account. The subscription is handed to the
        // view so the view can dispose of it.
        ApiService.post(Api.BASE_API + Api.SMS_CODE, Collections.singletonMap("account", account)).subscribe(new BaseObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                view.addNetDisposable(d);
            }

            @Override
            public void onNext(String text) {
                // The response is parsed as a raw BaseResponse because only code is read.
                BaseResponse<?> response = new Gson().fromJson(text, BaseResponse.class);
                if (response.code == 0) {
                    view.setDataSuccess(account, true, false);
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
