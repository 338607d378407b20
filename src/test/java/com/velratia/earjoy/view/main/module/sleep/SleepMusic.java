package com.velratia.earjoy.view.main.module.sleep;

import android.database.sqlite.SQLiteOpenHelper;
import android.media.MediaPlayer;

import com.velratia.earjoy.database.download.UrlDBManager;
import com.velratia.earjoy.database.favorite.FavoriteDBManager;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

import unnamed.CountdownTimer;
import unnamed.MusicPlayer;
import unnamed.MusicPlaylist;

/** Test set-up of the music: every track plays under Robolectric for an hour; no state from an earlier test. */
public final class SleepMusic {
    public static void setUp() throws Exception {
        // Every source reports 3,600,000 ms, which is one hour, so no track ends unless
        // finishTrack is called.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        // Stops any countdown left running by an earlier test.
        CountdownTimer.pauseCountdownTimer();
        MusicPlaylist.setCurrentMusicIndex(0);
        // The singletons outlive a test; their player and databases belong to the previous one.
        set(MusicPlayer.getInstance(), "player", null);
        set(MusicPlayer.getInstance(), "currentUrl", "");
        set(MusicPlayer.getInstance(), "paused", false);
        // Each manager's helper is closed and cleared so its next use opens the current test's
        // database.
        for (Object manager : new Object[]{FavoriteDBManager.getInstance(), UrlDBManager.getInstance()}) {
            Field helper = manager.getClass().getDeclaredField("helper");
            helper.setAccessible(true);
            if (helper.get(manager) != null) {
                ((SQLiteOpenHelper) helper.get(manager)).close();
            }
            helper.set(manager, null);
        }
    }

    /** The playing track comes to its end. */
    public static void finishTrack() throws Exception {
        Field player = MusicPlayer.class.getDeclaredField("player");
        player.setAccessible(true);
        // Fires the completion listener of the player's current MediaPlayer as if the track had
        // reached its end.
        Shadows.shadowOf((MediaPlayer) player.get(MusicPlayer.getInstance())).invokeCompletionListener();
    }

    private static void set(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    public static String track(String name) {
        // Track URLs sit under "media/" at the backend base read from the "earjoy.api" property.
        return System.getProperty("earjoy.api") + "media/" + name;
    }
}
