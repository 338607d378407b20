/*
 * Sends the uid, token and message list to the AI chat endpoint and hands the parsed reply to the
 * view. The reply is parsed with a TypeToken so Gson fills the generic data field as MsgAiInfo.
 * The subscription is registered with the view through addNetDisposable.
 */
package com.velratia.earjoy.view.main.ai.presenter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velratia.earjoy.EarJoyApplication;
import com.velratia.earjoy.R;
import com.velratia.earjoy.bean.ai.MessageAiBean;
import com.velratia.earjoy.bean.ai.MsgAiInfo;
import com.velratia.earjoy.net.api.Api;
import com.velratia.earjoy.net.base.ApiService;
import com.velratia.earjoy.net.base.BaseResponse;
import com.velratia.earjoy.view.main.ai.AiContract;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.disposables.Disposable;
import unnamed.BaseObserver;

/** Asks the AI chat service for its reply to the messages; any failure ends in timeOutError. */
public class AiResultPresenter implements AiContract.AiResultPresenter {
    private final AiContract.AiResultView view;

    public AiResultPresenter(AiContract.AiResultView view) {
        this.view = view;
    }

    @Override
    public void refreshData(String uid, String token, List<MessageAiBean> messages) {
        Map<String, Object> body = new HashMap<>();
        body.put("uid", uid);
        body.put("token", token);
        body.put("messages", messages);
        ApiService.postAi(Api.AI_CHAT, body).subscribe(new BaseObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                view.addNetDisposable(d);
            }

            @Override
            public void onNext(String json) {
                // The anonymous TypeToken subclass keeps the generic type at runtime; parsing with
                // the raw BaseResponse class would not give data as MsgAiInfo.
                BaseResponse<MsgAiInfo> response = new Gson().fromJson(json,
                        new TypeToken<BaseResponse<MsgAiInfo>>() {
                        }.getType());
                if (response.code == 0) {
                    view.loadRecListSuccess(response.data, false, false, false);
                } else {
                    // A nonzero code is routed into onError, so service errors and transport
                    // errors show the same timeout message and response.msg is never shown.
                    onError(new Exception(response.msg));
                }
            }

            @Override
            public void onError(Throwable e) {
                view.timeOutError(EarJoyApplication.getInstance().getString(R.string.ai_time_out));
            }
        });
    }
}
