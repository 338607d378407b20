/*
 * Robolectric tests of the device manager screen, which lists stored device records with a state
 * for each row. A long press acts on a row after confirmation, and a row can be reconnected
 * through its family's connect screen. The same long-press action deletes an idle record, but for
 * connected earbuds it disconnects them and keeps the record. Each setUp resets the earbuds, turns
 * on Bluetooth and the GPS provider, and stores one JL and one LX record before the screen opens.
 */
package com.velratia.earjoy.view.main.module.home.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.velratia.earjoy.Earbuds;
import com.velratia.earjoy.R;
import com.velratia.earjoy.bean.device.HistoryDevice;
import com.velratia.earjoy.database.device.DeviceInfo;
import com.velratia.earjoy.database.device.DeviceInfoDao;
import com.velratia.earjoy.database.device.DeviceInfoDatabase;
import com.velratia.earjoy.view.main.lx.connect.LxConnectActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import unnamed.DeviceRepository;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {
    /**
     * JL is the address the JL record is stored under; LX is the address of the connected LX
     * earbuds.
     */
    private static final String JL = "10:20:30:40:50:60", LX = "3C:4E:56:A1:B2:C3";
    private final Context app = RuntimeEnvironment.getApplication();
    private ActivityController<DeviceManagerActivity> controller;
    private DeviceManagerActivity screen;
    private DeviceInfoDao store;

    /** A JL record (idle) and an LX record (its earbuds connected), as the connect screens store them. */
    @Before
    public void setUp() {
        Earbuds.fresh();
        // Bluetooth and the GPS provider are switched on before the screen is built, so it starts
        // with both available.
        BluetoothAdapter.getDefaultAdapter().enable();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        store = DeviceInfoDatabase.getDatabase(app).deviceInfoDao();
        store.insertDeviceDB(new DeviceInfo(JL, "EarJoy Buds", 2, 12, 3, "", ""));
        store.insertDeviceDB(new DeviceInfo(LX, "LX Buds", 6, 4660, 6, "", ""));
        controller = Robolectric.buildActivity(DeviceManagerActivity.class).setup();
        screen = controller.get();
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    /**
     * Returns the adapter position of the record with this address, or -1 when no row has it;
     * positions can shift when the list is rebuilt, so callers look them up each time.
     */
    private int row(String address) {
        for (int i = 0; i < screen.adapter.getData().size(); i++) {
            if (screen.adapter.getItem(i).getDevice().getDeviceAddress().equals(address)) return i;
        }
        return -1;
    }

    private void longPressAndConfirm(String address) {
        // The long press opens a confirmation dialog; its confirm button carries out the action,
        // and Earbuds.settle runs before any result is read.
        screen.binding.recyclerView.findViewHolderForAdapterPosition(row(address)).itemView.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        Earbuds.settle();
    }

    @Test
    public void listsBothRecordsDeletesTheIdleAndDisconnectsTheConnected() {
        assertEquals(2, screen.adapter.getData().size());
        // Row states read 2 for the connected LX earbuds and 0 for the idle JL record.
        assertEquals(2, screen.adapter.getItem(row(LX)).getState());
        assertEquals(0, screen.adapter.getItem(row(JL)).getState());

        longPressAndConfirm(JL);
        assertNull(store.getDeviceByAddress(JL));
        assertEquals(-1, row(JL));
        // Deleting the JL record rebuilds the list, and the LX row must keep its connected state
        // through that rebuild.
        assertEquals(2, screen.adapter.getItem(row(LX)).getState()); // the rebuilt list keeps it connected

        longPressAndConfirm(LX);
        // Long-pressing the connected record disconnects instead of deleting: no active address
        // remains, the state drops to 0, and the record is still stored.
        assertNull(screen.deviceViewModel.getActiveDeviceAddress());
        assertEquals(0, screen.adapter.getItem(row(LX)).getState());
        assertNotNull(store.getDeviceByAddress(LX));
    }

    @Test
    public void reconnectsAnLxRecordThroughItsConnectScreen() {
        // Disconnects the LX earbuds first, so the reconnect starts from free earbuds.
        longPressAndConfirm(LX);
        screen.binding.recyclerView.findViewHolderForAdapterPosition(row(LX)).itemView
                .findViewById(R.id.tv_item_history_device_reconnect).performClick();
        // The manager starts LxConnectActivity with the address and closes. No connect screen is
        // created in this test, yet after settling the repository is bonded to LX with state 6, so
        // the manager's own tap requests the bond.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(LxConnectActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(LX, intent.getStringExtra("connect_address"));
        assertTrue(screen.isFinishing());
        Earbuds.settle();
        assertEquals(LX, DeviceRepository.getInstance().getBondAddress());
        assertEquals(Integer.valueOf(6), DeviceRepository.getInstance().getConnectionState().getValue());
    }

    @Test
    public void reconnectsAJlRecordThroughConnectActivity() {
        screen.binding.recyclerView.findViewHolderForAdapterPosition(row(JL)).itemView
                .findViewById(R.id.tv_item_history_device_reconnect).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(ConnectActivity.class.getName(), intent.getComponent().getClassName());
        // The JL record travels whole, as a serializable HistoryDevice under connect_dev, rather
        // than as an address string.
        assertEquals(JL, ((HistoryDevice) intent.getSerializableExtra("connect_dev")).getDevice().getDeviceAddress());
        assertTrue(screen.isFinishing());
    }
}
