package com.velratia.earjoy.view.main.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.velratia.earjoy.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

@RunWith(RobolectricTestRunner.class)
public class ToolsPageTest {
    private ActivityController<AppCompatActivity> host;

    @After
    public void tearDown() {
        host.pause().stop().destroy();
    }

    @Test
    public void playsTheChosenClipWithCountdownAndProgressAndSwitchingTabsStopsIt() throws Exception {
        AudioFileFormat clip = AudioSystem.getAudioFileFormat(new File("src/main/res/raw/cleanning.wav"));
        int millis = (int) (clip.getFrameLength() * 1000L / (long) clip.getFormat().getFrameRate());
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(millis, 0)); // the clip's own length
        host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        ToolsFragment page = ToolsFragment.newInstance();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        float[] progress = {-1};
        page.binding.progressView.setProgressChangeListener(p -> progress[0] = p);

        page.binding.btnStart.performClick();
        MediaPlayer cleaning = page.mediaPlayer;
        assertEquals(R.raw.cleanning, shadowOf(cleaning).getSourceResId());
        assertTrue(cleaning.isPlaying());
        assertEquals(host.get().getString(R.string.text_player_pause), page.binding.btnStart.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // The countdown and the progress show the same tick's seconds played.
        int played = 60 - Integer.parseInt(page.binding.tvTime.getText().toString().substring(3));
        assertTrue(played >= 20 && played <= 30);
        assertEquals(played * 100 / 60, progress[0], 0f);

        page.binding.tabLayout.getTabAt(1).select();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(cleaning).getState()); // released
        assertEquals(R.raw.drainage, shadowOf(page.mediaPlayer).getSourceResId());
        assertFalse(page.mediaPlayer.isPlaying());
        assertEquals(host.get().getString(R.string.tools_drainage_tip2), page.binding.tvTip.getText().toString());
        assertEquals(host.get().getString(R.string.text_start), page.binding.btnStart.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("01:00", page.binding.tvTime.getText().toString());
        assertEquals(0f, progress[0], 0f);
    }
}
