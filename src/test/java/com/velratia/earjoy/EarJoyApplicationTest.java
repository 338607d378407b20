/*
 * Checks that settings saved before the application's onCreate take effect at start. A saved dark
 * theme sets the default night mode, and a saved language changes the texts of a screen opened
 * afterwards. After each test the night mode and the default locale are put back, so later tests
 * don't inherit them.
 */
package com.velratia.earjoy;

import static org.junit.Assert.assertEquals;

import androidx.appcompat.app.AppCompatDelegate;

import com.velratia.earjoy.utils.SPUtils;
import com.velratia.earjoy.view.main.module.mine.SettingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class EarJoyApplicationTest {
    /**
     * Captured when the test instance is made, before onCreate can change the default locale.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restore() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        Locale.setDefault(locale);
    }

    @Test
    public void savedNightModeAndLanguageApplyAtStart() {
        SPUtils.getInstance().putBoolean("THEME_DARK", true);
        SPUtils.getInstance().putString("CURRENT_LANGUAGE", "zh-rTW");
        ((EarJoyApplication) RuntimeEnvironment.getApplication()).onCreate();

        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
        // The log-out button shows its text in the saved zh-rTW language.
        assertEquals("登出", setting.binding.logOut.getText().toString());
    }
}
