/*
 * Posts the text with its source and target languages to the GPT translation endpoint and hands
 * the translated text to the view, or calls loadFail on a nonzero code or a transport error. The
 * subscription goes to the view through addNetDisposable.
 */
package com.velratia.earjoy.view.main.ai.gpt.presenter;

import android.content.Context;

import com.google.gson.Gson;
import com.velratia.earjoy.net.api.Api;
import com.velratia.earjoy.net.base.ApiService;
import com.velratia.earjoy.view.main.ai.gpt.GPTContract;
import com.velratia.earjoy.view.main.ai.gpt.GPTResponseData;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.disposables.Disposable;
import unnamed.BaseObserver;

/** GPT translation of a text; every caller passes the target language third and the source fourth. */
public class GptTransPresenter implements GPTContract.AiGPTTransPresenter {
    private final GPTContract.AiGPTTransView view;

    public GptTransPresenter(GPTContract.AiGPTTransView view) {
        this.view = view;
    }

    @Override
    public void refreshData(Context context, String content, String targetLang, String sourceLang) {
        Map<String, String> body = new HashMap<>();
        body.put("text", content);
        // The body keys are named by role, so swapping the two language arguments at the call site
        // would translate the other way without any error.
        body.put("source", sourceLang);
        body.put("target", targetLang);
        ApiService.postAi(Api.AI_GPT_TRANSLATE, body).subscribe(new BaseObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                view.addNetDisposable(d);
            }

            @Override
            public void onNext(String json) {
                GPTResponseData data = new Gson().fromJson(json, GPTResponseData.class);
                if (data.getCode() == 0) {
                    // The three false flags are the same for every reply.
                    view.loadRecTransListSuccess(data.getData(), false, false, false);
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
