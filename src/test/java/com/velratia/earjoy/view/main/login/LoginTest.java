package com.velratia.earjoy.view.main.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.velratia.earjoy.MainLooper;
import com.velratia.earjoy.activity.MainActivity;
import com.velratia.earjoy.stub.BackendStandIn;
import com.velratia.earjoy.utils.SPUtils;
import com.velratia.earjoy.view.main.mine.MineFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import unnamed.MainPagerAdapter;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Shaped to pass the number format check that "12345" fails.
     */
    private static final String PHONE = "13800138000";
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendStandIn backend;
    private ActivityController<LoginActivity> controller;
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start();
        // As the Mine page and the AI tab open it.
        controller = Robolectric.buildActivity(LoginActivity.class,
                new Intent(app, LoginActivity.class).putExtra("isOtherLogin", 1)).setup();
        login = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        backend.stop();
    }

    /**
     * Enters the number, clicks, and idles the main looper so the posted toast or request runs
     * before the asserts.
     */
    private void sendCode(String number) {
        login.binding.d.setText(number);
        login.binding.m.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void smsCodeRefusesBadNumberAndCountsDownForGoodOne() throws Exception {
        sendCode("12345");
        assertEquals(app.getString(com.velratia.earjoy.R.string.phone_tips_format_err), ShadowToast.getTextOfLatestToast());
        // A rejected number leaves the button enabled.
        assertTrue(login.binding.m.isEnabled());

        sendCode(PHONE);
        assertFalse(login.binding.m.isEnabled());
        MainLooper.await(() -> backend.smsCodes.containsKey(PHONE));
        // After 10 s the label reads 50 s, so the countdown runs 60 s; 51 more seconds (61 in all)
        // pass its end and restore the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("Resend in 50s", login.binding.m.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(51));
        assertTrue(login.binding.m.isEnabled());
        assertEquals("Get code", login.binding.m.getText().toString());
    }

    @Test
    public void loginWithTheSentCodeStoresTokensAndMineShowsTheNumber() throws Exception {
        sendCode(PHONE);
        MainLooper.await(() -> backend.smsCodes.containsKey(PHONE));
        String code = backend.smsCodes.get(PHONE);

        // Picks a code that cannot match the sent one: "111111" if the sent code was "000000",
        // otherwise "000000".
        login.binding.e.setText(code.equals("000000") ? "111111" : "000000");
        login.binding.b.performClick();
        MainLooper.await(() -> "wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        // No token is stored after the rejected code.
        assertEquals("", SPUtils.getInstance().getString("KEY_TOKEN"));

        login.binding.e.setText(code);
        assertTrue(login.binding.b.isEnabled());
        login.binding.b.performClick();
        MainLooper.await(login::isFinishing);
        assertEquals(PHONE, SPUtils.getInstance().getString("KEY_LOGIN_MOBILE"));
        assertFalse(SPUtils.getInstance().getString("KEY_TOKEN").isEmpty());
        assertFalse(SPUtils.getInstance().getString("SP_KEY_REFRESH_TOKEN").isEmpty());

        // The main screen is built only after login, so it reads the stored number.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        main.get().binding.b.getChildAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The fifth pager page is cast to MineFragment; its loginId view must show the stored
        // number and be on screen.
        MineFragment mine = (MineFragment) ((MainPagerAdapter) main.get().binding.d.getAdapter()).getItem(4);
        assertEquals(PHONE, mine.binding.loginId.getText().toString());
        assertTrue(mine.binding.loginId.isShown());
        // Destroyed here because tearDown only cleans up the login controller.
        main.pause().stop().destroy();
    }

    @Test
    public void skipReturnsAndIsRemembered() {
        login.binding.j.performClick();
        // Skipping writes SP_KEY_LOGIN_SKIP and finishes without any looper idle.
        assertTrue(SPUtils.getInstance().getBoolean("SP_KEY_LOGIN_SKIP", false));
        assertTrue(login.isFinishing());
    }
}
