/*
 * Robolectric tests for the AI tab of MainActivity. openAiTab sets up the main screen, clicks
 * child 1 of binding.b and returns the binding of the TransAiToolFragment at index 1 of
 * binding.d's adapter. assertOpens checks which activity a button starts. The tests cover the
 * layout with no device, login gating and the screen each button opens, and how the page reacts
 * when capability flags in SPUtils are published as an UpdateEvent. tearDown assumes each test
 * opened the tab, since controller is used without a null check.
 */
package com.velratia.earjoy.view.main.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.velratia.earjoy.Earbuds;
import com.velratia.earjoy.activity.MainActivity;
import com.velratia.earjoy.database.device.DeviceInfo;
import com.velratia.earjoy.database.device.DeviceInfoDao;
import com.velratia.earjoy.database.device.DeviceInfoDatabase;
import com.velratia.earjoy.stub.BackendStandIn;
import com.velratia.earjoy.utils.SPUtils;
import com.velratia.earjoy.utils.notification.NotificationCenter;
import com.velratia.earjoy.view.main.ai.trans.TransAiActivity;
import com.velratia.earjoy.view.main.ai.trans.TransChatFreelyActivity;
import com.velratia.earjoy.view.main.ai.trans.TransTwoEarAiActivity;
import com.velratia.earjoy.view.main.login.LoginActivity;
import com.velratia.earjoy.view.main.module.home.device.AddDeviceActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.DeviceRepository;
import unnamed.DisconnectRequest;
import unnamed.MainPagerAdapter;
import unnamed.TransAiToolBinding;
import unnamed.UpdateEvent;

@RunWith(RobolectricTestRunner.class)
public class AiTabTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendStandIn backend;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start();
        // Resets the earbuds without keeping the manager; at start the tab sees earbuds connected
        // unless a test disconnects them.
        Earbuds.fresh();
    }

    @After
    public void tearDown() throws Exception {
        // The main screen is taken through pause and stop before destroy, then the backend is
        // stopped.
        controller.pause().stop().destroy();
        backend.stop();
    }

    /** The main screen with the AI tab shown. */
    private TransAiToolBinding openAiTab() {
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        main = controller.get();
        main.binding.b.getChildAt(1).performClick();
        // The tab is settled before its fragment is read from the pager adapter.
        Earbuds.settle();
        return ((TransAiToolFragment) ((MainPagerAdapter) main.binding.d.getAdapter()).getItem(1)).binding;
    }

    private void assertOpens(Class<?> screen, View button) {
        // Drains every intent started so far, so the next one read is the one the click below
        // starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drop what started before
        }
        button.performClick();
        // The main looper is idled so a start posted by the click runs before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutDeviceOffersToAddOne() {
        DeviceRepository.getInstance().sendRequest(new DisconnectRequest(), null); // the LX earbuds out of reach
        TransAiToolBinding ai = openAiTab();
        assertTrue(ai.noDeviceLayout.isShown());
        assertEquals(View.GONE, ai.featureLayout.getVisibility());
        assertOpens(AddDeviceActivity.class, ai.addDeviceButton);
    }

    @Test
    public void lxEarbudsConnectedAtStartOpenEachScreenAfterLogin() {
        TransAiToolBinding ai = openAiTab();
        assertTrue(ai.featureLayout.isShown());

        // Without KEY_TOKEN the AI chat button leads to LoginActivity; once a token is stored, the
        // same button opens ChatAiActivity.
        assertOpens(LoginActivity.class, ai.aiChatButton);
        SPUtils.getInstance().putString("KEY_TOKEN", "token");
        assertOpens(TransChatFreelyActivity.class, ai.freeChatButton);
        assertOpens(ChatAiActivity.class, ai.aiChatButton);
        assertOpens(TransAiActivity.class, ai.headsetMobileTransButton);
        assertOpens(TransTwoEarAiActivity.class, ai.twoEarTransButton);
    }

    /** The capabilities stored, as a device project is read, and the page told of them. */
    private static void offers(boolean translation, boolean twoEar, boolean headsetMobile) {
        SPUtils.getInstance().putBoolean("SP_KEY_SUPPORT_TRANSLATION", translation);
        SPUtils.getInstance().putBoolean("SP_KEY_SUPPORT_DOUBLE_HEADSET", twoEar);
        SPUtils.getInstance().putBoolean("SP_KEY_SUPPORT_HEADSET_MOBILE", headsetMobile);
        // Type 1 is the update kind the page listens for; the asserts follow publish directly, so
        // the page applies the change as it is delivered.
        UpdateEvent update = new UpdateEvent();
        update.type = 1;
        NotificationCenter.defaultCenter().publish(update);
    }

    @Test
    public void pageFollowsTheCapabilitiesOfTheDeviceNowUsed() {
        TransAiToolBinding ai = openAiTab();
        assertTrue(ai.headsetMobileTransButton.isShown());
        // Turning off headset-to-phone support hides both of its buttons while the other features
        // stay.
        offers(true, true, false);
        assertEquals(View.GONE, ai.headsetMobileTransButton.getVisibility());
        assertEquals(View.GONE, ai.headsetMobileTransAltButton.getVisibility());

        offers(false, false, false);
        // With every capability off but devices still stored, the page shows the unsupported tip
        // and hides the add button.
        assertTrue(ai.unsupportedTip.isShown());
        assertEquals(View.GONE, ai.addDeviceButton.getVisibility());
        DeviceInfoDao devices = DeviceInfoDatabase.getDatabase(app).deviceInfoDao();
        // Deleting every stored device and publishing the same flags again switches the page to
        // the add-device tip, and the add button opens AddDeviceActivity.
        for (DeviceInfo device : devices.getDeviceBeanList()) {
            devices.deleteDeviceByAddress(device.getDeviceAddress());
        }
        offers(false, false, false);
        assertEquals(View.GONE, ai.unsupportedTip.getVisibility());
        assertTrue(ai.addDeviceTip.isShown());
        assertOpens(AddDeviceActivity.class, ai.addDeviceButton);
    }
}
