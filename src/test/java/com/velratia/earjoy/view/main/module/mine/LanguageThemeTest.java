/*
 * Robolectric tests that open the language or theme screen, tap an option row, then follow the
 * restart intent through the splash screen to the main screen, and check both the stored
 * preference and what the new main screen shows. Every screen goes through start, which records
 * its controller in started so tearDown can destroy it. tearDown also puts back the default night
 * mode and the default locale, both process-wide, so a switch made here does not leak into later
 * tests.
 */
package com.velratia.earjoy.view.main.module.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import com.velratia.earjoy.activity.MainActivity;
import com.velratia.earjoy.stub.BackendStandIn;
import com.velratia.earjoy.utils.SPUtils;
import com.velratia.earjoy.view.main.splash.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LanguageThemeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * Read when the test instance is built, before any switch runs, so tearDown can restore a
     * locale the language switch may have changed.
     */
    private final Locale locale = Locale.getDefault();
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start();
        SPUtils.getInstance().putBoolean("KEY_DEVICE_PRIVACY_POLICY", true);
        // Screens that earlier test classes left open would be recreated by the night-mode switch.
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        // The field is private to AppCompat, so if the library renames it, getDeclaredField throws
        // and setUp fails for every test in this class.
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        // Static across the process; without this reset the dark mode chosen in the theme test
        // would apply to every screen created afterwards.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        Locale.setDefault(locale);
        backend.stop();
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // The intent must target the class about to be built, so a restart that goes to the wrong
        // screen fails here; an intent with no component throws a NullPointerException instead.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** Taps the option row, then follows the restart: splash, then the main screen. */
    private MainActivity pickAndRestart(Activity screen, RecyclerView options, int row) {
        // Lets the list bind its rows first; findViewHolderForAdapterPosition returns null for an
        // unbound row, and the click would then throw.
        shadowOf(Looper.getMainLooper()).idle();
        options.findViewHolderForAdapterPosition(row).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent restart = shadowOf(screen).getNextStartedActivity();
        // Exact equality, so an extra flag on the restart intent fails the test as well as a
        // missing one.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        SplashActivity splash = start(SplashActivity.class, restart);
        return start(MainActivity.class, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void languageSwitchShowsTheOtherLanguageAfterRestart() {
        LanguageActivity language = start(LanguageActivity.class, new Intent(app, LanguageActivity.class));
        MainActivity main = pickAndRestart(language, language.binding.recyclerView, 0);
        assertEquals("zh", SPUtils.getInstance().getString("CURRENT_LANGUAGE"));
        // After the switch to Chinese, the fifth child of the main screen's b view must read 我的.
        assertEquals("我的", ((TextView) main.binding.b.getChildAt(4)).getText().toString());
    }

    @Test
    public void themeSwitchAppliesNightModeAfterRestart() {
        ThemeActivity theme = start(ThemeActivity.class, new Intent(app, ThemeActivity.class));
        MainActivity main = pickAndRestart(theme, theme.binding.recyclerView, 1);
        assertTrue(SPUtils.getInstance().getBoolean("THEME_DARK", false));
        // The mask keeps only the night bits of uiMode, so its other bits cannot affect the
        // comparison.
        assertEquals(Configuration.UI_MODE_NIGHT_YES, main.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
    }
}
