/*
 * Robolectric test of the LX key-setting screen and its option picker working together. The keys
 * screen shows the earbuds' current key map, and tapping a row opens the picker. Each pick is sent
 * to the earbuds, and the answer appears both as a toast and on the keys screen. A pick the
 * earbuds refuse, or never answer, leaves the selection and the keys screen unchanged.
 */
package com.velratia.earjoy.view.main.lx.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import unnamed.DisconnectRequest;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class LxKeySettingTest {
    private ActivityController<LxKeySettingActivity> keysController;
    private ActivityController<LxDevSettingDetailsActivity> detailsController;

    @After
    public void tearDown() {
        // Both screens stay alive for the whole test; the picker, opened last, is destroyed first.
        detailsController.destroy();
        keysController.destroy();
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Clicks a picker row, then advances the looper clock by wait ms so the earbuds' answer, or
     * the lack of one, can arrive.
     */
    private void pick(LxDevSettingDetailsActivity details, int row, long wait) {
        details.binding.recyclerView.getChildAt(row).performClick();
        idleFor(wait);
    }

    @Test
    public void keysShowTheEarbudsMapAndThePickerChangesOne() {
        keysController = Robolectric.buildActivity(LxKeySettingActivity.class).setup();
        LxKeySettingActivity keys = keysController.get();
        assertEquals("Play/Pause", keys.binding.tvOnceClickLeftValue.getText().toString());
        assertEquals("Next track", keys.binding.tvDoubleClickLeftValue.getText().toString());
        assertEquals("Volume down", keys.binding.tvLongPressRightValue.getText().toString());

        keys.binding.clDoubleClickLeft.performClick();
        Intent picker = shadowOf(keys).getNextStartedActivity();
        // Built from the very intent the keys screen started, so it carries whatever extras select
        // the double-click-left key.
        detailsController = Robolectric.buildActivity(LxDevSettingDetailsActivity.class, picker).setup();
        LxDevSettingDetailsActivity details = detailsController.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, details.adapter.getItemCount());
        // Ten options, with the current one, Next track, at index 4.
        assertEquals(4, details.adapter.getSelectPos());

        pick(details, 3, 100);
        assertEquals("Setting saved", ShadowToast.getTextOfLatestToast());
        assertEquals(3, details.adapter.getSelectPos());
        // The keys screen, still alive behind the picker, updates only the key that was picked;
        // the single-click value stays as it was.
        assertEquals("Previous track", keys.binding.tvDoubleClickLeftValue.getText().toString());
        assertEquals("Play/Pause", keys.binding.tvOnceClickLeftValue.getText().toString());

        // The earbuds offer no noise control: refused, nothing moves.
        pick(details, 9, 100);
        assertEquals("Setting failed", ShadowToast.getTextOfLatestToast());
        assertEquals(3, details.adapter.getSelectPos());
        assertEquals("Previous track", keys.binding.tvDoubleClickLeftValue.getText().toString());

        // Disconnected earbuds do not answer.
        details.viewModel.sendRequest(new DisconnectRequest(), null);
        // At 2900 ms the pick has already failed; the timeout toast follows within the next 100 ms
        // and replaces it as the latest toast.
        pick(details, 5, 2900);
        assertEquals("Setting failed", ShadowToast.getTextOfLatestToast());
        idleFor(100);
        assertEquals("Request timed out", ShadowToast.getTextOfLatestToast());
        assertEquals(3, details.adapter.getSelectPos());
    }
}
