/*
 * Tests JLHomeFragment, hosted in a plain AppCompatActivity, against the simulated earbuds and
 * BackendStandIn. The setup order matters. The earbuds are reset, the backend is started and the
 * earbuds are connected. A stored row with an old name is inserted and a location is saved. Only
 * then is the fragment added and the looper run, so the dashboard loads from that state. The tests
 * click the fragment's views and check several things: the earbuds' own fields, SPUtils
 * preferences, the DAO row and the intents started by the host. Teardown destroys the host and
 * stops the backend.
 */
package com.velratia.earjoy.view.main.Jieli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.velratia.earjoy.Earbuds;
import com.velratia.earjoy.MainLooper;
import com.velratia.earjoy.R;
import com.velratia.earjoy.database.device.DeviceInfo;
import com.velratia.earjoy.database.device.DeviceInfoDao;
import com.velratia.earjoy.database.device.DeviceInfoDatabase;
import com.velratia.earjoy.net.base.BaseCacheUtils;
import com.velratia.earjoy.stub.BackendStandIn;
import com.velratia.earjoy.utils.SPUtils;
import com.velratia.earjoy.view.main.Jieli.equalizer.DeviceEqualizerActivity;
import com.velratia.earjoy.view.main.Jieli.equalizer.EqualizerActivity;
import com.velratia.earjoy.view.main.Jieli.search.SearchDeviceActivity;
import com.velratia.earjoy.view.main.Jieli.setting.KeySettingActivity;
import com.velratia.earjoy.view.main.module.home.device.AddDeviceActivity;
import com.velratia.earjoy.view.main.module.home.manage.DeviceManagerActivity;
import com.velratia.earjoy.widget.dialog.Jl_Dialog;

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

@RunWith(RobolectricTestRunner.class)
public class JLHomeTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private DeviceConnectionManager earbuds;
    private BackendStandIn backend;
    private DeviceInfoDao store;
    private String edr;
    private ActivityController<AppCompatActivity> host;
    private JLHomeFragment home;

    @Before
    public void setUp() throws Exception {
        // Reloading first means each test starts from the earbuds' data file, not from what an
        // earlier test changed.
        earbuds = Earbuds.fresh();
        backend = BackendStandIn.start();
        store = DeviceInfoDatabase.getDatabase(app).deviceInfoDao();
        // Connected before the fragment exists, so the fragment finds a connected device when it
        // is created.
        Earbuds.connect();
        edr = earbuds.getEarbuds().edrAddress;
        // An "Old name" row for the EDR address lets the dashboard test show that the earbuds' own
        // name replaces it.
        store.insertDeviceDB(new DeviceInfo(edr, "Old name", 2, 12, 3, "", ""));
        SPUtils.getInstance().putString("KEY_DEVICE_LOCATION", "Somewhere 1");
        host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        home = new JLHomeFragment();
        // commitNow builds the fragment's views at once, so binding can be used right after this
        // line.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        // Lets the earbuds' answers reach the dashboard before any test reads it.
        Earbuds.settle();
    }

    @After
    public void tearDown() throws Exception {
        host.destroy();
        backend.stop();
    }

    @Test
    public void dashboardShowsTheEarbudsAndStoresTheirProject() throws Exception {
        assertEquals("EarJoy Buds", home.binding.tvTitleDeviceName.getText().toString());
        assertEquals("80%", home.binding.content.tvLeftBattery.getText().toString());
        assertEquals("75%", home.binding.content.tvRightBattery.getText().toString());
        assertEquals("60%", home.binding.content.tvChargingBinBattery.getText().toString());
        assertEquals(View.VISIBLE, home.binding.content.layoutNoiseControl.getVisibility());
        assertEquals("Somewhere 1", home.binding.content.tvLocation.getText().toString());
        assertEquals("EarJoy Buds", store.getDeviceByAddress(edr).getDeviceName());
        // Key functions reported by the earbuds end up in preferences: 3 for the first left key
        // and 2 for the second right key.
        assertEquals(3, SPUtils.getInstance().getInt("SP_KEY_LEFT_ONE_FUNCTION", -1));
        assertEquals(2, SPUtils.getInstance().getInt("SP_KEY_RIGHT_TWO_FUNCTION", -1));

        // The image and the interstitial config come from the backend through a real network
        // thread, so the test polls for them for up to 30 s instead of settling once.
        MainLooper.await(() -> !store.getDeviceImg(edr).isEmpty() && !BaseCacheUtils.getCacheData("SP_KEY_INTERSTITIAL_CONFIG").isEmpty());
        assertEquals("12-3", SPUtils.getInstance().getString("KEY_DEVICE_PROJECT"));
        assertTrue(SPUtils.getInstance().getBoolean("SP_KEY_SUPPORT_AI", false));
        assertEquals(1, SPUtils.getInstance().getInt("SP_KEY_PROJECT_TYPE", -1));
        // The EQ and the image URL from the backend are stored in the DAO row for the earbuds'
        // address.
        assertEquals("0302010000FF000102FE", store.getDeviceEQ(edr));
        assertTrue(store.getDeviceImg(edr).endsWith("/images/buds.png"));
        assertTrue(BaseCacheUtils.getCacheData("SP_KEY_INTERSTITIAL_CONFIG").contains("\"dayTimes\":3"));
    }

    @Test
    public void noiseControlReachesTheEarbudsAndFollowsTheirReport() {
        // Each click is followed by a settle, so the earbuds apply the mode and report it back
        // before the check.
        home.binding.content.ivAncOn.performClick();
        Earbuds.settle();
        assertEquals(1, earbuds.getEarbuds().voiceMode);
        // The view model's live data follows the earbuds' report: 1 here for on, and later 0 for
        // off.
        assertEquals(Integer.valueOf(1), home.homeViewModel.ancModeLiveData.getValue());
        home.binding.content.ivAncTrans.performClick();
        Earbuds.settle();
        assertEquals(2, earbuds.getEarbuds().voiceMode);
        home.binding.content.ivAncOff.performClick();
        Earbuds.settle();
        assertEquals(0, earbuds.getEarbuds().voiceMode);
        assertEquals(Integer.valueOf(0), home.homeViewModel.ancModeLiveData.getValue());
    }

    @Test
    public void volumeBarSetsTheEarbudsVolumeAndFollowsIt() throws Exception {
        assertEquals(50, home.binding.content.sbVolume.getProgress());
        // setProgress alone doesn't call onStopTrackingTouch, which is where the bar's value is
        // sent, so the test calls the listener itself.
        home.binding.content.sbVolume.setProgress(80);
        shadowOf(home.binding.content.sbVolume).getOnSeekBarChangeListener().onStopTrackingTouch(home.binding.content.sbVolume);
        Earbuds.settle();
        // A bar value of 80 arrives as earbud volume 12.
        assertEquals(12, earbuds.getEarbuds().volume);

        Thread.sleep(600);
        // The earbuds change their own volume to 4, and the bar follows: volume 4 shows as 25 and
        // "25%".
        earbuds.adjustVolume(earbuds.getUsingDevice(), 4, null);
        Earbuds.settle();
        assertEquals(25, home.binding.content.sbVolume.getProgress());
        assertEquals("25%", home.binding.content.tvVolume.getText().toString());
    }

    @Test
    public void volumeBarScalesToAThirtyStepPhone() {
        AudioManager audio = app.getSystemService(AudioManager.class);
        // With a 30-step music stream, bar 40 gives earbud volume 12, which is 40% of 30.
        shadowOf(audio).setStreamMaxVolume(30);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 20, 0);
        home.binding.content.sbVolume.setProgress(40);
        shadowOf(home.binding.content.sbVolume).getOnSeekBarChangeListener().onStopTrackingTouch(home.binding.content.sbVolume);
        Earbuds.settle();
        assertEquals(12, earbuds.getEarbuds().volume);
    }

    private void rename(String name) {
        home.binding.content.btnEditName.performClick();
        // The idle lets the input dialog show, so its view exists before its text is set.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) home.inputTextDialog.getView().findViewById(R.id.dialog_jl_input)).setText(name);
        home.inputTextDialog.getView().findViewById(R.id.dialog_jl_right).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void badNamesAreRefused() {
        // Three refusals, each shown by its own toast: an empty name, the current name, and a name
        // over the limit.
        rename("");
        assertEquals(app.getString(R.string.tip_empty_device_name), ShadowToast.getTextOfLatestToast());
        rename("EarJoy Buds");
        assertEquals(app.getString(R.string.tip_same_device_name), ShadowToast.getTextOfLatestToast());
        // Eight characters are refused with the 20 limit, so the limit is not a plain character
        // count.
        rename("耳机耳机耳机耳机");
        assertEquals(app.getString(R.string.device_name_over_limit, 20), ShadowToast.getTextOfLatestToast());
        // After the three refusals the earbuds still carry their old name.
        assertEquals("EarJoy Buds", earbuds.getEarbuds().name);
    }

    @Test
    public void aGoodNameReachesTheEarbudsNowOrAtTheirNextStart() {
        // The reboot_notify dialog offers two choices. The bottom-left one stores the new name in
        // the DAO row only, and the earbuds keep their name.
        rename("Later Buds");
        FragmentManager fm = host.get().getSupportFragmentManager();
        ((Jl_Dialog) fm.findFragmentByTag("reboot_notify")).getView().findViewById(R.id.tv_dialog_notify_bottom_left).performClick();
        Earbuds.settle();
        assertEquals("EarJoy Buds", earbuds.getEarbuds().name);
        assertEquals("Later Buds", store.getDeviceByAddress(edr).getDeviceName());

        // The bottom-right choice renames the earbuds at once, and the test then checks that they
        // are still connected and that the dashboard shows the new name.
        rename("New Buds");
        ((Jl_Dialog) fm.findFragmentByTag("reboot_notify")).getView().findViewById(R.id.tv_dialog_notify_bottom_right).performClick();
        Earbuds.settle();
        assertEquals("New Buds", earbuds.getEarbuds().name);
        assertTrue(earbuds.isDeviceConnected());
        assertEquals("New Buds", home.binding.content.tvDeviceName.getText().toString());
    }

    @Test
    public void earbudsWithNoStoredRowAreRenamed() {
        // The row is deleted and a new fragment is put in, so the dashboard starts with no stored
        // row for these earbuds.
        store.deleteDeviceByAddress(edr);
        home = new JLHomeFragment();
        host.get().getSupportFragmentManager().beginTransaction().replace(android.R.id.content, home).commitNow();
        Earbuds.settle();
        rename("New Buds");
        ((Jl_Dialog) host.get().getSupportFragmentManager().findFragmentByTag("reboot_notify")).getView().findViewById(R.id.tv_dialog_notify_bottom_right).performClick();
        Earbuds.settle();
        assertEquals("New Buds", earbuds.getEarbuds().name);
    }

    @Test
    public void unbindRemovesTheHistoryRecord() {
        home.binding.content.btnUnbind.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Confirming the unbind dialog empties the earbuds' list of history devices.
        home.unbindingDeviceDialog.getView().findViewById(R.id.dialog_jl_right).performClick();
        Earbuds.settle();
        assertTrue(earbuds.getAddrManager().getHistoryBluetoothDeviceList().isEmpty());
    }

    /**
     * Returns the intent the host started because of the click.
     */
    private Intent opened(View button) {
        button.performClick();
        return shadowOf(host.get()).getNextStartedActivity();
    }

    @Test
    public void buttonsOpenTheirScreens() throws Exception {
        // Waits until the backend's answer has been stored, as in the dashboard test, before any
        // button is pressed.
        MainLooper.await(() -> !store.getDeviceImg(edr).isEmpty());
        // SP_KEY_USE_DEVICE_EQ chooses the screen: false opens EqualizerActivity, true opens
        // DeviceEqualizerActivity.
        SPUtils.getInstance().putBoolean("SP_KEY_USE_DEVICE_EQ", false);
        Intent eq = opened(home.binding.content.btnEqualizer);
        assertEquals(EqualizerActivity.class.getName(), eq.getComponent().getClassName());
        // The earbuds' EDR address is passed to the screen as an extra.
        assertEquals(edr, eq.getStringExtra("key_search_device_addr"));
        SPUtils.getInstance().putBoolean("SP_KEY_USE_DEVICE_EQ", true);
        assertEquals(DeviceEqualizerActivity.class.getName(), opened(home.binding.content.btnEqualizer).getComponent().getClassName());
        Intent find = opened(home.binding.content.btnSearchDevice);
        assertEquals(SearchDeviceActivity.class.getName(), find.getComponent().getClassName());
        assertEquals(edr, find.getStringExtra("key_search_device_addr"));
        assertEquals(KeySettingActivity.class.getName(), opened(home.binding.content.btnKeySetting).getComponent().getClassName());
        assertEquals(DeviceManagerActivity.class.getName(), opened(home.binding.btnDeviceManager).getComponent().getClassName());
        assertEquals(AddDeviceActivity.class.getName(), opened(home.binding.btnAddDevice).getComponent().getClassName());
    }
}
