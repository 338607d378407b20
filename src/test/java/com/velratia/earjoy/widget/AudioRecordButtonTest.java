package com.velratia.earjoy.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.velratia.earjoy.R;
import com.velratia.earjoy.widget.dialog.AudioRecordDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AudioRecordButtonTest {
    private final ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
    private final AudioRecordButton button = new AudioRecordButton(host.get());

    private void touch(int action) {
        button.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A long press held for holdMillis; returns the text its dialog shows at release. */
    private String press(long holdMillis) throws InterruptedException {
        touch(MotionEvent.ACTION_DOWN);
        button.performLongClick();
        Thread.sleep(holdMillis);
        touch(MotionEvent.ACTION_UP);
        return ((AudioRecordDialog) ShadowDialog.getLatestDialog()).getVoiceText();
    }

    @Test
    public void eachPressIsTimedFromItsStartAndTheTooShortDialogCloses() throws Exception {
        host.get().setContentView(button);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(1600);
        String tooShort = host.get().getString(R.string.str_recorder_short);
        assertEquals(tooShort, press(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        assertEquals(host.get().getString(R.string.str_recorder_dialog_tip), press(2000));
        host.destroy();
    }

    @Test
    public void noTimingThreadOutlivesTheScreen() throws Exception {
        host.get().setContentView(button);
        shadowOf(Looper.getMainLooper()).idle();
        touch(MotionEvent.ACTION_DOWN);
        host.pause().stop().destroy();
        Thread.sleep(300);
        assertFalse(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> Arrays.stream(t.getStackTrace())
                .anyMatch(e -> e.getClassName().startsWith(AudioRecordButton.class.getName() + "$"))));
    }
}
