/*
 * Builds a form holding type and content, posts it to the feedback endpoint through an RxJava
 * observable, and reports the outcome to the FeedbackView it was constructed with.
 */
package com.velratia.earjoy.view.main.feedback;

import com.google.gson.Gson;
import com.velratia.earjoy.net.api.Api;
import com.velratia.earjoy.net.base.ApiService;
import com.velratia.earjoy.net.base.BaseResponse;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.disposables.Disposable;
import unnamed.BaseObserver;

/** Sends the user's feedback (type and text) to the app backend. */
public class FeedbackPresenter {
    private final FeedbackView view;

    public FeedbackPresenter(FeedbackView view) {
        this.view = view;
    }

    public void refreshData(String type, String content) {
        Map<String, String> body = new HashMap<>();
        body.put("type", type);
        body.put("content", content);
        // The subscription is handed to the view in onSubscribe, so the view holds the Disposable
        // for the request.
        ApiService.post(Api.BASE_API + Api.FEEDBACK, body).subscribe(new BaseObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                view.addNetDisposable(d);
            }

            @Override
            public void onNext(String text) {
                // Only code and msg are read from the body; code 0 counts as success, and any
                // other code passes msg to loadFail.
                BaseResponse<?> response = new Gson().fromJson(text, BaseResponse.class);
                if (response.code == 0) {
                    view.feedbackSuccess();
                } else {
                    view.loadFail(response.msg);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Network and parsing errors reach loadFail with the exception's message, which
                // may be null.
                view.loadFail(e.getMessage());
            }
        });
    }
}
