// Stand-in for the app's wrapper over Baidu's speech recognizer (not served; the engine is not rebuilt).
// It hears the microphone in the app's speech scheme (com.velratia.earjoy.stub.SpokenAudio): start()
// records on a thread and reports the text heard so far; stop() ends the recording (with "vad"
// "touch", the release of the button), takes what the microphone still holds, and reports the text the
// audio carried, or an error when it carried none. cancel() and release() report nothing.
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioRecord;

import com.velratia.earjoy.stub.SpokenAudio;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Map;

public class VoiceRecognizer {
    private final Context context;
    private final RecognizerStatusListener listener;
    private volatile Thread recording;
    private volatile boolean listening;

    public VoiceRecognizer(Context context, RecognizerStatusListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void start(Map<String, Object> params) {
        cancel();
        if (context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            listener.onError("no recording permission");
            return;
        }
        AudioRecord microphone = SpokenAudio.microphone();
        listening = true;
        Thread thread = new Thread(() -> record(microphone), "VoiceRecognizer");
        recording = thread;
        microphone.startRecording();
        listener.onReady();
        thread.start();
    }

    private void record(AudioRecord microphone) {
        ByteArrayOutputStream heard = new ByteArrayOutputStream();
        byte[] buffer = new byte[2048];
        String text = "";
        boolean last;
        do {
            last = !listening; // once stopped, one more read takes what the microphone still holds
            Arrays.fill(buffer, (byte) 0);
            int read = microphone.read(buffer, 0, buffer.length);
            if (read > 0 && !SpokenAudio.decode(buffer, read).isEmpty()) {
                heard.write(buffer, 0, read);
                text = SpokenAudio.decode(heard.toByteArray(), heard.size());
                listener.onPartialResult(text);
            }
        } while (!last && recording == Thread.currentThread());
        microphone.stop();
        microphone.release();
        if (recording != Thread.currentThread()) {
            return;
        }
        recording = null;
        listener.onEndOfSpeech();
        if (text.trim().isEmpty()) {
            listener.onError("no speech heard");
        } else {
            listener.onFinalResult(text.trim());
        }
    }

    public void stop() {
        listening = false;
    }

    public void cancel() {
        recording = null;
        listening = false;
    }

    public void release() {
        cancel();
    }
}
