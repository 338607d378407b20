/*
 * Posts the text with from and to language keys to the translation endpoint and passes the whole
 * parsed ResponseData to the view, not only its text. A nonzero code or a transport error ends in
 * loadFail. The subscription goes to the view through addNetDisposable.
 */
package com.velratia.earjoy.view.main.ai.presenter;

import com.google.gson.Gson;
import com.velratia.earjoy.bean.ai.xf.ResponseData;
import com.velratia.earjoy.net.api.Api;
import com.velratia.earjoy.net.base.ApiService;
import com.velratia.earjoy.view.main.ai.AiContract;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.disposables.Disposable;
import unnamed.BaseObserver;

/** Machine translation of a text from one language key ("cn", "en", ...) to another. */
public class AiTranslatePresenter implements AiContract.AiTranslatePresenter {
    private final AiContract.AiTranslateView view;

    public AiTranslatePresenter(AiContract.AiTranslateView view) {
        this.view = view;
    }

    @Override
    public void refreshData(String text, String fromKey, String toKey) {
        // The language keys are sent exactly as given, with no check against a known set.
        Map<String, String> body = new HashMap<>();
        body.put("text", text);
        body.put("from", fromKey);
        body.put("to", toKey);
        ApiService.postAi(Api.AI_TRANSLATE, body).subscribe(new BaseObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                view.addNetDisposable(d);
            }

            @Override
            public void onNext(String json) {
                ResponseData data = new Gson().fromJson(json, ResponseData.class);
                if (data.getCode() == 0) {
                    // The view gets the full response object, so reading any field beyond the code
                    // is left to it.
                    view.loadRecListSuccess(data, false, false, false);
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
