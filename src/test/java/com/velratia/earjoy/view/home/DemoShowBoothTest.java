/*
 * Drives the buttons of DemoShowBoothActivity against the simulated earbuds and checks what its
 * text views show. Each step fills an input field, clicks its button and lets Earbuds.settle run
 * the main looper for two seconds. That gives the earbuds time to answer before the texts are
 * read. The last part shows what an input of a lone minus sign does. The EQ field sends nothing
 * new, while the left-key field still sends a command. The activity is destroyed after each test.
 */
package com.velratia.earjoy.view.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velratia.earjoy.Earbuds;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.DeviceRepository;

@RunWith(RobolectricTestRunner.class)
public class DemoShowBoothTest {
    private ActivityController<DemoShowBoothActivity> controller;

    @After
    public void tearDown() {
        controller.destroy();
    }

    /** With the LX earbuds connected: each button's frame is answered and the answer shown. */
    @Test
    public void readsBatteryAndEqSetsEqAncAndAKeyAndShowsTheAnswers() {
        controller = Robolectric.buildActivity(DemoShowBoothActivity.class).setup();
        DemoShowBoothActivity bench = controller.get();

        // Both buttons are clicked before one settle, so both answers arrive in the same looper
        // run.
        bench.binding.btnBattery.performClick();
        bench.binding.btnQueryEqSupport.performClick();
        Earbuds.settle();
        // The battery text starts with three percentages followed by a hex string.
        assertTrue(bench.binding.tvBatteryStatus.getText().toString().startsWith("85%70%60%888801000355463C"));
        assertTrue(bench.binding.tvEqState.getText().toString().endsWith("888802000B0000000000000000000000"));

        // Each field is set before its button's click, so the click reads that value.
        bench.binding.etEqModel.setText("3");
        bench.binding.btnSetEqModel.performClick();
        bench.binding.etEqModel2.setText("1");
        bench.binding.btnSetEqModel2.performClick();
        bench.binding.etLeftKey.setText("4");
        bench.binding.btnSetLeftEarKey.performClick();
        Earbuds.settle();
        assertEquals("发送命令为 ：03888802010B0300000000000000000000", bench.binding.tvEqState.getText().toString());
        // The second EQ-model button reports its sent command in tvAnc, not in tvEqState.
        assertEquals("发送命令为 ：01888804010101", bench.binding.tvAnc.getText().toString());
        assertTrue(bench.binding.tvKeyState.getText().toString().endsWith("接收keySetting 值：88880801020004"));
        // Setting the left key to 4 shows up at index 1 of the repository's key settings once the
        // earbuds answer.
        assertEquals(Integer.valueOf(4), DeviceRepository.getInstance().getKeySettings().getValue().get(1));

        // A lone sign is no number: taken as an empty field.
        bench.binding.etEqModel.setText("-");
        bench.binding.btnSetEqModel.performClick();
        bench.binding.etLeftKey.setText("-");
        bench.binding.btnSetLeftEarKey.performClick();
        Earbuds.settle();
        // The EQ text still shows the earlier command, so nothing new was sent for the lone sign.
        assertEquals("发送命令为 ：03888802010B0300000000000000000000", bench.binding.tvEqState.getText().toString());
        // The left-key button still sends a command for the lone sign, and the text starts with
        // that command.
        assertTrue(bench.binding.tvKeyState.getText().toString().startsWith("发送命令为 ：888808010200FF"));
    }
}
