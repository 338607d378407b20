/*
 * Plays one audio file at a time through a single MediaPlayer held by a lazily created singleton.
 * Starting a file first releases any previous player. The one registered listener is told when
 * playback finishes or when preparing the file throws an IOException, so callers can reset their
 * state on either outcome.
 */
package com.velratia.earjoy.view.main.ai.gpt.manager;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class AudioPlayerManager {
    private static final String TAG = "AudioPlayerManager";
    private static AudioPlayerManager instance;
    private MediaPlayer mediaPlayer;
    private AudioPlayerListener audioPlayerListener;

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized AudioPlayerManager getInstance() {
        if (instance == null) {
            instance = new AudioPlayerManager();
        }
        return instance;
    }

    private AudioPlayerManager() {
    }

    public void playAudioFile(File sound) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(sound.getAbsolutePath());
            // prepare is synchronous and blocks the calling thread until the file is ready, so the
            // start call that follows runs on a prepared player.
            mediaPlayer.prepare();
            mediaPlayer.start();
            mediaPlayer.setOnCompletionListener(mp -> {
                Log.d(TAG, "Audio playback completed");
                mp.release();
                mediaPlayer = null;

                // 通知监听器音频播放完成
                if (audioPlayerListener != null) {
                    audioPlayerListener.onAudioPlaybackCompleted();
                }
            });
        } catch (IOException e) {
            Log.e(TAG, "播放音频文件时发生错误", e);
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            // The listener learns that this playback is over, as it does on completion.
            if (audioPlayerListener != null) {
                audioPlayerListener.onAudioPlaybackCompleted();
            }
        }
    }

    public void stopAudio() {
        // Acts only while playing; a player that has finished has already released itself and
        // nulled the field in the completion callback.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void setAudioPlayerListener(AudioPlayerListener listener) {
        // There is a single slot: a new listener replaces the previous one, and null turns
        // notification off.
        this.audioPlayerListener = listener;
    }

    public interface AudioPlayerListener {
        void onAudioPlaybackCompleted();
    }
}
