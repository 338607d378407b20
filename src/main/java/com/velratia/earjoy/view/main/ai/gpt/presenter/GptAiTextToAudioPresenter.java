/*
 * Posts the text to the TTS endpoint, decodes the base64 audio in the reply and writes it to a new
 * .wav file in the app's cache directory, which is then passed to the view. A nonzero code, a
 * write failure or a transport error ends in loadFail.
 */
package com.velratia.earjoy.view.main.ai.gpt.presenter;

import android.content.Context;
import android.util.Base64;

import com.google.gson.Gson;
import com.velratia.earjoy.net.api.Api;
import com.velratia.earjoy.net.base.ApiService;
import com.velratia.earjoy.view.main.ai.gpt.GPTContract;
import com.velratia.earjoy.view.main.ai.gpt.GPTResponseData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.disposables.Disposable;
import unnamed.BaseObserver;

/** Text-to-speech: the service answers with the audio (base64); the view gets it as a local file. */
public class GptAiTextToAudioPresenter implements GPTContract.AiGPTTextToAudioPresenter {
    private final GPTContract.AiGPTTextToAudioView view;

    public GptAiTextToAudioPresenter(GPTContract.AiGPTTextToAudioView view) {
        this.view = view;
    }

    @Override
    public void refreshData(Context context, String content) {
        Map<String, String> body = new HashMap<>();
        body.put("text", content);
        ApiService.postAi(Api.AI_TTS, body).subscribe(new BaseObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                view.addNetDisposable(d);
            }

            @Override
            public void onNext(String json) {
                GPTResponseData data = new Gson().fromJson(json, GPTResponseData.class);
                // The name carries the current time in milliseconds, as in tts_<ms>.wav, so
                // replies a millisecond or more apart get separate files.
                File file = new File(context.getCacheDir(), "tts_" + System.currentTimeMillis() + ".wav");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // The file is already created when the code is checked; a nonzero code is
                    // thrown as IOException so it takes the same loadFail path as a failed write.
                    if (data.getCode() != 0) {
                        throw new IOException(data.toString());
                    }
                    out.write(Base64.decode(data.getData(), Base64.DEFAULT));
                } catch (IOException e) {
                    view.loadFail();
                    return;
                }
                // Runs after the stream is closed, so the file is complete when the view gets it.
                view.loadAudioListSuccess(file);
            }

            @Override
            public void onError(Throwable e) {
                view.loadFail();
            }
        });
    }
}
