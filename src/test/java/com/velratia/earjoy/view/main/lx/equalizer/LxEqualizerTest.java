/*
 * Robolectric test of the LX equalizer screen that walks one sequence: choosing a preset, dragging
 * one band into a custom curve, then resetting. After each step it checks the gains the view model
 * records as sent to the earbuds. The screen lists 9 presets and 10 band bars. The custom curve is
 * kept both in the stored settings and as the last preset item, and the reset button shows only
 * while a custom curve is in use.
 */
package com.velratia.earjoy.view.main.lx.equalizer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.EqPresets;
import unnamed.EqSetting;

@RunWith(RobolectricTestRunner.class)
public class LxEqualizerTest {
    private ActivityController<LxEqualizerActivity> controller;

    @After
    public void tearDown() {
        controller.destroy();
    }

    /**
     * Idles the main looper first so gains posted by the last action are applied, then reads the
     * ten gains of the device-side setting.
     */
    private byte[] deviceGains(LxEqualizerActivity eq) {
        shadowOf(Looper.getMainLooper()).idle();
        return eq.equalizerViewModel.getDeviceEqSetting().getValue().getGains();
    }

    @Test
    public void presetCustomDragAndResetReachTheEarbuds() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LxEqualizerActivity.class)
                .putExtra("lx_key_search_device_addr", "3C:4E:56:A1:B2:C3");
        controller = Robolectric.buildActivity(LxEqualizerActivity.class, intent).setup();
        LxEqualizerActivity eq = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(9, eq.binding.rvEqPresets.getAdapter().getItemCount());
        assertEquals(10, eq.binding.rvEqSeekBars.getAdapter().getItemCount());
        assertEquals(View.GONE, eq.binding.knobs.getVisibility());

        // Choosing the preset at row 1 sends ROCK_GAINS unchanged and keeps the reset button
        // hidden.
        eq.binding.rvEqPresets.getChildAt(1).performClick();
        assertArrayEquals(EqPresets.ROCK_GAINS, deviceGains(eq));
        assertEquals(View.GONE, eq.binding.btnReset.getVisibility());

        SeekBar bar = eq.binding.rvEqSeekBars.getChildAt(0).findViewById(com.velratia.earjoy.R.id.sb_gain);
        // Called with fromUser true, as a real drag would be; progress 20 on band 0 gives a gain
        // of 8, and the other nine bands keep their rock values.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 20, true);
        byte[] custom = EqPresets.ROCK_GAINS.clone();
        custom[0] = 8;
        assertArrayEquals(custom, deviceGains(eq));
        EqSetting stored = eq.equalizerViewModel.getEqSettings().get(0);
        assertEquals("Custom", stored.getName());
        assertArrayEquals(custom, stored.getGains());
        // Index 8 is the last of the 9 preset items, and it mirrors the custom gains just stored.
        assertArrayEquals(custom, ((EqSetting) eq.eqPresets.get(8)).getGains());
        assertEquals(View.VISIBLE, eq.binding.btnReset.getVisibility());

        // Reset sets all ten bands to zero, both on the earbuds and in the stored custom setting,
        // and hides the reset button again.
        eq.binding.btnReset.performClick();
        assertArrayEquals(new byte[10], deviceGains(eq));
        assertArrayEquals(new byte[10], eq.equalizerViewModel.getEqSettings().get(0).getGains());
        assertEquals(View.GONE, eq.binding.btnReset.getVisibility());
    }
}
