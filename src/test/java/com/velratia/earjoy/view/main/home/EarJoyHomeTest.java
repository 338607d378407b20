package com.velratia.earjoy.view.main.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.velratia.earjoy.Earbuds;
import com.velratia.earjoy.MainLooper;
import com.velratia.earjoy.R;
import com.velratia.earjoy.database.device.DeviceInfo;
import com.velratia.earjoy.database.device.DeviceInfoDatabase;
import com.velratia.earjoy.net.base.BaseCacheUtils;
import com.velratia.earjoy.stub.BackendStandIn;
import com.velratia.earjoy.utils.SPUtils;
import com.velratia.earjoy.view.main.Jieli.JLHomeFragment;
import com.velratia.earjoy.view.main.Jieli.connect.JlConnectActivity;
import com.velratia.earjoy.view.main.lx.LxHomeFragment;
import com.velratia.earjoy.view.main.module.home.device.AddDeviceActivity;
import com.velratia.earjoy.view.main.module.home.manage.DeviceManagerActivity;
import com.velratia.earjoy.widget.dialog.InterstitialAdFullDialog;
import com.velratia.earjoy.widget.dialog.WaitingFragmentDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import unnamed.DeviceConnectionManager;
import unnamed.DeviceRepository;
import unnamed.DisconnectRequest;

/** The home tab hosted as the main screen hosts it, with the simulated JL and LX earbuds. */
@RunWith(RobolectricTestRunner.class)
public class EarJoyHomeTest {
    /**
     * The Bluetooth address of the stored LX record, later expected as the active device's
     * address.
     */
    private static final String LX = "3C:4E:56:A1:B2:C3";
    private final Context app = RuntimeEnvironment.getApplication();
    private DeviceConnectionManager earbuds;
    private BackendStandIn backend;
    private ActivityController<AppCompatActivity> host;
    private EarJoyHomeFragment home;

    /** Nothing connected: the JL earbuds fresh and free, the LX ones dropped; Bluetooth and location on. */
    @Before
    public void setUp() throws Exception {
        earbuds = Earbuds.fresh();
        backend = BackendStandIn.start();
        DeviceRepository.getInstance().sendRequest(new DisconnectRequest(), null);
        BluetoothAdapter.getDefaultAdapter().enable();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
    }

    @After
    public void tearDown() throws Exception {
        // Every test assigns host, so it is set here.
        host.destroy();
        backend.stop();
    }

    private void showHome() {
        host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        home = EarJoyHomeFragment.newInstance();
        // commitNow attaches the fragment at once, and idling the main looper runs its posted
        // work, so page() sees the child page it placed.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the child fragment currently in the content container, or null when none is there.
     */
    private Fragment page() {
        return home.getChildFragmentManager().findFragmentById(R.id.fl_fragment_content);
    }

    private NoneDeviceFragment noneDevice() {
        assertTrue(page() instanceof NoneDeviceFragment);
        return (NoneDeviceFragment) page();
    }

    /**
     * Each call pops the next started activity, so calls must follow the order in which the
     * activities were started.
     */
    private String started() {
        return shadowOf(host.get()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void emptyPageAddsADeviceAndPopsFoundEarbudsWhoseConnectOpensTheirConnectScreen() {
        // The name the phone learns from the earbuds' advertisement.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(earbuds.getEarbuds().bleAddress)).setName("EarJoy Buds");
        showHome();
        NoneDeviceFragment none = noneDevice();
        assertEquals(View.VISIBLE, none.binding.emptyLayout.emptyPanel.getVisibility());
        assertEquals(View.GONE, none.binding.deviceManagerButton.getVisibility());
        none.binding.emptyLayout.addDeviceButton.performClick();
        assertEquals(AddDeviceActivity.class.getName(), started());

        // After the add-device screen starts, the found-earbuds dialog shows. Its JL right entry
        // starts the connect screen with the EDR address under "connect_ble_address" and the
        // device with the BLE address under "connect_dev".
        assertTrue(none.findEarbudsDialog.isShow());
        none.findEarbudsDialog.getView().findViewById(R.id.dialog_jl_right).performClick();
        Intent intent = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(JlConnectActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(earbuds.getEarbuds().edrAddress, intent.getStringExtra("connect_ble_address"));
        assertEquals(earbuds.getEarbuds().bleAddress, ((android.bluetooth.BluetoothDevice) intent.getParcelableExtra("connect_dev")).getAddress());
    }

    @Test
    public void storedJlEarbudsAreReconnectedAndTheSwitcherFollowsThem() {
        // A stored record under the earbuds' EDR address supplies the name that the connecting
        // text shows.
        DeviceInfoDatabase.getDatabase(app).deviceInfoDao().insertDeviceDB(new DeviceInfo(earbuds.getEarbuds().edrAddress, "EarJoy Buds", 2, 12, 3, "", ""));
        // With the retry flag set, the home starts reconnecting the stored record on open; the
        // failed-reconnect test shows a failure writes it back to false.
        SPUtils.getInstance().putBoolean("KEY_RETRY_CONNECT_FIRST", true);
        // Fine location is granted up front here, while the LX test answers the page's request for
        // it by hand.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        showHome();
        assertEquals(View.VISIBLE, noneDevice().binding.connectingLayout.connectingPanel.getVisibility());
        assertEquals("Connecting EarJoy Buds…", noneDevice().binding.connectingLayout.connectingText.getText().toString());
        Earbuds.settle();
        assertTrue(page() instanceof JLHomeFragment);
        // currentMode is 1 while the JL page shows and 2 for the LX page.
        assertEquals(1, EarJoyHomeFragment.currentMode);

        // Dropping the connected device brings back the empty page with its error panel and the
        // device manager button.
        earbuds.disconnect(earbuds.getUsingDevice());
        Earbuds.settle();
        NoneDeviceFragment none = noneDevice();
        assertEquals(View.VISIBLE, none.binding.errorLayout.errorPanel.getVisibility());
        none.binding.deviceManagerButton.performClick();
        assertEquals(DeviceManagerActivity.class.getName(), started());
    }

    @Test
    public void failedReconnectShowsTheRecordAndItsButtonTriesAgain() {
        DeviceInfoDatabase.getDatabase(app).deviceInfoDao().insertDeviceDB(new DeviceInfo(earbuds.getEarbuds().edrAddress, "EarJoy Buds", 2, 12, 3, "", ""));
        SPUtils.getInstance().putBoolean("KEY_RETRY_CONNECT_FIRST", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Unreachable earbuds make the reconnect fail.
        earbuds.getEarbuds().reachable = false;
        showHome();
        Earbuds.settle();
        NoneDeviceFragment none = noneDevice();
        assertEquals(View.VISIBLE, none.binding.errorLayout.errorPanel.getVisibility());
        assertEquals("EarJoy Buds is not connected", none.binding.errorLayout.statusText.getText().toString());
        // The default passed is true, so false shows the flag was actually written.
        assertFalse(SPUtils.getInstance().getBoolean("KEY_RETRY_CONNECT_FIRST", true));

        earbuds.getEarbuds().reachable = true;
        // The button shows the connecting panel and its content right away; once the earbuds
        // answer, the JL page replaces them.
        none.binding.errorLayout.reconnectButton.performClick();
        assertEquals(View.VISIBLE, none.binding.connectingLayout.connectingPanel.getVisibility());
        assertEquals(View.VISIBLE, none.binding.connectingLayout.connectingContent.getVisibility());
        Earbuds.settle();
        assertTrue(page() instanceof JLHomeFragment);
    }

    @Test
    public void waitingDialogStaysCancelableWhenItsScreenIsRecreated() {
        host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        // FragmentManager rebuilds the dialog from saved state when the activity is recreated, and
        // it must stay cancelable as created; get(0) assumes it is the only fragment.
        new WaitingFragmentDialog(true).show(host.get().getSupportFragmentManager(), "wait");
        shadowOf(Looper.getMainLooper()).idle();
        host.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((WaitingFragmentDialog) host.get().getSupportFragmentManager().getFragments().get(0)).isCancelable());
    }

    @Test
    public void storedLxEarbudsAreBondedAfterTheLocationPermissionAndTheLxHomeShows() {
        DeviceInfoDatabase.getDatabase(app).deviceInfoDao().insertDeviceDB(new DeviceInfo(LX, "LX Buds", 6, 4660, 6, "", ""));
        SPUtils.getInstance().putBoolean("KEY_RETRY_CONNECT_FIRST", true);
        showHome();
        // Without fine location the page asks for it first, and that request is the last one
        // recorded.
        ShadowActivity.PermissionsRequest asked = shadowOf(host.get()).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Robolectric does not answer permission requests, so the result is delivered by calling
        // the activity's callback, which FragmentActivity routes to the fragment that asked.
        host.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Earbuds.settle();
        assertTrue(page() instanceof LxHomeFragment);
        assertEquals(2, EarJoyHomeFragment.currentMode);
        assertEquals(LX, DeviceRepository.getInstance().getActiveDevice().getValue().getAddress());
    }

    @Test
    public void aiTokenIsStoredAndTheHomeAdShowsOnceWithinItsLimits() throws Exception {
        // A stored uid is in place before the home shows; the test then waits for SP_TOKEN to
        // become non-empty.
        SPUtils.getInstance().putString("KEY_UID", "uid-home");
        // The config for position 1 sets dayTimes to 1 and intervalSeconds to 0, and the test
        // expects a single showing.
        BaseCacheUtils.putToCache("SP_KEY_INTERSTITIAL_CONFIG", "[{\"position\":1,\"dayTimes\":1,\"intervalSeconds\":0}]");
        showHome();
        MainLooper.await(() -> !SPUtils.getInstance().getString("SP_TOKEN").isEmpty()
                && ShadowDialog.getLatestDialog() instanceof InterstitialAdFullDialog);
        // The showing also raised SP_HOME_CLICK_COUNT to 1.
        assertEquals(1, SPUtils.getInstance().getInt("SP_HOME_CLICK_COUNT", 0));
        ShadowDialog.getLatestDialog().dismiss();

        // Pausing and resuming gives the home another chance to show the ad. The real sleep lets
        // background work finish before the looper is idled, and only one interstitial should have
        // been shown in total.
        host.pause().resume();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof InterstitialAdFullDialog).count());
    }
}
