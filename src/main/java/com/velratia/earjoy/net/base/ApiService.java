package com.velratia.earjoy.net.base;

import com.google.gson.Gson;
import com.velratia.earjoy.net.api.Api;
import com.velratia.earjoy.utils.MD5Util;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The presenters' HTTP calls, made the way GptAiAudioBytePresenter makes its own: a blocking OkHttp
 * call inside an Observable on the io scheduler, the response text delivered on the main thread.
 */
public class ApiService {
    /**
     * One client shared by every call, so connections and threads are pooled.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /** A non-2xx answer; code is the HTTP status. */
    public static class HttpError extends IOException {
        /**
         * The HTTP status, e.g. 404 or 500.
         */
        public final int code;

        public HttpError(int code) {
            super("HTTP error " + code);
            this.code = code;
        }
    }

    public static Observable<String> get(String url) {
        return call(new Request.Builder().url(url).build());
    }

    /** GET as the signed-in user: the access token, when there is one, as a Bearer token. */
    public static Observable<String> getAuthorized(String url, String token) {
        Request.Builder request = new Request.Builder().url(url);
        // A null or empty token sends no header rather than a bare "Bearer ".
        if (token != null && !token.isEmpty()) {
            request.header("Authorization", "Bearer " + token);
        }
        return call(request.build());
    }

    /** POSTs body as JSON. */
    public static Observable<String> post(String url, Object body) {
        // A null body is sent as the JSON text "null".
        return call(new Request.Builder().url(url).post(RequestBody.create(new Gson().toJson(body), JSON)).build());
    }

    /**
     * POSTs body as JSON to the AI backend (path below Api.AI_GPT_BASE_API), signed as
     * GptAiAudioBytePresenter signs: MD5 of app id + secret + timestamp in seconds.
     */
    public static Observable<String> postAi(String path, Object body) {
        // Whole seconds, e.g. 1700000000123 ms → "1700000000".
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000L);
        String sign;
        try {
            // App id, secret and timestamp are joined without separators; the body is not part of
            // the sign.
            sign = MD5Util.stringToMD5(Api.AI_APP_ID + Api.AI_API_SECRET + timestamp);
        } catch (NoSuchAlgorithmException e) {
            // Returned as an error to the subscriber instead of being thrown from postAi.
            return Observable.error(e);
        }
        return call(new Request.Builder().url(Api.AI_GPT_BASE_API + path).header("x-request-appid", Api.AI_APP_ID)
                .header("x-request-timestamp", timestamp).header("x-request-sign", sign)
                .post(RequestBody.create(new Gson().toJson(body), JSON)).build());
    }

    private static Observable<String> call(Request request) {
        // Nothing is sent until subscription, and each subscription makes its own request; the
        // blocking execute runs on io, and results arrive on main.
        return Observable.<String>create(emitter -> {
            // try-with-resources closes the response on every path, which frees the connection.
            try (Response response = client.newCall(request).execute()) {
                if (response.isSuccessful()) {
                    // string() reads the whole answer into memory.
                    emitter.onNext(response.body().string());
                    emitter.onComplete();
                } else {
                    // tryOnError drops the error once the subscriber has disposed, instead of
                    // passing it to the global RxJava handler.
                    emitter.tryOnError(new HttpError(response.code()));
                }
            } catch (IOException e) {
                emitter.tryOnError(e);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
