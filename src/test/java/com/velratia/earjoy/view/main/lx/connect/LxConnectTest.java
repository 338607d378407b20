/*
 * Robolectric tests of the LX connect screen's two endings. In the first, a bond to the known
 * earbuds connects, stores the address and closes the screen. In the second, a selected device
 * cannot be reached, so the attempt fails and the screen closes. Both tests move time with idleFor
 * on the main looper, so every delay asserted is looper time, and each controller is destroyed in
 * tearDown.
 */
package com.velratia.earjoy.view.main.lx.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.velratia.earjoy.utils.SPUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import unnamed.CustomDevice;
import unnamed.CustomDeviceInfo;
import unnamed.DeviceRepository;
import unnamed.DisconnectRequest;

@RunWith(RobolectricTestRunner.class)
public class LxConnectTest {
    private static final String BUDS = "3C:4E:56:A1:B2:C3";
    private ActivityController<LxConnectActivity> controller;

    @After
    public void tearDown() {
        controller.destroy();
    }

    /**
     * Advances the main looper's clock by ms, running every task that falls due within that span.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** As the device manager reconnects a stored record: disconnect, open the screen, bond. */
    @Test
    public void bondConnectsStoresTheAddressAndCloses() {
        DeviceRepository earbuds = DeviceRepository.getInstance();
        // Disconnects first so the bond below starts from free earbuds, which is also how the
        // device manager's reconnect begins.
        earbuds.sendRequest(new DisconnectRequest(), null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LxConnectActivity.class).putExtra("connect_address", BUDS);
        // Only built here, not yet created; the bond is requested before setup, so it is already
        // under way when the screen starts.
        controller = Robolectric.buildActivity(LxConnectActivity.class, intent);
        earbuds.bondDevice(new CustomDevice(BUDS, 4660, 6));
        LxConnectActivity screen = controller.setup().get();
        // Right after setup the text is still Connecting…, because nothing has advanced the clock
        // yet.
        assertEquals("Connecting…", screen.binding.tvConnectState.getText().toString());

        // By 500 ms of looper time the connection is made and the address is stored, but the
        // screen has not started closing.
        idleFor(500);
        assertEquals("Connected", screen.binding.tvConnectState.getText().toString());
        assertEquals(BUDS, SPUtils.getInstance().getString("KEY_MAC_ADDRESS"));
        assertFalse(screen.isFinishing());
        idleFor(100);
        // Another 100 ms brings connectStatus to 2 and finishes the screen, so closing lags the
        // connected text by no more than this step.
        assertEquals(Integer.valueOf(2), screen.deviceViewModel.connectStatus.getValue());
        assertTrue(screen.isFinishing());
        assertEquals(BUDS, screen.deviceViewModel.getActiveDeviceAddress());
    }

    @Test
    public void selectedDeviceOutOfReachFailsAndCloses() {
        // There is no connect_address extra here: the target comes from
        // scanViewModel.selectedDevice, and setting it shows the device name and starts connecting
        // at once.
        controller = Robolectric.buildActivity(LxConnectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LxConnectActivity.class)).setup();
        LxConnectActivity screen = controller.get();
        screen.scanViewModel.selectedDevice.setValue(new CustomDeviceInfo("11:22:33:44:55:66", "Other buds", 1, 2));
        assertEquals("Current device: Other buds", screen.binding.tvCurDevice.getText().toString());
        assertEquals("Connecting…", screen.binding.tvConnectState.getText().toString());

        idleFor(500);
        assertEquals("Connection failed", screen.binding.tvConnectState.getText().toString());
        assertTrue(screen.isFinishing());
        // Nothing is stored on failure, so the MAC preference reads as the empty string.
        assertEquals("", SPUtils.getInstance().getString("KEY_MAC_ADDRESS"));
    }
}
