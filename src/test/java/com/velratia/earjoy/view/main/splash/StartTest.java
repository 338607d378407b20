package com.velratia.earjoy.view.main.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;

import com.velratia.earjoy.MainLooper;
import com.velratia.earjoy.R;
import com.velratia.earjoy.activity.MainActivity;
import com.velratia.earjoy.stub.BackendStandIn;
import com.velratia.earjoy.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import unnamed.MainPagerAdapter;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> started = new ArrayList<>();
    private BackendStandIn backend;
    private Thread.UncaughtExceptionHandler handler;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start();
        handler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        backend.stop();
        // Agree starts the crash reporter, which would end the test JVM at a later class's stray thread error.
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    /** Starts what the launcher starts (SplashActivity). */
    private SplashActivity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, intent).setup();
        started.add(controller);
        return controller.get();
    }

    private MainActivity startMain(Intent intent) {
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        started.add(controller);
        return controller.get();
    }

    @Test
    public void firstStartAsksConsentAndAgreeOpensMainWithFiveTabs() throws Exception {
        SplashActivity splash = launch();
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.privacy_agree).performClick();

        String uid = SPUtils.getInstance().getString("KEY_UID");
        assertFalse(uid.isEmpty());
        assertTrue(SPUtils.getInstance().getBoolean("KEY_DEVICE_PRIVACY_POLICY", false));
        MainLooper.await(() -> SPUtils.getInstance().getBoolean("SP_KEY_REGISTER_TOURIST", false));
        assertEquals(List.of(uid), backend.tourists);

        MainActivity main = startMain(shadowOf(splash).getNextStartedActivity());
        PagerAdapter adapter = main.binding.d.getAdapter();
        assertEquals(5, adapter.getCount());
        assertEquals(5, main.binding.b.getChildCount());
        // Each tab shows its page.
        for (int i = 4; i >= 0; i--) {
            main.binding.b.getChildAt(i).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Fragment page = ((MainPagerAdapter) adapter).getItem(i);
            assertEquals(i, main.binding.d.getCurrentItem());
            assertTrue(page.isResumed());
            assertTrue(page.getView().isShown());
            assertTrue(main.binding.b.getChildAt(i).isSelected());
        }
    }

    @Test
    public void disagreeCloses() {
        SplashActivity splash = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.privacy_disagree).performClick();
        assertTrue(splash.isFinishing());
        assertFalse(SPUtils.getInstance().getBoolean("KEY_DEVICE_PRIVACY_POLICY", false));
    }

    @Test
    public void laterStartSkipsTheDialog() {
        SPUtils.getInstance().putBoolean("KEY_DEVICE_PRIVACY_POLICY", true);
        SplashActivity splash = launch();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aClosedMainScreenNoLongerTakesTheDownloadBroadcast() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        controller.pause().stop().destroy();
        java.lang.reflect.Field receivers = LocalBroadcastManager.class.getDeclaredField("mReceivers");
        receivers.setAccessible(true);
        assertFalse(((java.util.Map<?, ?>) receivers.get(LocalBroadcastManager.getInstance(app))).containsKey(controller.get().downloadReceiver));
    }

    @Test
    public void unauthorizedAnswerRefreshesTheTokens() throws Exception {
        String refresh = backend.issueTokens("13800000000")[1];
        SPUtils.getInstance().putString("KEY_TOKEN", "expired");
        SPUtils.getInstance().putString("SP_KEY_REFRESH_TOKEN", refresh);

        startMain(new Intent(app, MainActivity.class));

        MainLooper.await(() -> !SPUtils.getInstance().getString("SP_KEY_REFRESH_TOKEN").equals(refresh));
        String token = SPUtils.getInstance().getString("KEY_TOKEN");
        assertNotEquals("expired", token);
        // The new pair is one the backend accepts: a second start caches the ad configuration.
        startMain(new Intent(app, MainActivity.class));
        MainLooper.await(() -> !com.velratia.earjoy.net.base.BaseCacheUtils.getCacheData("SP_KEY_INTERSTITIAL_CONFIG").isEmpty());
        assertEquals(token, SPUtils.getInstance().getString("KEY_TOKEN"));
    }
}
