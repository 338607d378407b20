package com.velratia.earjoy.view.main.lx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.velratia.earjoy.Earbuds;
import com.velratia.earjoy.R;
import com.velratia.earjoy.database.device.DeviceInfoDatabase;
import com.velratia.earjoy.stub.BackendStandIn;
import com.velratia.earjoy.utils.SPUtils;
import com.velratia.earjoy.view.main.lx.equalizer.LxEqualizerActivity;
import com.velratia.earjoy.view.main.lx.search.LxSearchDeviceActivity;
import com.velratia.earjoy.view.main.lx.setting.LxKeySettingActivity;
import com.velratia.earjoy.view.main.module.home.device.AddDeviceActivity;
import com.velratia.earjoy.view.main.module.home.manage.DeviceManagerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.DeviceRepository;

@RunWith(RobolectricTestRunner.class)
public class LxHomeTest {
    /**
     * Address of the connected earbuds; the stored database record and the address extras on the
     * equalizer and find-device intents must all equal it.
     */
    private static final String BUDS = "3C:4E:56:A1:B2:C3";
    private final Context app = RuntimeEnvironment.getApplication();
    private BackendStandIn backend;
    private ActivityController<AppCompatActivity> host;
    private LxHomeFragment home;

    /** Hosted as the home page hosts it, with the LX earbuds connected. */
    @Before
    public void setUp() throws Exception {
        // The backend is started before the fragment exists, so anything fetched while the
        // fragment is created already has a server to answer it; tearDown stops it only after the
        // host is destroyed.
        backend = BackendStandIn.start();
        // Written before the fragment is created, so the last location is already stored when the
        // fragment first fills its views; the first test expects exactly this text.
        SPUtils.getInstance().putString("KEY_DEVICE_LOCATION", "Somewhere 1");
        host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        home = LxHomeFragment.newInstance();
        // commitNow runs the transaction synchronously, so the fragment's views and binding exist
        // when setUp returns rather than after a later looper pass.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        Earbuds.settle();
    }

    @After
    public void tearDown() throws Exception {
        host.destroy();
        backend.stop();
    }

    @Test
    public void showsTheEarbudsBatteryAndLastLocationAndStoresThem() {
        // The name, both battery texts and the location shown come from the connected earbuds and
        // the stored preference.
        assertEquals("LX Buds", home.binding.h.getText().toString());
        assertEquals("LX Buds", home.binding.d.n.getText().toString());
        assertEquals("85%", home.binding.d.J.getText().toString());
        assertEquals("70%", home.binding.d.K.getText().toString());
        assertEquals("Somewhere 1", home.binding.d.N.getText().toString());
        assertEquals(View.VISIBLE, home.binding.d.N.getVisibility());
        // Read from the device database and preferences rather than the views, so these two checks
        // cover what was stored, not just what was displayed.
        assertEquals(6, DeviceInfoDatabase.getDatabase(app).deviceInfoDao().getDeviceByAddress(BUDS).getType());
        assertEquals("4660-6", SPUtils.getInstance().getString("KEY_DEVICE_PROJECT"));
    }

    private void rename(String name) {
        home.binding.d.n.performClick();
        // The click only posts the dialog; idling the main looper shows it before
        // inputTextDialog's view is searched for the input field.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) home.inputTextDialog.getView().findViewById(R.id.dialog_jl_input)).setText(name);
        // The right button submits whatever text was set; Earbuds.settle runs before the caller
        // reads the repository, so any write to the earbuds has landed.
        home.inputTextDialog.getView().findViewById(R.id.dialog_jl_right).performClick();
        Earbuds.settle();
    }

    @Test
    public void eachRefreshKeepsOnePowerObserver() throws Exception {
        // LiveData keeps its observers in the private mObservers map; reflection reads the map's
        // size because the public API only tells whether observers exist, not how many.
        java.lang.reflect.Field observers = androidx.lifecycle.LiveData.class.getDeclaredField("mObservers");
        observers.setAccessible(true);
        Object power = home.deviceViewModel.getDevicePower();
        int before = ((androidx.arch.core.internal.SafeIterableMap<?, ?>) observers.get(power)).size();
        // Four minutes of main-looper time run whatever refreshes fall due in that span; if a
        // refresh added an observer without dropping the old one, the count would grow past its
        // starting value.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(4));
        assertEquals(before, ((androidx.arch.core.internal.SafeIterableMap<?, ?>) observers.get(power)).size());
    }

    @Test
    public void badNamesAreRefusedAndAGoodOneReachesTheEarbudsWithAPrompt() {
        // Three refused names in turn: empty, equal to the current name, and too long; each only
        // raises its toast, and the repository name stays LX Buds throughout.
        rename("");
        assertEquals(app.getString(R.string.tip_empty_device_name), ShadowToast.getTextOfLatestToast());
        rename("LX Buds");
        assertEquals(app.getString(R.string.tip_same_device_name), ShadowToast.getTextOfLatestToast());
        // Eight characters are refused against a limit of 20, so the length checked is not a plain
        // character count; in UTF-8 these characters take 24 bytes.
        rename("耳机耳机耳机耳机");
        assertEquals(app.getString(R.string.device_name_over_limit, 20), ShadowToast.getTextOfLatestToast());
        assertEquals("LX Buds", DeviceRepository.getInstance().getDeviceName().getValue());

        rename("New Buds");
        assertEquals("New Buds", DeviceRepository.getInstance().getDeviceName().getValue());
        assertEquals("New Buds", home.binding.h.getText().toString());
        // After a successful rename the latest dialog is an AlertDialog prompt, and its positive
        // button starts the system Bluetooth settings screen.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(host.get()).getNextStartedActivity().getAction());
    }

    @Test
    public void unbindDisconnectsTheEarbuds() {
        home.binding.d.k.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the unbind dialog disconnects the earbuds: afterwards there is no active
        // address, and the repository reports connection state 0.
        home.unbindingDialog.getView().findViewById(R.id.dialog_jl_right).performClick();
        Earbuds.settle();
        assertNull(home.deviceViewModel.getActiveDeviceAddress());
        assertEquals(Integer.valueOf(0), DeviceRepository.getInstance().getConnectionState().getValue());
    }

    @Test
    public void volumeBarSetsThePhoneVolumeAndFollowsIt() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        home.binding.d.D.setProgress(80);
        // setProgress alone only reports a change that is not from the user and never calls
        // onStopTrackingTouch, so the test calls it the way a finished drag would.
        shadowOf(home.binding.d.D).getOnSeekBarChangeListener().onStopTrackingTouch(home.binding.d.D);
        // The bar works in percent and the stream in steps, truncated: for example, with a maximum
        // of 15 steps, 80 * (15 / 100f) = 12, so 12 would be expected; repeating the same float
        // expression keeps the rounding identical.
        assertEquals((int) (80 * (max / 100f)), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        // The bar follows the phone only when this volume-changed broadcast for the music stream
        // arrives; idling delivers it, and a stream volume of 0 must map back to progress 0.
        app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION").putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", AudioManager.STREAM_MUSIC));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, home.binding.d.D.getProgress());
    }

    @Test
    public void ancButtonsShowTheirOwnPictures() {
        home.binding.d.q.performClick();
        // Both clicks must leave the same view's background created from ic_anc_on_unchecked; the
        // check compares the resource id the drawable came from rather than the drawables
        // themselves.
        assertEquals(R.drawable.ic_anc_on_unchecked, shadowOf(home.binding.d.r.getBackground()).getCreatedFromResId());
        home.binding.d.s.performClick();
        assertEquals(R.drawable.ic_anc_on_unchecked, shadowOf(home.binding.d.r.getBackground()).getCreatedFromResId());
    }

    /**
     * Clicks and then pops the next started intent; getNextStartedActivity removes what it
     * returns, so each call only sees intents not yet consumed, and a click that starts nothing
     * yields null.
     */
    private Intent opened(View button) {
        button.performClick();
        return shadowOf(host.get()).getNextStartedActivity();
    }

    @Test
    public void buttonsOpenTheirScreens() {
        // The equalizer and find-device intents both carry BUDS under lx_key_search_device_addr;
        // the other three screens are checked only by their target class.
        Intent eq = opened(home.binding.d.g);
        assertEquals(LxEqualizerActivity.class.getName(), eq.getComponent().getClassName());
        assertEquals(BUDS, eq.getStringExtra("lx_key_search_device_addr"));
        Intent find = opened(home.binding.d.h);
        assertEquals(LxSearchDeviceActivity.class.getName(), find.getComponent().getClassName());
        assertEquals(BUDS, find.getStringExtra("lx_key_search_device_addr"));
        assertEquals(LxKeySettingActivity.class.getName(), opened(home.binding.d.j).getComponent().getClassName());
        assertEquals(DeviceManagerActivity.class.getName(), opened(home.binding.f).getComponent().getClassName());
        assertEquals(AddDeviceActivity.class.getName(), opened(home.binding.e).getComponent().getClassName());
    }
}
