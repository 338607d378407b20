/*
 * Robolectric tests of the music play screen against a backend started for each test. They cover
 * play and pause, downloading a track once and replaying it offline from the local copy, adding
 * and removing a favourite, playing one from the favourites dialog, the sleep timer, and the
 * play-order mode. MusicPlayer and MusicPlaylist are shared singletons, so setUp resets them
 * through SleepMusic.setUp, and tearDown destroys the screen and pauses the player. Each track URL
 * comes from its name, lowercased with spaces turned to hyphens: "Rain 1" becomes rain-1.wav under
 * SleepMusic.track.
 */
package com.velratia.earjoy.view.main.module.sleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.velratia.earjoy.MainLooper;
import com.velratia.earjoy.R;
import com.velratia.earjoy.database.download.UrlDBManager;
import com.velratia.earjoy.database.favorite.FavoriteDBManager;
import com.velratia.earjoy.stub.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import unnamed.MusicPlayer;
import unnamed.MusicPlaylist;

@RunWith(RobolectricTestRunner.class)
public class PlayMusicTest {
    private BackendStandIn backend;
    /**
     * Holds only the screen opened last; open overwrites it, so a test that opens twice must
     * destroy the first screen itself.
     */
    private ActivityController<PlayMusicActivity> player;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start();
        SleepMusic.setUp();
    }

    @After
    public void tearDown() throws Exception {
        if (player != null) {
            player.pause().stop().destroy();
        }
        // The player singleton outlives the test, so it is paused here even after its screen is
        // gone.
        MusicPlayer.getInstance().pauseMusic();
        backend.stop();
    }

    private PlayMusicActivity open(int id, String name) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayMusicActivity.class)
                .putExtra("musicId", String.valueOf(id)).putExtra("musicName", name)
                .putExtra("musicUrl", SleepMusic.track(name.toLowerCase().replace(' ', '-') + ".wav"))
                .putExtra("iconUrl", SleepMusic.track("rain.png"));
        // The player is busy while the screen comes up, so the loading reaches the play button once
        // the screen shows, as on a phone.
        synchronized (MusicPlayer.getInstance()) {
            // Java monitors are reentrant, so the main thread building the screen can still enter
            // synchronized player methods; only other threads that lock the player wait until
            // setup returns.
            player = Robolectric.buildActivity(PlayMusicActivity.class, intent).setup();
        }
        // The play button gets its listener on the main thread once the first play has begun.
        MainLooper.await(() -> MusicPlayer.getInstance().isPlaying() && player.get().binding.ivPlayPause.hasOnClickListeners());
        return player.get();
    }

    private static void favourite(int id, String name) {
        // Stores a favourite for the id with the same name-derived URL that open uses, so picking
        // it later plays the same file.
        FavoriteDBManager.getInstance().insertMusicFavoriteDB(RuntimeEnvironment.getApplication(), String.valueOf(id), name,
                SleepMusic.track(name.toLowerCase().replace(' ', '-') + ".wav"), SleepMusic.track(name.toLowerCase().replace(' ', '-') + ".wav"), null);
    }

    @Test
    public void trackPlaysPausesAndResumes() throws Exception {
        PlayMusicActivity activity = open(101, "Rain 1");
        assertEquals(SleepMusic.track("rain-1.wav"), MusicPlayer.getInstance().getCurrentMusicUrl());
        MainLooper.await(() -> "Rain 1".contentEquals(activity.binding.tvMusicName.getText()));

        activity.binding.ivPlayPause.performClick();
        assertFalse(MusicPlayer.getInstance().isPlaying());
        // The first click pauses rather than stops: isPlaying turns false while isPaused turns
        // true.
        assertTrue(MusicPlayer.getInstance().isPaused());

        activity.binding.ivPlayPause.performClick();
        // The second click resumes the same track rather than loading another.
        MainLooper.await(() -> MusicPlayer.getInstance().isPlaying());
        assertEquals(SleepMusic.track("rain-1.wav"), MusicPlayer.getInstance().getCurrentMusicUrl());
    }

    @Test
    public void trackIsDownloadedOnceThenPlayedFromTheLocalCopy() throws Exception {
        open(102, "Rain 2");
        // The download finishes off the main thread; a non-empty local URL for id 102 means it has
        // been recorded.
        MainLooper.await(() -> !UrlDBManager.getInstance().getLocalUrlById(RuntimeEnvironment.getApplication(), "102").isEmpty());
        String local = UrlDBManager.getInstance().getLocalUrlById(RuntimeEnvironment.getApplication(), "102");
        // More than 8000 bytes shows that a real file was written, not an empty one.
        assertTrue(new java.io.File(local).length() > 8000);
        player.pause().stop().destroy();

        // Offline: the local copy needs no network.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        open(102, "Rain 2");
        MainLooper.await(() -> local.equals(MusicPlayer.getInstance().getCurrentMusicUrl()));
        // Exactly one backend entry for rain-2.wav: the first open downloaded it, and the offline
        // second open played the local file without a new request.
        assertEquals(1, backend.media.stream().filter(p -> p.endsWith("rain-2.wav")).count());
    }

    @Test
    public void favouriteTogglesAndTheFavouritesDialogPlaysOne() throws Exception {
        // Stored before opening so that, once 103 has been added and removed again, the favourites
        // list holds only Rain 5.
        favourite(105, "Rain 5");
        PlayMusicActivity activity = open(103, "Rain 3");
        shadowOf(Looper.getMainLooper()).idle();
        activity.binding.ivPlayPause.performClick(); // paused, then another track is picked
        activity.binding.ivFavorite.performClick();
        assertTrue(FavoriteDBManager.getInstance().isMusicCollectedByID(activity, "103"));
        // Adding shows the add-to-favourite toast; the second click removes the entry again.
        assertEquals(activity.getString(R.string.sleep_player_toast_add_to_favorite), ShadowToast.getTextOfLatestToast());
        activity.binding.ivFavorite.performClick();
        assertFalse(FavoriteDBManager.getInstance().isMusicCollectedByID(activity, "103"));

        activity.binding.ivPlaylist.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup list = dialog.findViewById(R.id.favorite_list);
        assertEquals(1, list.getChildCount());
        list.getChildAt(0).performClick();
        // Tapping the only row plays rain-5.wav, updates the title and sets the play button to the
        // pause icon.
        MainLooper.await(() -> SleepMusic.track("rain-5.wav").equals(MusicPlayer.getInstance().getCurrentMusicUrl()));
        MainLooper.await(() -> "Rain 5".contentEquals(activity.binding.tvMusicName.getText()));
        assertEquals(R.drawable.ic_pause, shadowOf(activity.binding.ivPlayPause.getBackground()).getCreatedFromResId());
        MainLooper.await(() -> MusicPlayer.getInstance().isPlaying());
        activity.binding.ivPlayPause.performClick();
        assertFalse(MusicPlayer.getInstance().isPlaying());
    }

    @Test
    public void sleepTimerPausesPlaybackWhenItEnds() throws Exception {
        PlayMusicActivity activity = open(104, "Rain 4");
        activity.binding.ivSetTimer.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.define_time_custom).performClick();
        Dialog pick = ShadowDialog.getLatestDialog();
        ((NumberPicker) pick.findViewById(R.id.time_pick_minute)).setValue(1);
        pick.findViewById(R.id.time_pick_confirm).performClick();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(MusicPlayer.getInstance().isPlaying());
        // 30 s into the 60 s timer, about 30 s remain, so the shown time starts with 00:00:3.
        assertTrue(activity.binding.tvCountdown.getText().toString().startsWith("00:00:3"));
        // 32 s more makes 62 s, past the 60 s end, so playback is paused and the timer button
        // shows again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(32));
        assertFalse(MusicPlayer.getInstance().isPlaying());
        assertEquals(View.VISIBLE, activity.binding.ivSetTimer.getVisibility());
    }

    @Test
    public void playModePicksTheNextFavourite() throws Exception {
        favourite(101, "Rain 1");
        favourite(102, "Rain 2");
        PlayMusicActivity activity = open(101, "Rain 1");
        // Fires the player's completion listener as if Rain 1 had ended; the next favourite, Rain
        // 2, then plays.
        SleepMusic.finishTrack();
        MainLooper.await(() -> SleepMusic.track("rain-2.wav").equals(MusicPlayer.getInstance().getCurrentMusicUrl()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Rain 2", activity.binding.tvMusicName.getText().toString());

        activity.binding.ivPlaylist.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.favorite_play_mode).performClick();
        ShadowDialog.getLatestDialog().dismiss();
        // One tap on the mode button in the favourites dialog gives MODE_SINGLE.
        assertEquals(MusicPlaylist.MODE_SINGLE, MusicPlaylist.getMusicPlayOrderMode());
        SleepMusic.finishTrack();
        // In single mode the finished track repeats: the title stays Rain 2, the index stays 1,
        // and rain-2.wav plays again.
        assertEquals("Rain 2", activity.binding.tvMusicName.getText().toString());
        assertEquals(1, MusicPlaylist.getCurrentMusicIndex());
        MainLooper.await(() -> MusicPlayer.getInstance().isPlaying());
        assertEquals(SleepMusic.track("rain-2.wav"), MusicPlayer.getInstance().getCurrentMusicUrl());
    }
}
