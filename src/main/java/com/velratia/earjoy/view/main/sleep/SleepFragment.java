/*
 * Drives the sleep-content screen: a banner carousel, a row of category tabs each backed by a list
 * fragment, a bottom bar for the current track and a sleep-countdown label. Banner and tab data
 * come from presenters that call back into setBannerSuccess and loadTabSuccess. Those callbacks
 * write the lists to the cache as JSON and rebuild the views, while loadData and the resume paths
 * read that cache first so the page can render before or without a network response. Track changes
 * arrive as PlayStateEvent notifications that update the shared musicId, musicName, musicUrl and
 * musicImgUrl fields read by the bottom-bar listeners. initView must run before loadData, since it
 * creates the presenters and the network receiver that loadData uses.
 */
package com.velratia.earjoy.view.main.sleep;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.velratia.earjoy.R;
import com.velratia.earjoy.bean.MusicBean;
import com.velratia.earjoy.bean.adconfig.AdConfigInfoBean;
import com.velratia.earjoy.bean.sleep.ResponseBannerBean;
import com.velratia.earjoy.bean.sleep.ResponseTabBean;
import com.velratia.earjoy.bean.sleep.SleepBannerBean;
import com.velratia.earjoy.bean.sleep.SleepTabItemBean;
import com.velratia.earjoy.net.base.BaseCacheUtils;
import com.velratia.earjoy.net.cache.CacheKeyEnum;
import com.velratia.earjoy.utils.CommonUtils;
import com.velratia.earjoy.utils.GsonUtils;
import com.velratia.earjoy.utils.RxTimer;
import com.velratia.earjoy.utils.SPUtils;
import com.velratia.earjoy.utils.SharedPreferenceUtils;
import com.velratia.earjoy.utils.StatusBarUtils;
import com.velratia.earjoy.utils.Utils;
import com.velratia.earjoy.utils.notification.NotificationCenter;
import com.velratia.earjoy.utils.notification.Subscriber;
import com.velratia.earjoy.view.base.BaseFragment;
import com.velratia.earjoy.view.main.module.home.device.AddDeviceActivity;
import com.velratia.earjoy.view.main.module.sleep.PlayMusicActivity;
import com.velratia.earjoy.view.main.module.sleep.SleepSortListFragment;
import com.velratia.earjoy.widget.LoadingView;
import com.velratia.earjoy.widget.dialog.AddDeviceTipDialog;
import com.velratia.earjoy.widget.dialog.FavoriteMusicListDialog;
import com.velratia.earjoy.widget.dialog.InterstitialAdFullDialog;
import com.youth.banner.indicator.CircleIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import unnamed.MusicPlaylist;
import unnamed.DeviceViewModel;
import unnamed.SleepBannerView;
import unnamed.EventTracker;
import unnamed.MusicPlayer;
import unnamed.MainPagerAdapter;
import unnamed.BannerPresenter;
import unnamed.MusicLoadTask;
import unnamed.AdView;
import unnamed.NetworkUtils;
import unnamed.BannerAdapter;
import unnamed.CountdownTimer;
import unnamed.SleepFragmentBinding;
import unnamed.DateUtils;
import unnamed.TabPresenter;
import unnamed.AdConfigPresenter;
import unnamed.SleepTabView;
import unnamed.PlayStateEvent;
import unnamed.JsonUtils;

public class SleepFragment extends BaseFragment<SleepFragmentBinding> implements SleepTabView, SleepBannerView, LoadingView.CallBack, AdView {
    /**
     * Ticks once a second while a countdown is running. It is cancelled before every restart so
     * that only one interval at a time lowers remainingMillis, and cancelled again in onDestroy.
     */
    public final RxTimer countdownTimer = new RxTimer();
    public BannerPresenter bannerPresenter;
    public TabPresenter tabPresenter;
    public AdConfigPresenter adPresenter;
    /**
     * Current track, copied from each type-1 PlayStateEvent or from a favorite-list pick. The
     * bottom-bar listeners read these fields at click time, so a click uses the latest values.
     */
    public String musicId;
    public String musicName;
    public String musicUrl;
    public String musicImgUrl;
    /**
     * Tab selected when initTabView builds the tab layout.
     */
    public int tabIndex = 0;
    public List<Fragment> tabFragments = new ArrayList<>();
    public AddDeviceTipDialog addDeviceDialog;
    public DeviceViewModel viewModel;
    public NetworkUtils networkReceiver;//网络状态监听类
    public SleepFragmentBinding binding;
    public BannerAdapter bannerAdapter;
    /**
     * Raw JSON last read from the cache. Only emptiness is checked here, and both this and
     * tabCache must be non-empty for cached content to count as usable.
     */
    public String bannerCache;//轮播缓存
    public String tabCache;//tab缓存
    /**
     * Seeded from CountdownTimer and lowered by 1000 on each tick in updateRemainingTimerView.
     */
    public long remainingMillis = 0L; // 剩余时间，以毫秒为单位

    /**
     * Handles playback-state notifications. Only type 1 touches the bottom bar, but the countdown
     * check below runs for every event, so any event restarts or hides the countdown label.
     */
    public final Subscriber<PlayStateEvent> playStateSubscriber = event -> {

        if (event.type == 1) {//刷新底部音乐View
            binding.bottomPlayerLayout.setVisibility(View.VISIBLE);
            MusicPlayer musicPlayer = MusicPlayer.getInstance();
            if (musicPlayer.isPlaying()) {
                binding.playButton.setBackgroundResource(R.drawable.ic_sleep_home_suspend);
            } else {
                binding.playButton.setBackgroundResource(R.drawable.ic_sleep_home_play);
            }
            SleepFragment.this.musicId = event.musicId;
            SleepFragment.this.musicName = event.musicName;
            SleepFragment.this.musicUrl = event.musicUrl;
            SleepFragment.this.musicImgUrl = event.iconUrl;
            initBottom();

            // These listeners are set again on every type-1 event. Because they read the fields
            // rather than captured values, a click uses whichever track arrived last.
            binding.playButton.setOnClickListener(v -> {//音频播放
                if (MusicPlayer.getInstance().isPlaying()) {
                    MusicPlayer.getInstance().pauseMusic();
                    binding.playButton.setBackgroundResource(R.drawable.ic_sleep_home_play);
                } else {
                    // Playback starts through a new MusicLoadTask with the stored URL and id, and
                    // the icon flips to pause at once, before loading finishes.
                    new MusicLoadTask(getActivity(), musicUrl, musicId, musicName).execute();
                    binding.playButton.setBackgroundResource(R.drawable.ic_sleep_home_suspend);
                }
            });
            binding.favoriteListButton.setOnClickListener(v -> {//收藏列表
                FavoriteMusicListDialog musicListDialog = new FavoriteMusicListDialog(musicName, getActivity(), new FavoriteMusicListDialog.OnClickListener() {
                    @Override
                    public void onItemClick(MusicBean bean) {
                        // Picking a favorite makes it the current track. The fields are set first
                        // so that both the load task and refreshBottom see the new values.
                        SleepFragment.this.musicId = String.valueOf(bean.getId());
                        SleepFragment.this.musicName = bean.getName();
                        SleepFragment.this.musicUrl = bean.getDownloadUrl();
                        SleepFragment.this.musicImgUrl = bean.getImgUrl();
                        new MusicLoadTask(getActivity(), musicUrl, musicId, musicName).execute();
                        SleepFragment.refreshBottom(SleepFragment.this);
                    }

                    @Override
                    public void onPlayModel(int mode, List<MusicBean> allFavoriteMusicsList) {
                        // Any mode other than the default or alternate constant falls through to
                        // the fallback mode.
                        if (MusicPlaylist.PLAY_MODE_DEFAULT == mode) {
                            MusicPlaylist.setMusicPlayOrderMode(getActivity(),MusicPlaylist.PLAY_MODE_DEFAULT);
                        } else if (MusicPlaylist.PLAY_MODE_ALTERNATE == mode) {
                            MusicPlaylist.setMusicPlayOrderMode(getActivity(),MusicPlaylist.PLAY_MODE_ALTERNATE);
                        } else {
                            MusicPlaylist.setMusicPlayOrderMode(getActivity(),MusicPlaylist.PLAY_MODE_FALLBACK);
                        }
                    }
                });
                musicListDialog.show();
            });
            binding.bottomPlayerLayout.setOnClickListener(new View.OnClickListener() {//底部跳转到播放页面
                @Override
                public void onClick(View view) {
                    PlayMusicActivity.actionStart(getActivity(), musicId, musicUrl, musicName, musicImgUrl);

                }
            });
        }
        // Uses the same logic as initView: it takes the remaining time from CountdownTimer, shows
        // the label and starts a fresh one-second interval whose first tick fires at once.
        if (CountdownTimer.isCountdownRunning()) {
            remainingMillis =CountdownTimer.getRemainingTime();
            binding.countdownText.setVisibility(View.VISIBLE);
            countdownTimer.cancel();
            countdownTimer.interval(0,1000, tick -> {
                updateRemainingTimerView();
            });

        } else {
            binding.countdownText.setVisibility(View.GONE);
            countdownTimer.cancel();
        }
    };
    public static SleepFragment newInstance() {
        return new SleepFragment();
    }

    /**
     * Static accessors used from the anonymous listeners in loadData and the favorite dialog.
     */
    public static TabPresenter getTabPresenter(SleepFragment fragment) {
        return fragment.tabPresenter;
    }

    public static BannerPresenter getBannerPresenter(SleepFragment fragment) {
        return fragment.bannerPresenter;
    }

    public static void refreshBottom(SleepFragment fragment) {
        fragment.initBottom();
    }

    @Override
    public void showLoading() {
        binding.loadingView.showLoadingView();
    }

    @Override
    public void loadFail() {

    }

    @Override
    public void showEmpty() {
        binding.loadingView.showNoDataView();
    }

    /**
     * Checks for a null binding before both hide calls on the loading view.
     */
    @Override
    public void hideLoadingView() {
        if (binding != null) {
            binding.loadingView.hide();
            binding.loadingView.hideAllView();
        }
    }

    @Override
    public String getPageName() {
        return "sleep";
    }

    /**
     * Draws the cover and title from the current track fields, so callers set those fields first.
     */
    private void initBottom() {
        binding.musicCover.showRoundImg(musicImgUrl);
        binding.musicNameText.setText(musicName);
    }

    @Override
    public void initView() {
        super.initView();
        StatusBarUtils.setStatusBarDark(getActivity(), false);

        // The DeviceViewModel is scoped to this fragment. The receiver registered below is
        // unregistered in onDestroy.
        viewModel = new ViewModelProvider(this).get(DeviceViewModel.class);
        networkReceiver = new NetworkUtils(getActivity());
        networkReceiver.registerNetworkReceiver();
        // Restores the countdown label when the page is created while a countdown is already
        // running, using the same logic as the PlayStateEvent handler.
        if (CountdownTimer.isCountdownRunning()) {
            remainingMillis =CountdownTimer.getRemainingTime();
            binding.countdownText.setVisibility(View.VISIBLE);
            countdownTimer.cancel();
            countdownTimer.interval(0,1000, tick -> {
                updateRemainingTimerView();
            });

        } else {
            binding.countdownText.setVisibility(View.GONE);
            countdownTimer.cancel();
        }

        // From here on every PlayStateEvent reaches playStateSubscriber until onDestroy
        // unsubscribes it.
        NotificationCenter.defaultCenter().subscriber(PlayStateEvent.class, playStateSubscriber);
        binding.loadingView.setLoadingViewCallBack(SleepFragment.this);
        bannerPresenter = new BannerPresenter(this);
        tabPresenter = new TabPresenter(this);
        adPresenter = new AdConfigPresenter(this);
        binding.tabLayout.setNestedScrollingEnabled(false);
        // Tabs stay hidden until initTabView has a list to show.
        binding.tabContainer.setVisibility(View.GONE);
        //音频播放模式
        int mode = (int) SharedPreferenceUtils.get(getContext(), "music_loop_mode", MusicPlaylist.PLAY_MODE_DEFAULT);
        MusicPlaylist.setMusicPlayOrderMode(getContext(),mode);
    }


    @Override
    public void loadData() {
        //网络监听
        networkReceiver.setNetworkStateListener(new NetworkUtils.NetworkStateListener() {
            @Override
            public void onNetworkConnected() {
                SleepFragment.getTabPresenter(SleepFragment.this).refreshData();
                SleepFragment.getBannerPresenter(SleepFragment.this).refreshData();
            }

            @Override
            public void onNetworkDisconnected() {
            }

        });
        // Cached content is shown only when both banner and tab JSON exist. If either is missing,
        // the page waits for the presenters.
        bannerCache = BaseCacheUtils.getCacheData(CacheKeyEnum.SLEEP_BANNER_CACHE_KEY.getKey());
        tabCache = BaseCacheUtils.getCacheData(CacheKeyEnum.SLEEP_TAB_CACHE_KEY.getKey());
        if (!TextUtils.isEmpty(bannerCache) && !TextUtils.isEmpty(tabCache)) {
            hideLoadingView();
            // A parse failure here, including a tab id that is not a number, is caught, which
            // leaves the page to the fresh requests below.
            try {
                Log.e("SleepFragment","cacheBannerData ="+bannerCache);
                setBanner(JsonUtils.parseArray(bannerCache, SleepBannerBean.class), false);

                initTabView(JsonUtils.parseArray(tabCache, SleepTabItemBean.class));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Fresh data is requested whether or not the cache was shown. The success callbacks then
        // overwrite both the cache and the views.
        tabPresenter.refreshData();
        bannerPresenter.refreshData();
    }

    @Override
    public void loadTabSuccess(List<SleepTabItemBean> list, boolean isFirst) {
        Log.i("SleepFragment", "loadTabSuccess:list:" + list.size());
        // An empty result leaves the cache and the current tabs as they are.
        if (CommonUtils.isEmpty(list)) {
            return;
        }
        // The list is cached as JSON before the views are built, so later loads and showNetError
        // can find it.
        String json = GsonUtils.toJson(list);
        BaseCacheUtils.putToCache(CacheKeyEnum.SLEEP_TAB_CACHE_KEY.getKey(), json);
        initTabView(list);
    }

    @Override
    public void setDataSuccess(AdConfigInfoBean bean, boolean isFirst, boolean isRefresh) {
        // A null bean means no ad: nothing is shown and the counters stay unchanged.
        if (bean != null) {
            new InterstitialAdFullDialog(getActivity()).loadProduct(bean);

            // The counter, day string and timestamp use the same keys that onFragmentResume passes
            // to Utils.requestAd. Each shown ad therefore feeds the check that decides whether the
            // next one is requested.
            int clickCount = SPUtils.getInstance().getInt("SP_SLEEP_CLICK_COUNT", 0);
            SPUtils.getInstance().putInt("SP_SLEEP_CLICK_COUNT", clickCount + 1);
            SPUtils.getInstance().putString("SP_SLEEP_TIME", DateUtils.getToDayStr());
            SPUtils.getInstance().putLong("SP_SLEEP_REQUEST_INTERVAL", System.currentTimeMillis());
        }
    }

    @Override
    public void showNetError(int failCode) {
        // With both caches present, the content already shown stays and only the loading view is
        // hidden. Otherwise the failure code picks the state view: 1007 gives the no-data view and
        // any other code gives the no-network view.
        bannerCache = BaseCacheUtils.getCacheData(CacheKeyEnum.SLEEP_BANNER_CACHE_KEY.getKey());
        tabCache = BaseCacheUtils.getCacheData(CacheKeyEnum.SLEEP_TAB_CACHE_KEY.getKey());
        if (!TextUtils.isEmpty(bannerCache) && !TextUtils.isEmpty(tabCache)) {
            binding.loadingView.setVisibility(View.GONE);
        } else {
            if (failCode == 1007) {
                binding.loadingView.showNoDataView();
            } else {
                binding.loadingView.showNoNetView();
            }
        }
    }

    @Override
    public SleepFragmentBinding provideViewBinding(ViewGroup container) {
        // Stored in the binding field that the methods and listeners here use.
        binding = SleepFragmentBinding.inflate(getLayoutInflater(), container, false);
        return binding;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The same status-bar call is repeated in initView and onFragmentResume.
        StatusBarUtils.setStatusBarDark(getActivity(), false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the subscription, the timer and the network receiver set up in initView.
        NotificationCenter.defaultCenter().unsubscribe(PlayStateEvent.class, playStateSubscriber);
        countdownTimer.cancel();
        networkReceiver.unregisterNetworkReceiver();
    }


    /**
     * Rebuilds every tab fragment from scratch, so the pager and tab layout match the latest list,
     * and each item's id must parse as an int. For example, ids "3" and "7" produce two
     * SleepSortListFragment pages with tab ids 3 and 7, each given this fragment's arguments.
     */
    private void initTabView(List<SleepTabItemBean> list) {
        tabFragments.clear();
        binding.tabContainer.setVisibility(View.VISIBLE);
        String[] tabTitleStrings = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            String tabName = list.get(i).getName();
            int tabID = Integer.parseInt(list.get(i).getId());
            tabTitleStrings[i] = tabName;
            tabFragments.add(SleepSortListFragment.newInstance(tabID, tabName, getArguments()));
        }
        MainPagerAdapter adapter = new MainPagerAdapter(tabFragments, getChildFragmentManager());
        binding.viewPager.setAdapter(adapter);
        // The offscreen limit equals the tab count, so each tab page stays in memory once created
        // rather than being destroyed when off screen.
        binding.viewPager.setOffscreenPageLimit(tabFragments.size());
        binding.viewPager.setScroll(false);
        binding.tabLayout.setViewPager(binding.viewPager, tabTitleStrings);
        binding.tabLayout.setCurrentTab(tabIndex);
        binding.tabLayout.setIndicatorColor(getResources().getColor(R.color.base_purple));
        // Posted so the colour is applied after the tab layout has handled the calls above.
        binding.tabLayout.post(new Runnable() {
            @Override
            public void run() {
                binding.tabLayout.setTextSelectColor(getResources().getColor(R.color.base_purple));

            }
        });

    }

    /**
     * A null or empty list hides the banner. The adapter and its indicator are built only once, so
     * scrollBarFadeEnable matters only on the first call and later calls just swap the data.
     */
    private void setBanner(List<SleepBannerBean> list, boolean scrollBarFadeEnable) {//轮播
        if (CommonUtils.isEmpty(list)) {
            binding.banner.setVisibility(View.GONE);
        } else {
            binding.banner.setVisibility(View.VISIBLE);
        }

        if (bannerAdapter == null) {
            bannerAdapter = new BannerAdapter(getActivity(), list, scrollBarFadeEnable);
            binding.banner
                    .setAdapter(bannerAdapter)
                    .addBannerLifecycleObserver(this)
                    .setIndicator(new CircleIndicator(getActivity()))
                    .setBannerRound2(20.0f);
        }
        bannerAdapter.setDatas(list);
        bannerAdapter.setOnItemClickListener(new BannerAdapter.OnItemClickListener() {
            @Override
            public void click(SleepBannerBean bean) {
                // The title passed to the player is the app name followed by the banner id; for
                // example, id 12 gives the app name with "12" appended.
                PlayMusicActivity.actionStart(getActivity(), String.valueOf(bean.getId()), bean.getMusicUrl(), getString(R.string.app_name) + bean.getId(), bean.getImageUrl());
            }
        });
    }

    @Override
    public void setBannerSuccess(List<SleepBannerBean> list, boolean isFirst, boolean isLoop) {
        Log.i("SleepFragment", "saveResultData:list:" + list.size());
        if (CommonUtils.isEmpty(list)) {
            return;
        }
        String json = GsonUtils.toJson(list);
        Log.i("SleepFragment", "saveResultData:json:" + json);
        BaseCacheUtils.putToCache(CacheKeyEnum.SLEEP_BANNER_CACHE_KEY.getKey(), json);
        // The presenter's isLoop flag is passed as scrollBarFadeEnable, which takes effect only if
        // the adapter does not exist yet.
        setBanner(list, isLoop);
    }

    @Override
    public void hideBanner() {
        // Null goes through the empty branch of setBanner and hides the carousel.
        setBanner(null, false);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        StatusBarUtils.setStatusBarDark(getActivity(), false);

        // The ad is requested only when Utils.requestAd approves it, based on the three stored
        // values that setDataSuccess writes.
        if (Utils.requestAd(4, "SP_SLEEP_TIME", "SP_SLEEP_CLICK_COUNT", "SP_SLEEP_REQUEST_INTERVAL")) {
            adPresenter.refreshData(4);
        }
    }

    private void showAddDeviceDialog() {
        // Any existing dialog is dismissed and dropped first, so each call builds a new dialog
        // below.
        dismissDeleteDeviceDialog();
        if (addDeviceDialog == null) {
            addDeviceDialog = new AddDeviceTipDialog(getActivity(), new AddDeviceTipDialog.OnClickListListener() {
                @Override
                public void onOk() {
                    Intent intent = new Intent(getActivity(), AddDeviceActivity.class);
                    startActivity(intent);
                    EventTracker.getInstance().onEvent(getActivity(), "add_device_click");
                }

            });
        }
        if (!addDeviceDialog.isShowing()) {
            addDeviceDialog.show();
        }
    }

    private void dismissDeleteDeviceDialog() {
        if (null != addDeviceDialog) {
            if (addDeviceDialog.isShowing()) {
                addDeviceDialog.dismiss();
            }
            addDeviceDialog = null;
        }
    }

    @Override
    public void onRetry() {
        if (tabPresenter != null) {
            tabPresenter.refreshData();
        }
        if (bannerPresenter != null) {
            bannerPresenter.refreshData();
        }
    }

    /**
     * Called each second, it subtracts first and then formats, so the label shows the time after
     * the tick. For example, 3,661,500 ms becomes 3,660,500, giving 1 hour, 61 % 60 = 1 minute and
     * 3660 % 60 = 0 seconds, shown as 01:01:00. Once 999 ms or less remain, the label is hidden.
     */
    private void updateRemainingTimerView() {
        remainingMillis -= 1000;
        if (remainingMillis > 999) {
            long hours = TimeUnit.MILLISECONDS.toHours(remainingMillis);
            long minutes = TimeUnit.MILLISECONDS.toMinutes(remainingMillis) % 60;
            long seconds = TimeUnit.MILLISECONDS.toSeconds(remainingMillis) % 60;

            String timerText = String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
            if (binding != null) {
                binding.countdownText.setText(timerText);
            }
        } else {
            if (binding != null) {
                binding.countdownText.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onFragmentResume(boolean isFirstVisible) {
        super.onFragmentResume(isFirstVisible);
        if (binding != null) {
            if (binding.bottomPlayerLayout.getVisibility() == View.VISIBLE) {
                MusicPlayer musicPlayer = MusicPlayer.getInstance();
                // The pause icon shows only when the player reports playing and not paused; any
                // other state shows the play icon.
                if (!musicPlayer.isPaused() && musicPlayer.isPlaying()) {
                    binding.playButton.setBackgroundResource(R.drawable.ic_sleep_home_suspend);
                } else {
                    binding.playButton.setBackgroundResource(R.drawable.ic_sleep_home_play);
                }
            }
        }
        bannerCache = BaseCacheUtils.getCacheData(CacheKeyEnum.SLEEP_BANNER_CACHE_KEY.getKey());
        tabCache = BaseCacheUtils.getCacheData(CacheKeyEnum.SLEEP_TAB_CACHE_KEY.getKey());
        // Reloads only if either cache is empty, so a resumed page with both caches keeps what it
        // already shows.
        if (TextUtils.isEmpty(bannerCache) || TextUtils.isEmpty(tabCache)) {
            Log.d("SleepFragment", "cache=======is===Empty");
            if (tabPresenter != null) {
                tabPresenter.refreshData();
            }
            if (bannerPresenter != null) {
                bannerPresenter.refreshData();
            }
        }

    }
}
