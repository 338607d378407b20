package com.velratia.earjoy.view.main.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.velratia.earjoy.MainLooper;
import com.velratia.earjoy.activity.MainActivity;
import com.velratia.earjoy.database.device.DeviceInfo;
import com.velratia.earjoy.database.device.DeviceInfoDatabase;
import com.velratia.earjoy.stub.BackendStandIn;
import com.velratia.earjoy.utils.SPUtils;
import com.velratia.earjoy.view.main.Jieli.search.SearchDeviceActivity;
import com.velratia.earjoy.view.main.feedback.FeedbackActivity;
import com.velratia.earjoy.view.main.login.LoginActivity;
import com.velratia.earjoy.view.main.module.mine.AboutActivity;
import com.velratia.earjoy.view.main.module.mine.LanguageActivity;
import com.velratia.earjoy.view.main.module.mine.SettingActivity;
import com.velratia.earjoy.view.main.module.mine.StatementActivity;
import com.velratia.earjoy.view.main.module.mine.ThemeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import unnamed.MainPagerAdapter;
import unnamed.MineBinding;

@RunWith(RobolectricTestRunner.class)
public class MineTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendStandIn backend;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start();
    }

    @After
    public void tearDown() throws Exception {
        // Pause and stop before destroy take the activity down through its lifecycle in order,
        // rather than jumping straight from resumed to destroyed.
        controller.pause().stop().destroy();
        backend.stop();
    }

    /** The main screen with the Mine tab shown. */
    private MineFragment openMine() {
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        main = controller.get();
        // Clicks child 4, then takes item 4 from the pager's adapter; the two indexes must stay in
        // step for the cast to MineFragment to hold.
        main.binding.b.getChildAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (MineFragment) ((MainPagerAdapter) main.binding.d.getAdapter()).getItem(4);
    }

    private Intent tap(View row) {
        // Empties the queue of started activities first, so the intent returned is the one this
        // click started, not one left over from page start-up.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drop what started before
        }
        row.performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void rowsOpenTheirScreens() throws Exception {
        // The backend reports the installed version for this test.
        backend.latestVersion = "v1.0.0";
        DeviceInfoDatabase.getDatabase(app).deviceInfoDao().insertDeviceDB(
                new DeviceInfo("00:11:22:33:44:55", "EarJoy Buds", 2, 12, 3, "", ""));
        MineBinding mine = openMine().binding;

        Intent find = tap(mine.userFindDevice);
        assertOpens(SearchDeviceActivity.class, find);
        assertEquals("00:11:22:33:44:55", find.getStringExtra("key_search_device_addr"));
        assertOpens(FeedbackActivity.class, tap(mine.userFeedback));
        assertOpens(AboutActivity.class, tap(mine.updateApp));
        assertOpens(LanguageActivity.class, tap(mine.updateLanguage));
        assertOpens(ThemeActivity.class, tap(mine.appTheme));
        Intent agreement = tap(mine.tvUserAgreement);
        assertOpens(StatementActivity.class, agreement);
        // Each default is the opposite of the expected value, so both checks fail if the extra is
        // missing.
        assertTrue(agreement.getBooleanExtra("isUserAgreement", false));
        Intent privacy = tap(mine.tvPrivacyPolicy);
        assertOpens(StatementActivity.class, privacy);
        assertFalse(privacy.getBooleanExtra("isUserAgreement", true));
        Intent login = tap(mine.loginLayout);
        assertOpens(LoginActivity.class, login);
        // Without a token, the login row opens login with isOtherLogin 1; once KEY_TOKEN is
        // stored, the same row opens settings instead.
        assertEquals(1, login.getIntExtra("isOtherLogin", 0));
        SPUtils.getInstance().putString("KEY_TOKEN", "token");
        assertOpens(SettingActivity.class, tap(mine.loginLayout));
    }

    @Test
    public void cachedNewerVersionShowsItsNumber() {
        // Only the cached update data is set, and the version text is taken from it.
        SPUtils.getInstance().putString("SP_UPDATE_DATA", "{\"version\":\"v1.1.0\",\"needUpdate\":true}");
        assertEquals("v1.1.0", openMine().binding.newVersion.getText().toString());
    }

    @Test
    public void newerVersionPromptsDownloadsAndInstallsSameVersionClearsIt() throws Exception {
        MineFragment mine = openMine();
        // The storage permission is asked by the page and its answer comes back to it.
        MainLooper.await(() -> shadowOf(main).getLastRequestedPermission() != null);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // After the grant, SP_UPDATE_GET reads true.
        assertTrue(SPUtils.getInstance().getBoolean("SP_UPDATE_GET", false));

        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(prompt).getTitle().toString().contains("v1.1.0"));
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        File apk = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "earjoy.apk");
        // peekNextStartedActivity does not consume the intent, so the wait can look repeatedly;
        // the next line pops it once it is there.
        MainLooper.await(() -> {
            Intent next = shadowOf(main).peekNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction());
        });
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is offered as a content URI through the app's file provider, and the downloaded
        // file must not be empty.
        assertEquals("content://com.velratia.earjoy.fileprovider/apk/earjoy.apk", install.getData().toString());
        assertTrue(apk.length() > 0);

        // Same version as installed: the cached package and version are cleared.
        backend.latestVersion = "v1.0.0";
        // The flag is set back to false, and pause then resume runs the page again, this time
        // answered with the installed version.
        SPUtils.getInstance().putBoolean("SP_UPDATE_GET", false);
        controller.pause().resume();
        // Waits until the downloaded package is deleted; the cached update data must then read as
        // the empty string.
        MainLooper.await(() -> !apk.exists());
        assertEquals("", SPUtils.getInstance().getString("SP_UPDATE_DATA"));
    }
}
