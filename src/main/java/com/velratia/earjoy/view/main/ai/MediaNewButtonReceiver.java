/*
 * Wraps one MediaSession whose callback turns media-button intents into key-down codes for the
 * listener; the session is active from construction until release.
 */
package com.velratia.earjoy.view.main.ai;

import android.content.Context;
import android.content.Intent;
import android.media.session.MediaSession;
import android.view.KeyEvent;

/**
 * Receives the earbuds' media keys through an active media session and hands each pressed key's
 * code (KEYCODE_MEDIA_NEXT, KEYCODE_MEDIA_PREVIOUS, ...) to the listener; release() ends it.
 */
public class MediaNewButtonReceiver {
    public interface IKeyDownListener {
        void onKeyDown(int keyCode);
    }

    private final MediaSession mediaSession;

    public MediaNewButtonReceiver(Context context, IKeyDownListener listener) {
        mediaSession = new MediaSession(context, "MediaNewButtonReceiver");
        mediaSession.setCallback(new MediaSession.Callback() {
            @Override
            public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
                KeyEvent keyEvent = mediaButtonIntent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                // Only the down half of a press is passed on and marked handled with true; up
                // events and intents without a KeyEvent go to the default session handling.
                if (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    listener.onKeyDown(keyEvent.getKeyCode());
                    return true;
                }
                return super.onMediaButtonEvent(mediaButtonIntent);
            }
        });
        // An inactive session receives no media button events.
        mediaSession.setActive(true);
    }

    public void release() {
        mediaSession.release();
    }
}
