// Stand-in for the app's check of the Baidu recognizer's setup (not served): before recognition it
// looks at the parameters and the recording permission; a problem is kept and handed to the screen's
// handler (what 100, obj this checker).
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

import java.util.Map;

public class AsrChecker {
    private final Context context;
    private final Handler handler;
    private final boolean offline;
    private String errorMessage = "";

    /** offline: the offline engine is asked for too (this stand-in has none). */
    public AsrChecker(Context context, Handler handler, boolean offline) {
        this.context = context;
        this.handler = handler;
        this.offline = offline;
    }

    public void checkAsr(Map<String, Object> params) {
        StringBuilder problems = new StringBuilder();
        for (String key : new String[]{"appid", "key", "secret"}) {
            if (params.get(key) == null) {
                problems.append("missing param ").append(key).append('\n');
            }
        }
        if (context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            problems.append("no recording permission\n");
        }
        if (offline) {
            problems.append("no offline engine\n");
        }
        errorMessage = problems.toString();
        if (!errorMessage.isEmpty()) {
            handler.obtainMessage(100, this).sendToTarget();
        }
    }

    public String obtainErrorMessage() {
        return errorMessage;
    }
}
