// iFlytek speech SDK stand-in (the SDK is not served; no recognition engine is rebuilt): the dictation
// recognizer, one per process. It hears the microphone in the app's speech scheme
// (com.velratia.earjoy.stub.SpokenAudio) and answers with the text the audio carries, as the SDK's
// JSON results (sn, ls, pgs, ws[].cw[].w): with "dwa" "wpgs" the text heard so far arrives as it grows
// ("apd" first, then "rpl") and the last result (ls true) carries no words; without it the last result
// carries the whole text. Speech ends after "vad_eos" ms of silence or at stopListening(); no speech
// within "vad_bos" ms is error 10118. Callbacks come on the main thread; cancel() ends without them.
package com.iflytek.cloud;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velratia.earjoy.stub.SpokenAudio;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    private static final int NO_SPEECH = 10118, NO_PERMISSION = 20006;
    private static SpeechRecognizer recognizer;
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    /** The listening session; cancel() starts a new one, so the old one's callbacks are dropped. */
    private volatile int session;
    private volatile boolean stopped;

    private SpeechRecognizer(Context context) {
        this.context = context;
    }

    public static synchronized SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        if (recognizer == null) {
            recognizer = new SpeechRecognizer(context.getApplicationContext());
        }
        int code = SpeechUtility.initCode();
        if (listener != null) {
            recognizer.main.post(() -> listener.onInit(code));
        }
        return recognizer;
    }

    /** "params" null clears every parameter. */
    public boolean setParameter(String key, String value) {
        if (key.equals("params") && value == null) {
            params.clear();
        } else {
            params.put(key, value);
        }
        return true;
    }

    /**
     * Never calls onVolumeChanged, unlike the iFlytek SDK, which reports the input volume again
     * and again while it listens.
     */
    public int startListening(RecognizerListener listener) {
        if (SpeechUtility.initCode() != 0) {
            return SpeechUtility.initCode();
        }
        if (context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            return NO_PERMISSION;
        }
        cancel();
        AudioRecord microphone = SpokenAudio.microphone();
        stopped = false;
        int self = session;
        microphone.startRecording();
        new Thread(() -> listen(self, microphone, listener), "SpeechRecognizer").start();
        return 0;
    }

    private void listen(int self, AudioRecord microphone, RecognizerListener listener) {
        boolean progressive = "wpgs".equals(params.get("dwa"));
        long bos = millis("vad_bos", 5000) * 32, eos = millis("vad_eos", 1800) * 32; // 32 bytes a ms
        ByteArrayOutputStream heard = new ByteArrayOutputStream();
        byte[] buffer = new byte[2048];
        long silence = 0;
        int sn = 0;
        String text = "", sent = "";
        boolean last;
        do {
            last = stopped;
            Arrays.fill(buffer, (byte) 0);
            int read = Math.max(microphone.read(buffer, 0, buffer.length), 0);
            if (SpokenAudio.decode(buffer, read).isEmpty()) {
                silence += read;
            } else {
                if (heard.size() == 0) {
                    deliver(self, listener::onBeginOfSpeech);
                }
                silence = 0;
                heard.write(buffer, 0, read);
                text = SpokenAudio.decode(heard.toByteArray(), heard.size());
            }
            if (progressive && !text.equals(sent)) {
                String json = result(++sn, false, sent.isEmpty() ? "apd" : "rpl", text);
                deliver(self, () -> listener.onResult(new RecognizerResult(json), false));
                sent = text;
            }
            last |= silence >= (heard.size() == 0 ? bos : eos);
        } while (!last && session == self);
        microphone.stop();
        microphone.release();
        deliver(self, listener::onEndOfSpeech);
        if (text.trim().isEmpty()) {
            deliver(self, () -> listener.onError(new SpeechError(NO_SPEECH, "no speech heard")));
        } else {
            String json = result(++sn, true, "apd", progressive ? "" : text);
            deliver(self, () -> listener.onResult(new RecognizerResult(json), true));
        }
    }

    /** On the main thread, unless the session was cancelled by then. */
    private void deliver(int self, Runnable callback) {
        main.post(() -> {
            if (session == self) {
                callback.run();
            }
        });
    }

    private static String result(int sn, boolean last, String pgs, String text) {
        JsonObject result = new JsonObject();
        result.addProperty("sn", sn);
        result.addProperty("ls", last);
        result.addProperty("pgs", pgs);
        JsonArray ws = new JsonArray();
        if (!text.isEmpty()) {
            JsonObject cw = new JsonObject();
            cw.addProperty("w", text);
            JsonArray cws = new JsonArray();
            cws.add(cw);
            JsonObject word = new JsonObject();
            word.add("cw", cws);
            ws.add(word);
        }
        result.add("ws", ws);
        return result.toString();
    }

    private long millis(String key, long otherwise) {
        try {
            return Long.parseLong(params.get(key));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** Ends listening; the text heard so far is the last result. */
    public void stopListening() {
        stopped = true;
    }

    public void cancel() {
        session++;
    }

    public boolean destroy() {
        cancel();
        synchronized (SpeechRecognizer.class) {
            recognizer = null;
        }
        return true;
    }
}
