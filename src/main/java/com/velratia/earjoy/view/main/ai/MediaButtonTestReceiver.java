/*
 * Receives media-button broadcasts, takes the KeyEvent carried in the intent and only logs which
 * media key it holds, without changing any playback state. onReceive filters by action and by a
 * present key event, then passes the event to handleMediaButton, whose switch turns each
 * recognised key code into a log line.
 */
package com.velratia.earjoy.view.main.ai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

public class MediaButtonTestReceiver extends BroadcastReceiver {
    private static final String TAG = "MediaButtonTestReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("----------------------------------------","MainActivity----------onReceive----------- ="+intent.getAction());
        // Intents with any other action stop after the log line above and go no further.
        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            // The key event arrives as a parcelable extra; an intent without it yields null, and
            // the check below drops that broadcast silently.
            KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (keyEvent != null) {
                Log.d(TAG, "Key event received: " + keyEvent.getKeyCode());
                handleMediaButton(keyEvent);
            }
        }
    }

    /**
     * The KeyEvent action is not checked, so a key-down and a key-up for one press each reach this
     * switch and each log a line. Codes outside the listed media keys, such as volume keys, fall
     * to the default branch with their numeric value.
     */
    private void handleMediaButton(KeyEvent keyEvent) {
        int keyCode = keyEvent.getKeyCode();

        Log.d("---------------------------------","keyCode==========="+keyCode);

        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                Log.d("---------------------------------", "KEYCODE_MEDIA_PLAY");
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                Log.d("---------------------------------", "KEYCODE_MEDIA_PAUSE");
                break;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                Log.d("MediaSession", "KEYCODE_MEDIA_REWIND");
                break;
            case KeyEvent.KEYCODE_MEDIA_RECORD:
                Log.d("MediaSession", "KEYCODE_MEDIA_RECORD");
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                Log.d("---------------------------------", "Play/Pause button pressed");
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                Log.d("---------------------------------", "Stop button pressed");
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                Log.d("---------------------------------", "Next button pressed");
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                Log.d("---------------------------------", "Previous button pressed");
                break;
            default:
                Log.d("MediaSession", "Other button pressed: " + keyCode);
                break;
        }
    }
}
