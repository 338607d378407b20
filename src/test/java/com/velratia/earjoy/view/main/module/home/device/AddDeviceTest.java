/*
 * Robolectric tests of the add-device screen's hand-over. With both families' earbuds free, a scan
 * lists one row for each family. Tapping a row stores what the next step needs, starts that
 * family's connect screen and closes. For LX, the choice passes through a ScanViewModel selection
 * that the connect screen takes and clears. For JL, the choice travels in the intent itself.
 */
package com.velratia.earjoy.view.main.module.home.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.TextView;

import com.velratia.earjoy.Earbuds;
import com.velratia.earjoy.utils.SPUtils;
import com.velratia.earjoy.view.main.Jieli.connect.JlConnectActivity;
import com.velratia.earjoy.view.main.lx.connect.LxConnectActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.DeviceRepository;
import unnamed.DisconnectRequest;
import unnamed.ScanViewModel;

@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {
    private ActivityController<AddDeviceActivity> controller;
    private ActivityController<LxConnectActivity> connect;
    private AddDeviceActivity screen;

    /** Both families' earbuds free and advertising; the screen scans for them. */
    @Before
    public void setUp() {
        // Resets the earbuds, then disconnects the LX pair so it shows up in the scan alongside
        // the JL one; the size check makes every test start from exactly two rows.
        Earbuds.fresh();
        DeviceRepository.getInstance().sendRequest(new DisconnectRequest(), null);
        controller = Robolectric.buildActivity(AddDeviceActivity.class).setup();
        screen = controller.get();
        Earbuds.settle();
        assertEquals(2, screen.adapter.getData().size());
    }

    @After
    public void tearDown() {
        controller.destroy();
        // connect is built only by the LX test, so it may still be null here.
        if (connect != null) connect.destroy();
    }

    /** Taps the row of the family (1 JL, 2 LX), checks the name it shows; the screen hands over and closes. */
    private Intent tap(int manufacturers, String shownName) {
        // Taps every row of the given family; with one row per family, that is a single tap.
        for (int i = 0; i < screen.adapter.getData().size(); i++) {
            if (screen.adapter.getItem(i).getManufacturers() == manufacturers) {
                TextView row = (TextView) screen.binding.recyclerView.findViewHolderForAdapterPosition(i).itemView;
                assertEquals(shownName, row.getText().toString());
                row.performClick();
            }
        }
        // The screen must be finishing whether or not a row matched, so a family missing from the
        // list fails here.
        assertTrue(screen.isFinishing());
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void chosenLxEarbudsAreHandedToTheConnectScreenOnce() {
        Intent intent = tap(2, "LX Buds");
        assertEquals(LxConnectActivity.class.getName(), intent.getComponent().getClassName());
        // The project string is already stored at the tap, before any connect screen runs.
        assertEquals("4660-6", SPUtils.getInstance().getString("KEY_DEVICE_PROJECT"));
        connect = Robolectric.buildActivity(LxConnectActivity.class, intent).setup();
        // The connect screen takes the device name from the shared selection, since the intent
        // carries no address.
        assertEquals("Current device: LX Buds", connect.get().binding.tvCurDevice.getText().toString());
        Earbuds.settle();
        assertEquals("3C:4E:56:A1:B2:C3", connect.get().deviceViewModel.getActiveDeviceAddress());
        // A fresh ScanViewModel sees no selected device, so the selection was cleared once the
        // connect screen took it and cannot be handed over a second time.
        assertNull(new ScanViewModel().selectedDevice.getValue());
    }

    @Test
    public void chosenJlEarbudsOpenTheirConnectScreenWithTheScan() {
        Intent intent = tap(1, "10:20:30:40:50:61");
        assertEquals(JlConnectActivity.class.getName(), intent.getComponent().getClassName());
        // The row text and the parcelled device use the address ending in 61, while the BLE
        // address extra ends in 60, so the intent carries two distinct addresses.
        assertEquals("10:20:30:40:50:60", intent.getStringExtra("connect_ble_address"));
        assertEquals("10:20:30:40:50:61", intent.<BluetoothDevice>getParcelableExtra("connect_dev").getAddress());
    }
}
