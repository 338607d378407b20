/*
 * Forces media output onto the phone speaker, or tries to move it to a Bluetooth route, by
 * combining AudioManager mode, speakerphone and SCO settings with a MediaRouter route selection.
 * playAudio switches to the speaker and starts a looping zero-volume player on the media stream.
 * It also begins a repeating check on the main thread that switches back to the speaker whenever
 * the selected live-audio route carries neither of the two names it accepts. releaseMediaPlayer
 * ends both the player and the checks, while restoreAudioRouting turns speakerphone off and
 * returns to normal mode.
 */
package com.velratia.earjoy.view.main.ai.gpt.manager;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRouter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.velratia.earjoy.R;

public class AudioRoutingHelper {

    private final AudioManager audioManager;
    private final MediaRouter mediaRouter;
    private final Context context;
    private MediaRouter.RouteInfo currentRoute;
    private Handler handler;
    private MediaPlayer mediaPlayer;

    public AudioRoutingHelper(Context context) {
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.mediaRouter = (MediaRouter) context.getSystemService(Context.MEDIA_ROUTER_SERVICE);
        // The handler uses the main looper, so the periodic route checks run on the main thread
        // whichever thread built the helper.
        this.handler = new Handler(Looper.getMainLooper());
    }


    private void startRouteChecking() {
        // The runnable reposts itself every 5000 ms with no end condition. Only
        // removeCallbacksAndMessages in releaseMediaPlayer stops it, and each playAudio call
        // starts another such chain.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkAndSwitchToSpeaker();
                handler.postDelayed(this, 5000); // 5秒后再次检查
            }
        }, 5000); // 首次检查延迟
    }

    private void checkAndSwitchToSpeaker() {
        if (mediaRouter != null) {
            MediaRouter.RouteInfo route = mediaRouter.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_AUDIO);
            // Any selected route whose name differs from both listed names triggers a switch back
            // to the speaker; a null route is left alone.
            if (route != null && !route.getName().equals("手机") && !route.getName().equals("扬声器")) {
                switchToSpeaker();
            }
        }
    }

    private void setVolumeToMax() {
        if (audioManager != null) {
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
        }
    }


    // 切换到蓝牙
    public void switchToBluetooth() {
        if (audioManager != null) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(false);
            audioManager.startBluetoothSco();
            audioManager.setBluetoothScoOn(true);
        }
        if (mediaRouter != null) {
            // Selects the first route whose name equals either listed name exactly; if none
            // matches, only the AudioManager changes above take effect.
            for (int i = 0; i < mediaRouter.getRouteCount(); i++) {
                MediaRouter.RouteInfo routeInfo = mediaRouter.getRouteAt(i);
                if (routeInfo.getName().equals("蓝牙") || routeInfo.getName().equals("Bluetooth")) {
                    currentRoute = routeInfo;
                    mediaRouter.selectRoute(MediaRouter.ROUTE_TYPE_LIVE_AUDIO, routeInfo);
                    return;
                }
            }
        }
    }


    // 切换到扬声器
    public void switchToSpeaker() {
        if (audioManager != null) {
            // The manufacturer check picks normal mode on those devices and in-communication mode
            // elsewhere, before speakerphone is turned on.
            if (isOppo()) {
                audioManager.setMode(AudioManager.MODE_NORMAL);

            } else {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            }
            audioManager.setSpeakerphoneOn(true);
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
        }
        if (mediaRouter != null) {
            MediaRouter.RouteInfo defaultRouteInfo = mediaRouter.getDefaultRoute();
            if (defaultRouteInfo != null) {
                currentRoute = defaultRouteInfo;
                // Selecting the default route also resets currentRoute, the same field that
                // switchToBluetooth writes.
                mediaRouter.selectRoute(MediaRouter.ROUTE_TYPE_LIVE_AUDIO,defaultRouteInfo);
            }
        }
    }

    /**
     * Holds the output on the speaker: switches to it, keeps a silent clip looping on the media
     * stream and checks the route every 5 seconds until releaseMediaPlayer.
     */
    public void playAudio() {
        switchToSpeaker();
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(context, R.raw.aaa);
            if (mediaPlayer != null) {
                mediaPlayer.setLooping(true);
                mediaPlayer.setVolume(0f, 0f);
                mediaPlayer.start();
            }
        }
        startRouteChecking();
    }

    public void playAudioThroughSpeaker() {
        switchToSpeaker();
    }

    /** Stops the clip and the route checks; safe to call again. */
    public void releaseMediaPlayer() {
        handler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /** Gives the output back to the system's normal routing. */
    public void restoreAudioRouting() {
        if (audioManager != null) {
            audioManager.setSpeakerphoneOn(false);
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
    }

    public static boolean isOppo() {
        return Build.MANUFACTURER.equalsIgnoreCase("OPPO");
    }
}
