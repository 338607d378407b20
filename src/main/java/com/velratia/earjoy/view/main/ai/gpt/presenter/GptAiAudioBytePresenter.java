/*
 * Sends recorded audio bytes to the speech-to-text endpoint and hands the returned text to the
 * audio view. refreshData stores the bytes, and loadData builds signed headers and subscribes to
 * doOkHttpPostRx. That method performs a blocking OkHttp POST on an IO thread and emits the raw
 * body wrapped in a map. The observer parses the body on the main thread into GPTResponseData and
 * calls loadRecListSuccess or loadFail on the view. A transport error or a non-2xx status also
 * ends in loadFail.
 */
package com.velratia.earjoy.view.main.ai.gpt.presenter;

import android.util.Log;

import com.google.gson.Gson;
import com.velratia.earjoy.bean.gpt.GPTBody;
import com.velratia.earjoy.net.api.Api;
import com.velratia.earjoy.utils.MD5Util;
import com.velratia.earjoy.view.main.ai.gpt.GPTContract;
import com.velratia.earjoy.view.main.ai.gpt.GPTResponseData;

import io.reactivex.Observable;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.BaseObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class GptAiAudioBytePresenter implements GPTContract.AiGPTAudioPresenter {
    private static final String TAG = "GptAiAudioBytePresenter";
    private final GPTContract.AiGPTAudioView mGPTAudioView;
    private byte[] mBytes;
    /**
     * Holds the last parsed response; it is overwritten on every reply and read only inside
     * onNext.
     */
    private GPTResponseData resultData;

    private static final String APPID = Api.AI_APP_ID;
    private static final String API_SECRET = Api.AI_API_SECRET;


    public GptAiAudioBytePresenter(GPTContract.AiGPTAudioView mGPTAudioView) {
        this.mGPTAudioView = mGPTAudioView;
    }

    private String buildHttpBody() throws Exception {
        GPTBody body = new GPTBody();
        body.setFileBytes(mBytes);
        return new Gson().toJson(body);
    }



    private Map<String,String> buildHttpHeader() throws Exception {
        Map<String, String> headers = new HashMap<>();
        // The timestamp is in whole seconds, so 12345678 ms becomes 12345. That same string is
        // both sent and signed, so the two always match.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000L);
        // The signature input is app id, secret and timestamp concatenated with no separator, then
        // hashed with MD5; the secret itself is not put in any header.
        String md5Str = APPID + API_SECRET + timestamp;
        String md5Hash = MD5Util.stringToMD5(md5Str);
        headers.put("x-request-appid", APPID);
        headers.put("x-request-timestamp", timestamp);
        headers.put("x-request-sign", md5Hash);
        return headers;
    }

    private void loadData() {
        try {
            Map<String, String> headers = buildHttpHeader();
            // Headers are computed once per call before subscribing, so the timestamp reflects
            // when loadData ran rather than when the IO thread sends the request.
            doOkHttpPostRx(Api.AI_GPT_BASE_API + "audio/stt/bytes", headers, mBytes)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<Map<String, Object>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(Map<String, Object> response) {
                            if (response != null) {
                                // The map carries the body under this key because doOkHttpPostRx
                                // emits only maps it built that way.
                                String result = response.get("body").toString();
                                Log.d("aaaaaaaaaaaaaaaaaaaaaa", "【OTS WebAPI 接口调用结果】\n" + result);
                                Gson gson = new Gson();
                                resultData = gson.fromJson(result, GPTResponseData.class);
                                int code = resultData.getCode();
                                // Code 0 hands the text to the view; any other code is logged and
                                // reported to the view as a failure.
                                if (resultData.getCode() == 0) {
                                    Log.d("aaaaaaaaaaaaaaaaaaaaaa", "onNext============" + resultData);
                                    mGPTAudioView.loadRecListSuccess(resultData.getData(), false, false, false);
                                }
                                if (resultData.getCode() != 0) {
                                    Log.d("aaaaaaaaaaaaaaaaaaaaaa", "请前往https://www.xfyun.cn/document/error-code?code=" + code + "查询解决办法");
                                    mGPTAudioView.loadFail();
                                }
                            } else {
                                System.out.println("调用失败！请根据错误信息检查代码，接口文档：https://www.xfyun.cn/doc/nlp/niutrans/API.html");
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            mGPTAudioView.loadFail();
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } catch (Exception e) {
            // Exceptions from header building reach here and are rethrown unchecked on the
            // caller's thread instead of going to loadFail.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void refreshData(byte[] audioBytes) {
        // The bytes are stored before loading because loadData reads this field.
        this.mBytes = audioBytes;
        loadData();
    }

    public Observable<Map<String, Object>> doOkHttpPostRx(String url, Map<String, String> headerMap, byte[] fileBytes) {
        // Nothing runs until subscription. With loadData's subscribeOn, the client is created and
        // the call is executed synchronously on an IO scheduler thread, once per subscriber.
        return Observable.create(emitter -> {
            OkHttpClient okHttpClient = new OkHttpClient();
            GPTBody body = new GPTBody();
            body.setFileBytes(fileBytes);
            MediaType mediaType = MediaType.get("application/json; charset=utf-8");
            // Gson writes the byte array as a JSON array of numbers inside the GPTBody object, so
            // each audio byte becomes a signed decimal number in the text.
            String json = new Gson().toJson(body);
            RequestBody requestBody = RequestBody.create(json, mediaType);
            // Headers.of in this builder rejects null names or values, so every header from
            // buildHttpHeader must be non-null.
            Request request = new Request.Builder()
                    .url(url)
                    .headers(Headers.of(headerMap))
                    .post(requestBody)
                    .build();
            try {
                Response response = okHttpClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    String responseBody = response.body().string();
                    Map<String, Object> result = new HashMap<>();
                    result.put("body", responseBody);
                    emitter.onNext(result);
                    emitter.onComplete();
                } else {
                    // A non-2xx response becomes an error carrying just the status code; the body
                    // is not read, only closed.
                    response.close();
                    emitter.onError(new Throwable("HTTP error " + response.code()));
                }
            } catch (IOException e) {
                emitter.onError(e);
            }
        });
    }

}
