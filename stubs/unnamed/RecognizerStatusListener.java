// Stand-in (with VoiceRecognizer and AsrChecker) for the app's wrapper over Baidu's speech recognizer,
// which is not served: hands the recognizer's events to the screen's handler as IStatus codes.
package unnamed;

import android.os.Handler;

import com.velratia.earjoy.view.main.ai.IStatus;

public class RecognizerStatusListener {
    private final Handler handler;

    public RecognizerStatusListener(Handler handler) {
        this.handler = handler;
    }

    void onReady() {
        handler.obtainMessage(IStatus.STATUS_READY).sendToTarget();
    }

    /** The text heard so far. */
    void onPartialResult(String text) {
        handler.obtainMessage(IStatus.STATUS_SPEAKING, text).sendToTarget();
    }

    void onEndOfSpeech() {
        handler.obtainMessage(IStatus.STATUS_RECOGNITION).sendToTarget();
    }

    void onFinalResult(String text) {
        handler.obtainMessage(IStatus.STATUS_FINISHED, 0, 1, text).sendToTarget();
    }

    void onError(String error) {
        handler.obtainMessage(IStatus.STATUS_FINISHED, 0, 1, "onAsrFinishError error: " + error).sendToTarget();
    }
}
