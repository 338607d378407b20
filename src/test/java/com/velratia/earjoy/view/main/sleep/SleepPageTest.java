/*
 * Robolectric tests of the sleep page, hosted in a plain activity, against a backend started
 * before each test. They cover categories and the banner from the server and, once offline, from
 * the cache; the countdown text stopping when the page is destroyed; loading, refreshing and
 * paging a category list; a banner track opening the player and then showing in the page's mini
 * player; and the interstitial ad's daily limit. showPage sets host and page. setUp and tearDown
 * reset and pause the shared music player, and tearDown skips a host that a test has already
 * destroyed and cleared.
 */
package com.velratia.earjoy.view.main.sleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.velratia.earjoy.MainLooper;
import com.velratia.earjoy.R;
import com.velratia.earjoy.net.base.BaseCacheUtils;
import com.velratia.earjoy.stub.BackendStandIn;
import com.velratia.earjoy.utils.SPUtils;
import com.velratia.earjoy.view.main.module.sleep.PlayMusicActivity;
import com.velratia.earjoy.view.main.module.sleep.SleepMusic;
import com.velratia.earjoy.view.main.module.sleep.SleepSortListFragment;
import com.velratia.earjoy.widget.dialog.InterstitialAdFullDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import unnamed.CountdownTimer;
import unnamed.MusicPlayer;

@RunWith(RobolectricTestRunner.class)
public class SleepPageTest {
    private BackendStandIn backend;
    private ActivityController<AppCompatActivity> host;
    private SleepFragment page;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start();
        SleepMusic.setUp();
    }

    @After
    public void tearDown() throws Exception {
        if (host != null) {
            host.pause().stop().destroy();
        }
        MusicPlayer.getInstance().pauseMusic();
        backend.stop();
    }

    /** The sleep page as a page of the main screen. */
    private SleepFragment showPage() {
        host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        page = SleepFragment.newInstance();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return page;
    }

    /** The category list the page's pager shows at position. */
    private SleepSortListFragment list(int position) {
        // FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>; null
        // comes back for a position the pager has not created yet.
        return (SleepSortListFragment) page.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + page.binding.viewPager.getId() + ":" + position);
    }

    @Test
    public void pageShowsServerCategoriesAndBannerAndCachedOnesOffline() throws Exception {
        showPage();
        // The three categories and the banner arrive from the backend asynchronously.
        MainLooper.await(() -> page.binding.tabLayout.getTabCount() == 3 && page.bannerAdapter != null);
        assertEquals("Rain", page.binding.tabLayout.getTitleView(0).getText().toString());
        assertEquals(2, page.bannerAdapter.getRealCount());
        assertEquals(View.VISIBLE, page.binding.banner.getVisibility());
        host.pause().stop().destroy();

        // With the backend gone, the second page gets no network answer, and the assertions run at
        // once without waiting, so the categories and both banners must come from the cache the
        // first page filled.
        backend.stop();
        showPage();
        assertEquals(3, page.binding.tabLayout.getTabCount());
        assertEquals("White noise", page.binding.tabLayout.getTitleView(2).getText().toString());
        assertEquals(2, page.bannerAdapter.getRealCount());
        assertEquals(View.GONE, page.binding.loadingView.getVisibility());
    }

    @Test
    public void sleepCountdownStopsTickingWhenThePageIsDestroyed() throws Exception {
        // Started before the page exists, with an empty tick callback, so the page can only pick
        // up a countdown that is already running.
        CountdownTimer.startCountdown(60_000, tick -> { });
        showPage();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, page.binding.countdownText.getVisibility());
        assertTrue(page.remainingMillis < 60_000);
        host.pause().stop().destroy();
        // Cleared so tearDown does not destroy the same host twice.
        host = null;
        long left = page.remainingMillis;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        // Two more minutes on the main looper leave the value unchanged, so the destroyed page no
        // longer ticks.
        assertEquals(left, page.remainingMillis);
    }

    @Test
    public void categoryListLoadsRefreshesAndPages() throws Exception {
        showPage();
        MainLooper.await(() -> page.tabFragments.size() == 3);
        SleepSortListFragment rain = list(0);
        // The first load of the Rain category holds 13 items; loading more adds 3 for 16, and
        // refreshing drops back to 13.
        MainLooper.await(() -> rain.adapter != null && rain.adapter.getItemCount() == 13);

        rain.binding.c.autoLoadMore();
        // Advancing the clock by a second lets delayed work of the load-more run before the wait
        // on the count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        MainLooper.await(() -> rain.adapter.getItemCount() == 16);

        rain.binding.c.autoRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        MainLooper.await(() -> rain.adapter.getItemCount() == 13);

        SleepSortListFragment empty = list(2);
        // The third category has no items, so its list shows the no-data view.
        MainLooper.await(() -> empty.binding.b.findViewById(R.id.loading_no_data).getVisibility() == View.VISIBLE);
    }

    @Test
    public void bannerTrackPlaysAndShowsInTheMiniPlayer() throws Exception {
        showPage();
        MainLooper.await(() -> page.bannerAdapter != null);
        // Without a measure and layout the banner's pages are never bound, and
        // findViewHolderForAdapterPosition would return null.
        page.binding.banner.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        page.binding.banner.layout(0, 0, 1000, 400);
        // ViewPager2 holds its pages in a RecyclerView, its first child.
        RecyclerView pages = (RecyclerView) page.binding.banner.getViewPager2().getChildAt(0);
        pages.findViewHolderForAdapterPosition(page.binding.banner.getCurrentItem()).itemView.performClick();
        Intent open = shadowOf(host.get()).getNextStartedActivity();
        assertEquals("EarJoy101", open.getStringExtra("musicName"));
        // The page only records the start intent; building the player screen from it is what
        // starts playback.
        ActivityController<PlayMusicActivity> player = Robolectric.buildActivity(PlayMusicActivity.class, open).setup();
        MainLooper.await(() -> MusicPlayer.getInstance().isPlaying());
        player.pause().stop().destroy();

        // After the player screen closes, the page's mini player shows the same track's name and,
        // once it has loaded, its cover.
        assertEquals(View.VISIBLE, page.binding.bottomPlayerLayout.getVisibility());
        assertEquals("EarJoy101", page.binding.musicNameText.getText().toString());
        MainLooper.await(() -> page.binding.musicCover.getDrawable() != null);

        page.binding.playButton.performClick();
        assertFalse(MusicPlayer.getInstance().isPlaying());
        page.binding.playButton.performClick();
        MainLooper.await(() -> MusicPlayer.getInstance().isPlaying());
        assertEquals(SleepMusic.track("rain-1.wav"), MusicPlayer.getInstance().getCurrentMusicUrl());
    }

    @Test
    public void interstitialAdShowsOncePerItsLimits() throws Exception {
        // Slot 4 may show once a day with no gap between shows; it is cached before the page
        // starts so the page finds it at once.
        BaseCacheUtils.putToCache("SP_KEY_INTERSTITIAL_CONFIG", "[{\"position\":4,\"dayTimes\":1,\"intervalSeconds\":0}]");
        showPage();
        MainLooper.await(() -> ShadowDialog.getLatestDialog() instanceof InterstitialAdFullDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, SPUtils.getInstance().getInt("SP_SLEEP_CLICK_COUNT", 0));
        ShadowDialog.getLatestDialog().dismiss();

        host.pause().resume();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // Resuming on the same day shows no second ad.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof InterstitialAdFullDialog).count());

        // An old date in SP_SLEEP_TIME lets the next resume show a second ad, as a new day would.
        SPUtils.getInstance().putString("SP_SLEEP_TIME", "2000-01-01");
        host.pause().resume();
        MainLooper.await(() -> ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof InterstitialAdFullDialog).count() == 2);
    }
}
