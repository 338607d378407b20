/*
 * Reads the whole audio file, posts its bytes with the language to the speech-to-text endpoint,
 * and reports the text or a failure to the view. The subscription is handed to the view through
 * addNetDisposable so the view can dispose it. A read error ends in loadFail without any request.
 */
package com.velratia.earjoy.view.main.ai.gpt.presenter;

import com.google.gson.Gson;
import com.velratia.earjoy.net.api.Api;
import com.velratia.earjoy.net.base.ApiService;
import com.velratia.earjoy.view.main.ai.gpt.GPTContract;
import com.velratia.earjoy.view.main.ai.gpt.GPTResponseData;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.disposables.Disposable;
import unnamed.BaseObserver;

/** Speech-to-text of a recorded audio file in the language lang ("zh", "en", ...). */
public class GptAiAudioFilePresenter implements GPTContract.AiGPTAudioFilePresenter {
    private final GPTContract.AiGPTAudioView view;

    public GptAiAudioFilePresenter(GPTContract.AiGPTAudioView view) {
        this.view = view;
    }

    @Override
    public void refreshData(File file, String lang) {
        Map<String, Object> body = new HashMap<>();
        try {
            // The complete file is held as one byte array, so memory use grows with the
            // recording's length.
            body.put("fileBytes", Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            view.loadFail();
            return;
        }
        body.put("lang", lang);
        ApiService.postAi(Api.AI_STT_FILE, body).subscribe(new BaseObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                view.addNetDisposable(d);
            }

            @Override
            public void onNext(String json) {
                GPTResponseData data = new Gson().fromJson(json, GPTResponseData.class);
                // Only code 0 counts as success; any other code and any transport error both end
                // in loadFail.
                if (data.getCode() == 0) {
                    view.loadRecListSuccess(data.getData(), false, false, false);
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
