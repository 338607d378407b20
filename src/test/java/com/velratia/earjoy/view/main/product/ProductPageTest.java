/*
 * One Robolectric test of the interstitial ad on the product page, checked against the limits the
 * backend sets for slot 3. It fetches the ad configuration through ProductPresenter and caches it
 * as the main screen would, then hosts ProductFragment in a plain activity. Pause and resume make
 * the page check the ad again, and the stored last-request time is moved back to pass the
 * interval. The backend is started inside the test itself, and tearDown expects both host and
 * backend to be set.
 */
package com.velratia.earjoy.view.main.product;

import static org.junit.Assert.assertEquals;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import com.velratia.earjoy.MainLooper;
import com.velratia.earjoy.bean.adconfig.AdConfigData;
import com.velratia.earjoy.net.base.BaseCacheUtils;
import com.velratia.earjoy.stub.BackendStandIn;
import com.velratia.earjoy.utils.GsonUtils;
import com.velratia.earjoy.utils.SPUtils;
import com.velratia.earjoy.widget.dialog.InterstitialAdFullDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import io.reactivex.disposables.Disposable;
import unnamed.ConfigView;
import unnamed.ProductPresenter;

@RunWith(RobolectricTestRunner.class)
public class ProductPageTest {
    private BackendStandIn backend;
    private ActivityController<AppCompatActivity> host;

    @After
    public void tearDown() throws Exception {
        host.pause().stop().destroy();
        backend.stop();
    }

    private long adsShown() {
        // Counts every interstitial shown since the test began, dismissed ones included, so the
        // total only rises.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof InterstitialAdFullDialog).count();
    }

    /** Slot 3 of the backend's configuration: twice a day, 1800 s apart. */
    @Test
    public void slotAdShowsWithinTheBackendsLimits() throws Exception {
        backend = BackendStandIn.start();
        // The ad configuration list, fetched and cached as the main screen does at its start.
        new ProductPresenter(new ConfigView() {
            // The only callback that does work: it stores the fetched list under the key the
            // page's ad check reads.
            public void setDataSuccess(List<AdConfigData> data, boolean c, boolean a) {
                BaseCacheUtils.putToCache("SP_KEY_INTERSTITIAL_CONFIG", GsonUtils.toJson(data));
            }
            public void addNetDisposable(Disposable d) { }
            public String getPageName() { return "main"; }
            public Lifecycle getViewLifecycle() { return null; }
        }).refreshData();
        // Hosting waits until the cache is filled, so the page finds the configuration when it is
        // added.
        MainLooper.await(() -> !BaseCacheUtils.getCacheData("SP_KEY_INTERSTITIAL_CONFIG").isEmpty());

        host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, ProductFragment.newInstance()).commitNow();
        MainLooper.await(() -> adsShown() == 1);
        ShadowDialog.getLatestDialog().dismiss();

        host.pause().resume();
        // No ad is expected here, so there is no condition to wait on; the pause gives
        // asynchronous work time to show one before the count is checked.
        Thread.sleep(300);
        MainLooper.await(() -> true);
        assertEquals(1, adsShown());

        // 1,801,000 ms is 1801 s ago, one second past the 1800 s gap, so the next resume may show
        // the second ad.
        SPUtils.getInstance().putLong("SP_PRODUCT_REQUEST_INTERVAL", System.currentTimeMillis() - 1_801_000);
        host.pause().resume();
        MainLooper.await(() -> adsShown() == 2);

        SPUtils.getInstance().putLong("SP_PRODUCT_REQUEST_INTERVAL", System.currentTimeMillis() - 1_801_000);
        host.pause().resume();
        Thread.sleep(300);
        MainLooper.await(() -> true);
        // The gap has passed again, but both daily shows are used, so the count stays at 2 and the
        // stored click count is 2.
        assertEquals(2, adsShown());
        assertEquals(2, SPUtils.getInstance().getInt("SP_PRODUCT_CLICK_COUNT", 0));
    }
}
