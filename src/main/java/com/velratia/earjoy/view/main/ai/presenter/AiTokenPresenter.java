/*
 * Reads the stored uid from preferences, posts it to the token endpoint and passes the parsed
 * token to the view, or calls loadFail on a nonzero code or a transport error. The subscription
 * goes to the view through addNetDisposable.
 */
package com.velratia.earjoy.view.main.ai.presenter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velratia.earjoy.bean.ai.TokenInfoBean;
import com.velratia.earjoy.net.api.Api;
import com.velratia.earjoy.net.base.ApiService;
import com.velratia.earjoy.net.base.BaseResponse;
import com.velratia.earjoy.utils.SPUtils;
import com.velratia.earjoy.view.main.ai.AiContract;

import java.util.Collections;

import io.reactivex.disposables.Disposable;
import unnamed.BaseObserver;

/** Fetches the AI chat service's access token for the signed-in uid. */
public class AiTokenPresenter implements AiContract.AiTokenPresenter {
    private final AiContract.AiTokenView view;

    public AiTokenPresenter(AiContract.AiTokenView view) {
        this.view = view;
    }

    @Override
    public void refreshData() {
        // The uid is read on each call, so a changed preference applies to the next fetch.
        String uid = SPUtils.getInstance().getString("KEY_UID");
        // The body is an immutable one-entry map holding only the uid.
        ApiService.postAi(Api.AI_TOKEN, Collections.singletonMap("uid", uid)).subscribe(new BaseObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                view.addNetDisposable(d);
            }

            @Override
            public void onNext(String body) {
                // The TypeToken keeps the generic BaseResponse type so data is parsed as
                // TokenInfoBean.
                BaseResponse<TokenInfoBean> response = new Gson().fromJson(body,
                        new TypeToken<BaseResponse<TokenInfoBean>>() {
                        }.getType());
                if (response.code == 0) {
                    view.loadTokenSuccess(response.data, false);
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
