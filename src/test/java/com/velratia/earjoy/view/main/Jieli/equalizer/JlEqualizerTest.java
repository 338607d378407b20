/*
 * Robolectric tests for the Jieli EQ screens, run against earbuds that are connected in @Before.
 * Each test opens DeviceEqualizerActivity or EqualizerActivity with the device's EDR address,
 * works the preset list, band seek bars, reset button or rotary knobs, and checks both the widgets
 * and the mode, presets, bass and treble fields from earbuds.getEarbuds(). The item and touch
 * helpers lay out lists and send raw touch sequences. Every test must open a screen, because
 * tearDown destroys screen without a null check.
 */
package com.velratia.earjoy.view.main.Jieli.equalizer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.velratia.earjoy.Earbuds;
import com.velratia.earjoy.database.device.DeviceInfo;
import com.velratia.earjoy.database.device.DeviceInfoDatabase;
import com.velratia.earjoy.widget.VolumeRotatingView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import unnamed.DeviceConnectionManager;
import unnamed.HexUtils;

@RunWith(RobolectricTestRunner.class)
public class JlEqualizerTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private DeviceConnectionManager earbuds;
    private ActivityController<?> screen;

    @Before
    public void connect() {
        earbuds = Earbuds.fresh();
        Earbuds.connect();
    }

    @After
    public void tearDown() {
        screen.destroy();
    }

    private <T extends android.app.Activity> T open(Class<T> activity) {
        // The EDR address goes under key_search_device_addr, and Earbuds.settle runs after setup,
        // so the screen has loaded the device's state before a test reads it.
        Intent intent = new Intent(app, activity).putExtra("key_search_device_addr", earbuds.getEarbuds().edrAddress);
        screen = Robolectric.buildActivity(activity, intent).setup();
        Earbuds.settle();
        return activity.cast(screen.get());
    }

    private static View item(RecyclerView list, int position) {
        // The list is measured at exactly 1080 px wide with spec 0 (UNSPECIFIED) for height, then
        // laid out, so that view holders exist; a position that is not laid out returns null and
        // the itemView access throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Touches the view at x, y and lets go there. */
    private static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // DOWN, MOVE and UP all land on the same point with the same timestamps, so a SeekBar or
        // knob ends at x, y as if tapped there.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        }
        Earbuds.settle();
    }

    @Test
    public void deviceEqPresetIsSetAndReported() {
        DeviceEqualizerActivity eq = open(DeviceEqualizerActivity.class);
        assertEquals(View.GONE, eq.binding.customPanel.getVisibility());
        item(eq.binding.rvEqMode, 2).performClick();
        Earbuds.settle();

        // Clicking the third mode (position 2) sets eqMode 2 on the earbuds, selects it in the
        // adapter and shows the "mode :2 saved" toast.
        assertEquals(2, earbuds.getEarbuds().eqMode);
        assertEquals(2, eq.adapter.getSelectedMode());
        assertEquals("mode :2 saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void presetBandDragAndResetReachTheEarbuds() {
        EqualizerActivity eq = open(EqualizerActivity.class);
        item(eq.binding.rvPreset, 3).performClick();
        Earbuds.settle();
        assertEquals(3, earbuds.getEarbuds().eqMode);
        assertEquals(3, eq.presetAdapter.getSelectedMode());

        SeekBar band = item(eq.binding.rvBand, 0).findViewById(com.velratia.earjoy.R.id.band_seek);
        // A tap at 90% of the bar's width moves its progress, and the gain is read as progress
        // minus 12, so progress 12 means 0 and progress 20 would mean 8.
        touch(band, band.getWidth() * 0.9f, band.getHeight() / 2f);
        int gain = band.getProgress() - 12;
        assertNotEquals(0, gain);
        // Dragging a band switches the earbuds to mode 6 and writes the gain into band 0 of
        // eqPresets[6], and the reset button appears.
        assertEquals(6, earbuds.getEarbuds().eqMode);
        assertEquals(gain, earbuds.getEarbuds().eqPresets[6][0]);
        assertEquals(View.VISIBLE, eq.binding.tvReset.getVisibility());

        eq.binding.tvReset.performClick();
        Earbuds.settle();
        assertEquals(6, earbuds.getEarbuds().eqMode);
        // Reset keeps mode 6 but zeroes all ten bands of preset 6 and hides the button again.
        assertArrayEquals(new byte[10], earbuds.getEarbuds().eqPresets[6]);
        assertEquals(View.GONE, eq.binding.tvReset.getVisibility());
    }

    @Test
    public void projectEqEntryIsSentAsCustomGains() {
        String hex = "0302010000FF000102FE";
        // The last DeviceInfo argument is the project EQ hex string, which the screen offers as an
        // extra preset entry.
        DeviceInfoDatabase.getDatabase(app).deviceInfoDao().insertDeviceDB(
                new DeviceInfo(earbuds.getEarbuds().edrAddress, "EarJoy Buds", 2, 12, 3, "", hex));
        EqualizerActivity eq = open(EqualizerActivity.class);
        // Adapter position 7 holds mode 8; clicking it sends the decoded hex bytes as the mode-6
        // custom gains, not as a mode-8 preset.
        assertEquals(8, eq.presetAdapter.getItem(7).getMode());
        item(eq.binding.rvPreset, 7).performClick();
        Earbuds.settle();

        assertEquals(6, earbuds.getEarbuds().eqMode);
        assertArrayEquals(HexUtils.stringToByte(hex), earbuds.getEarbuds().eqPresets[6]);
    }

    @Test
    public void knobsSendTrebleAndBassAndFollowTheEarbuds() {
        EqualizerActivity eq = open(EqualizerActivity.class);
        // The knobs start from the earbuds' own treble 2 and bass -3.
        assertEquals(2, eq.binding.rotateHigh.getValue());
        assertEquals(-3, eq.binding.rotateBass.getValue());

        VolumeRotatingView bass = eq.binding.rotateBass;
        // The knob is laid out as 300 by 300 and touched at its right edge, halfway down; bass
        // becomes 8 while treble stays 2.
        bass.layout(0, 0, 300, 300);
        touch(bass, 300, 150);
        assertEquals(8, earbuds.getEarbuds().bass);
        assertEquals(2, earbuds.getEarbuds().high);

        // The change is made from the manager side with a null callback, and the knobs follow
        // after a settle.
        earbuds.setHighAndBassValue(earbuds.getUsingDevice(), 5, -12, null);
        Earbuds.settle();
        assertEquals(5, eq.binding.rotateHigh.getValue());
        assertEquals(-12, eq.binding.rotateBass.getValue());
    }
}
