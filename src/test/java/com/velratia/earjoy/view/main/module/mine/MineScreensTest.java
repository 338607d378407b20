/*
 * Robolectric tests of three screens in the mine module: the about screen's name and version text,
 * the statement screen's web page loading with a retry after being offline, and the setting
 * screen's account buttons with and without a stored token.
 */
package com.velratia.earjoy.view.main.module.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.velratia.earjoy.R;
import com.velratia.earjoy.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MineScreensTest {
    @Test
    public void aboutShowsNameAndVersion() {
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        assertEquals("EarJoy", about.binding.tvAppName.getText().toString());
        assertEquals("V 1.0.0", about.binding.tvVersion.getText().toString());
    }

    @Test
    public void statementLoadsUrlWithLanguageAndRetriesWhenOffline() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be put back before the retry; setting null makes the device look
        // offline before the screen is created.
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Intent intent = new Intent(app, StatementActivity.class)
                .putExtra("isUserAgreement", true)
                .putExtra("url", "https://app.example/app-about-h5?code=user_agreement");
        StatementActivity statement = Robolectric.buildActivity(StatementActivity.class, intent).setup().get();

        assertEquals(View.VISIBLE, statement.findViewById(R.id.loading_no_net).getVisibility());
        // A null last URL means the web view was never asked to load anything while offline.
        assertEquals(null, shadowOf(statement.webView).getLastLoadedUrl());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        statement.findViewById(R.id.loading_retry).performClick();
        assertEquals(View.GONE, statement.findViewById(R.id.loading_no_net).getVisibility());
        // The screen appends the language to the given URL; with an English default locale, the
        // expected URL ends in code=user_agreement&lang=en.
        assertEquals("https://app.example/app-about-h5?code=user_agreement&lang=" + Locale.getDefault().getLanguage(),
                shadowOf(statement.webView).getLastLoadedUrl());
    }

    @Test
    public void settingLogOutClearsTokens() {
        // Stored before the screen starts, so it comes up with log-out enabled, as the next
        // assertion expects.
        SPUtils.getInstance().putString("KEY_TOKEN", "token");
        SPUtils.getInstance().putString("SP_KEY_REFRESH_TOKEN", "refresh");
        SPUtils.getInstance().putString("KEY_LOGIN_MOBILE", "13800000000");
        SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
        assertTrue(setting.binding.logOut.isEnabled());

        setting.binding.logOut.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        // Runs the work that the confirm click posted to the main thread before the stored values
        // are read.
        shadowOf(Looper.getMainLooper()).idle();

        // Cleared keys are expected to read back as the empty string.
        assertEquals("", SPUtils.getInstance().getString("KEY_TOKEN"));
        assertEquals("", SPUtils.getInstance().getString("SP_KEY_REFRESH_TOKEN"));
        assertEquals("", SPUtils.getInstance().getString("KEY_LOGIN_MOBILE"));
        assertFalse(setting.binding.logOut.isEnabled());
        assertFalse(setting.binding.logOff.isEnabled());
    }

    @Test
    public void settingWithoutTokenDisablesAccountButtons() {
        // The counterpart of the log-out test: with no KEY_TOKEN stored, both buttons are disabled
        // from the start.
        SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
        assertFalse(setting.binding.logOut.isEnabled());
        assertFalse(setting.binding.logOff.isEnabled());
    }
}
