/*
 * Robolectric tests that drive the Jieli connect flow end to end. A BLE scan result becomes the
 * launch intent of JlConnectActivity, or a stored DeviceInfo record becomes the launch intent of
 * ConnectActivity. Each test then checks the status text, whether the screen finishes, the
 * DeviceInfoDao row and the SPUtils project and address keys. Every test gets a new
 * DeviceConnectionManager from Earbuds.fresh and a started BackendStandIn, and changes
 * reachability through the object returned by earbuds.getEarbuds(). Each test must assign screen,
 * because tearDown destroys it without a null check before stopping the backend.
 */
package com.velratia.earjoy.view.main.Jieli.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.velratia.earjoy.Earbuds;
import com.velratia.earjoy.MainLooper;
import com.velratia.earjoy.R;
import com.velratia.earjoy.bean.device.HistoryDevice;
import com.velratia.earjoy.database.device.DeviceInfo;
import com.velratia.earjoy.database.device.DeviceInfoDao;
import com.velratia.earjoy.database.device.DeviceInfoDatabase;
import com.velratia.earjoy.stub.BackendStandIn;
import com.velratia.earjoy.utils.SPUtils;
import com.velratia.earjoy.utils.bluetooth.BluetoothEventListener;
import com.velratia.earjoy.utils.bluetooth.BluetoothHelper;
import com.velratia.earjoy.view.main.module.home.manage.ConnectActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import unnamed.BleFilterUtil;
import unnamed.BleScanInfo;
import unnamed.BleScanOption;
import unnamed.DeviceConnectionManager;

@RunWith(RobolectricTestRunner.class)
public class JlConnectTest {
    /**
     * Robolectric application context, used for intents, string lookups and the device database.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Replaced in every setUp; its getEarbuds() object carries the edrAddress and reachable fields
     * that the tests read and flip.
     */
    private DeviceConnectionManager earbuds;
    private BackendStandIn backend;
    /**
     * Set either by connectScanned or directly by a test, and destroyed in tearDown.
     */
    private ActivityController<?> screen;
    private DeviceInfoDao store;

    @Before
    public void setUp() throws Exception {
        earbuds = Earbuds.fresh();
        backend = BackendStandIn.start();
        // The same DAO the activities write to, so the tests can check the stored rows and can
        // seed a record before a reconnect.
        store = DeviceInfoDatabase.getDatabase(app).deviceInfoDao();
    }

    @After
    public void tearDown() throws Exception {
        // The screen is destroyed first, so the activity stops while the backend it talks to is
        // still running.
        screen.destroy();
        backend.stop();
    }

    /** Scans as the no-device page does and opens the connect screen with what it found. */
    private JlConnectActivity connectScanned() {
        // A one-element array lets the anonymous listener hand its result back out; if no
        // discovery callback runs before the activity is built, intent[0] stays null.
        Intent[] intent = new Intent[1];
        BluetoothHelper.getInstance().addBluetoothEventListener(new BluetoothEventListener() {
            @Override
            public void onBtDiscovery(BluetoothDevice device, BleScanInfo info) {
                // The raw advertisement is filtered with the default scan option and strategy 1,
                // and the filter result supplies the EDR address used as the third extra.
                BleScanInfo message = BleFilterUtil.isFilterBleDevice(BleScanOption.createDefaultOption().setBleScanStrategy(1), info.getRawData());
                // getEdrAddr is called on the filter result, so a device the filter rejects would
                // throw inside the callback instead of producing an intent.
                intent[0] = new Intent(app, JlConnectActivity.class).putExtra("connect_dev", device)
                        .putExtra("connect_ble_msg", message).putExtra("connect_ble_address", message.getEdrAddr());
            }
        });
        // The scan is given a 10000 ms limit; the activity is built only after the following
        // settle, so intent[0] has been filled by then.
        BluetoothHelper.getInstance().getBluetoothOp().startBLEScan(10000L);
        Earbuds.settle();
        screen = Robolectric.buildActivity(JlConnectActivity.class, intent[0]).setup();
        return (JlConnectActivity) screen.get();
    }

    @Test
    public void scannedEarbudsConnectAndAreStoredWithTheirProject() throws Exception {
        JlConnectActivity connect = connectScanned();
        // Right after setup the status still reads connecting, and the outcome appears only after
        // the next settle.
        assertEquals(app.getString(R.string.dev_connecting), connect.binding.tvConnectStatus.getText().toString());
        Earbuds.settle();

        // A successful connect both shows the success text and finishes the activity.
        assertTrue(connect.isFinishing());
        assertEquals(app.getString(R.string.dev_connect_success), connect.binding.tvConnectStatus.getText().toString());
        String edr = earbuds.getEarbuds().edrAddress;
        assertTrue(earbuds.isDeviceConnected());
        DeviceInfo stored = store.getDeviceByAddress(edr);
        // The record holds type 2, pid 12 and uid 3, and the project key joins pid and uid with a
        // dash, giving "12-3".
        assertEquals(2, stored.getType());
        assertEquals(12, stored.getPid());
        assertEquals(3, stored.getUid());
        assertEquals("12-3", SPUtils.getInstance().getString("KEY_DEVICE_PROJECT"));
        assertEquals(edr, SPUtils.getInstance().getString("KEY_MAC_ADDRESS"));
        // The EQ string can be filled after the connect result, so the test waits until it is
        // non-empty before comparing it.
        MainLooper.await(() -> !store.getDeviceEQ(edr).isEmpty());
        assertEquals("0302010000FF000102FE", store.getDeviceEQ(edr));
        assertTrue(store.getDeviceImg(edr).endsWith("/images/buds.png"));
    }

    @Test
    public void unreachableEarbudsFailAndNothingIsStored() {
        JlConnectActivity connect = connectScanned();
        // Reachability is cleared after the activity has begun connecting, so the attempt and the
        // settles after it meet a device that never answers.
        earbuds.getEarbuds().reachable = false;
        Earbuds.settle();
        Earbuds.settle();

        assertEquals(app.getString(R.string.dev_connect_fail), connect.binding.tvConnectStatus.getText().toString());
        assertTrue(connect.isFinishing());
        assertFalse(earbuds.isDeviceConnected());
        assertNull(store.getDeviceByAddress(earbuds.getEarbuds().edrAddress));
        // A failed connect leaves no row and leaves the project key as an empty string.
        assertEquals("", SPUtils.getInstance().getString("KEY_DEVICE_PROJECT"));
    }

    @Test
    public void earbudsComingIntoReachDuringTheRetriesConnect() {
        JlConnectActivity connect = connectScanned();
        earbuds.getEarbuds().reachable = false;
        // 700 ms of main-looper time pass while the device is unreachable; it then becomes
        // reachable, and a later attempt in the same session succeeds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        earbuds.getEarbuds().reachable = true;
        Earbuds.settle();

        assertEquals(app.getString(R.string.dev_connect_success), connect.binding.tvConnectStatus.getText().toString());
        assertTrue(earbuds.isDeviceConnected());
        assertEquals(12, store.getDeviceByAddress(earbuds.getEarbuds().edrAddress).getPid());
    }

    @Test
    public void storedEarbudsReconnectFromTheirRecord() {
        String edr = earbuds.getEarbuds().edrAddress;
        // Seeds a record with the same type, pid and uid that a scanned connect stores, with an
        // empty image and empty EQ, and wraps it in HistoryDevice for ConnectActivity.
        store.insertDeviceDB(new DeviceInfo(edr, "EarJoy Buds", 2, 12, 3, "", ""));
        Intent intent = new Intent(app, ConnectActivity.class).putExtra("connect_dev", new HistoryDevice(store.getDeviceByAddress(edr)));
        screen = Robolectric.buildActivity(ConnectActivity.class, intent).setup();
        ConnectActivity connect = (ConnectActivity) screen.get();
        // The device name is formatted into cur_dev_msg as soon as the screen is set up, before
        // any connect result.
        assertEquals(app.getString(R.string.cur_dev_msg, "EarJoy Buds"), connect.binding.deviceNameText.getText().toString());
        Earbuds.settle();

        assertTrue(earbuds.isDeviceConnected());
        assertEquals(app.getString(R.string.dev_connect_success), connect.binding.statusText.getText().toString());
        assertEquals("12-3", SPUtils.getInstance().getString("KEY_DEVICE_PROJECT"));
        assertEquals(edr, SPUtils.getInstance().getString("KEY_MAC_ADDRESS"));
        assertTrue(connect.isFinishing());
    }
}
