package unnamed;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;

import java.io.IOException;

/** The one player of the sleep music: a track from a URL or a local file, paused and resumed. */
public class MusicPlayer {
    public interface CompletionListener {
        void onCompletion();
    }

    /**
     * The one shared instance, created with the class.
     */
    private static final MusicPlayer instance = new MusicPlayer();
    private MediaPlayer player;
    /**
     * "" rather than null, so getCurrentMusicUrl never returns null.
     */
    private String currentUrl = "";
    private boolean paused;
    private CompletionListener completionListener;

    public static MusicPlayer getInstance() {
        return instance;
    }

    /** Resumes url if it is the paused track, else loads and starts it (blocking while it prepares). */
    public synchronized void play(Context context, String url) throws IOException {
        // Only a paused track with the same URL resumes. A playing or stopped one is loaded again
        // from its start.
        if (paused && url != null && url.equals(currentUrl)) {
            player.start();
            paused = false;
            return;
        }
        if (player != null) {
            // The old player is released first, so two tracks never play at once.
            player.release();
        }
        paused = false;
        // A null url is stored as "".
        currentUrl = url == null ? "" : url;
        player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
        player.setOnCompletionListener(mp -> {
            // The listener is read at completion, so it can be changed at any time.
            if (completionListener != null) {
                completionListener.onCompletion();
            }
        });
        player.setDataSource(url);
        // Blocks until loaded, network URLs included, so callers must be off the main thread as
        // MusicLoadTask is. An IOException here reaches the caller with the track not started.
        player.prepare();
        player.start();
    }

    /** Plays url from its start (the next track after one ended). */
    public void playNextMusic(Context context, String url, String id) {
        // Runs play in a background task; a paused track of the same URL resumes instead of
        // restarting. The name is null in the event.
        new MusicLoadTask(context, url, id, null).execute();
    }

    public synchronized void pauseMusic() {
        if (player != null && player.isPlaying()) {
            player.pause();
            paused = true;
        }
    }

    public synchronized boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public boolean isPaused() {
        // True only from pauseMusic until the next play.
        return paused;
    }

    public String getCurrentMusicUrl() {
        return currentUrl;
    }

    public void setCompletionListener(CompletionListener listener) {
        this.completionListener = listener;
    }

    public synchronized int getCurrentDuration() {
        // 0 when nothing has been loaded yet.
        return player == null ? 0 : player.getDuration();
    }

    public synchronized int getCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }
}
