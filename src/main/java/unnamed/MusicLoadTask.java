/*
 * Runs MusicPlayer.play on a background thread, because play prepares the source synchronously. On
 * success it publishes a type-2 PlayStateEvent with the track's duration from the main thread.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import com.velratia.earjoy.utils.LogUtils;
import com.velratia.earjoy.utils.notification.NotificationCenter;

/** Loads a track into MusicPlayer off the main thread and starts it, then tells its duration. */
public class MusicLoadTask extends AsyncTask<Void, Void, Boolean> {
    private final Context context;
    private final String url;
    private final String id;
    private final String name;

    public MusicLoadTask(Context context, String url, String id, String name) {
        // Only the application context is kept, so the task holds no activity; a null context
        // stays null.
        this.context = context == null ? null : context.getApplicationContext();
        this.url = url;
        this.id = id;
        this.name = name;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            MusicPlayer.getInstance().play(context, url);
            return true;
        } catch (Exception e) {
            LogUtils.e("MusicLoadTask", "cannot play " + id + " " + name + ": " + url, e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean started) {
        if (started) {
            PlayStateEvent event = new PlayStateEvent();
            event.type = 2;
            event.musicId = id;
            event.musicName = name;
            event.musicUrl = url;
            // Read after play has returned, so the prepared player reports the track length in
            // milliseconds.
            event.duration = MusicPlayer.getInstance().getCurrentDuration();
            NotificationCenter.defaultCenter().publish(event);
        }
    }
}
