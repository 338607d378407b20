/*
 * Plays one of two tool sounds, a cleaning track on the first tab and a drainage track on the
 * second, with a start/pause button, a reset button and a progress view with a countdown.
 * setMediaPlayer owns the single MediaPlayer: a tab change, a reset or the end of a track cancels
 * the progress timer, releases the old player and creates a new one for the current tool. While
 * playing, rxTimer refreshes the progress every second from the player position. On each resume
 * the fragment may request an ad config and, on success, show a full-screen ad dialog and update
 * the saved ad counters.
 */
package com.velratia.earjoy.view.main.tools;

import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.tabs.TabLayout;
import com.velratia.earjoy.R;
import com.velratia.earjoy.bean.adconfig.AdConfigInfoBean;
import com.velratia.earjoy.utils.CalendarUtil;
import com.velratia.earjoy.utils.RxTimer;
import com.velratia.earjoy.utils.SPUtils;
import com.velratia.earjoy.utils.Utils;
import com.velratia.earjoy.view.base.BaseFragment;
import com.velratia.earjoy.widget.dialog.InterstitialAdFullDialog;

import unnamed.AdConfigPresenter;
import unnamed.AdView;
import unnamed.DateUtils;
import unnamed.EventTracker;
import unnamed.ToolsBinding;

public class ToolsFragment extends BaseFragment<ToolsBinding> implements AdView{
    public AdConfigPresenter presenter;

    /**
     * Drives the one-second progress updates; this class cancels it before each player release.
     */
    public final RxTimer rxTimer = new RxTimer();

    public MediaPlayer mediaPlayer;

    public static ToolsFragment newInstance() {
        return new ToolsFragment();
    }

    @Override
    public void initView() {
        super.initView();
        presenter = new AdConfigPresenter(this);
        initUI();
        setListener();
        // Loads the cleaning track first, which also makes mediaPlayer non-null before the start
        // button can be pressed.
        setToolType(1);
    }

    private void initUI() {
        binding.tabLayout.setTabRippleColor(null);
        binding.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                binding.tabLayout.setTabRippleColor(null);
                int toolType;
                // Tab position 0 maps to tool type 1 (cleaning) and any other position to 2
                // (drainage); setListener and reset repeat this mapping.
                if (tab.getPosition() == 0) {
                    toolType = 1;
                } else {
                    toolType = 2;
                }
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                int musicId = toolType == 1 ? R.raw.cleanning : R.raw.drainage;
                setMediaPlayer(musicId);
                String text = getString(toolType == 1 ? R.string.tools_cleanning_tip2 : R.string.tools_drainage_tip2);
                binding.tvTip.setText(text);
                int bgDrawableId = toolType == 1 ? R.drawable.shape_add_device_bg : R.drawable.shape_btn_blue;
                binding.btnStart.setBackgroundResource(bgDrawableId);
                // The gradient colors swap between tools: purple to blue for cleaning, blue to
                // purple for drainage.
                int startColorId = toolType == 1 ? R.color.base_purple : R.color.base_blue;
                int endColorId = toolType == 1 ? R.color.base_blue : R.color.base_purple;
                binding.progressView.setProgColor(startColorId, endColorId);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) { }

            @Override
            public void onTabReselected(TabLayout.Tab tab) { }
        });
    }

    private void setListener() {
        binding.btnStart.setOnClickListener(v -> {
            // Pausing leaves rxTimer running, so the progress and countdown stay at the paused
            // position until playback resumes or the player is replaced.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                binding.btnStart.setText(getString(R.string.text_start));
            } else {
                mediaPlayer.start();
                binding.btnStart.setText(getString(R.string.text_player_pause));
                rxTimer.interval(
                        0,
                        1000,
                        number -> {
                            // Progress is a percentage of a 60-second track in whole seconds: at
                            // 30,500 ms, 30500/1000 = 30 and 30*100/60 = 50, and the countdown
                            // gets 60 - 30 = 30 seconds.
                            int progress = mediaPlayer.getCurrentPosition() / 1000 * 100 / 60;
                            binding.progressView.setProgress(progress);
                            binding.tvTime.setText(CalendarUtil.formatSeconds(60 - mediaPlayer.getCurrentPosition() / 1000));
                        }
                );
                int toolType = binding.tabLayout.getSelectedTabPosition() == 0 ? 1 : 2;
                if (toolType == 1) {
                    EventTracker.getInstance().onEvent(getActivity(), "tools_clean");
                } else {
                    EventTracker.getInstance().onEvent(getActivity(), "tools_drainage");
                }
            }
        });

        binding.btnReset.setOnClickListener(v -> reset());
    }

    private void reset() {
        // Reloads the current tab's track, which stops playback, cancels the timer and restores
        // the start label.
        int toolType = binding.tabLayout.getSelectedTabPosition() == 0 ? 1 : 2;
        setToolType(toolType);
    }

    /**
     * 设置音频
     */
    private void setToolType(int toolType) {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        int resId = toolType == 1 ?
                R.raw.cleanning : /* 清洁工具 */
                R.raw.drainage;   /* 排水工具 */
        setMediaPlayer(resId);
    }

    /**
     * 音频播放器
     */
    private void setMediaPlayer(int musicId) {
        rxTimer.cancel();
        binding.btnStart.setText(getString(R.string.text_start));
        // The old player is released here; this method makes a new instance on every call.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = MediaPlayer.create(requireActivity(), musicId);
        mediaPlayer.setLooping(false);
        mediaPlayer.setOnPreparedListener(mp -> {
            binding.progressView.setProgress(0);
            binding.tvTime.setText("01:00");
        });
        // When the track ends, the same reset path replaces the player so the next press starts
        // from the beginning.
        mediaPlayer.setOnCompletionListener(mp -> {
            reset();
        });
    }

    @Override
    public void loadFail() {

    }

    @Override
    public void setDataSuccess(AdConfigInfoBean adConfigData, boolean isFromCache, boolean isFromNet) {
        // A null config changes nothing; otherwise the ad dialog is shown and the click count,
        // today's date and the request time are saved under the same keys that onFragmentResume
        // passes to Utils.requestAd.
        if(adConfigData != null){
            Log.d("aaaaaaaa","adConfigData ="+adConfigData);
            new InterstitialAdFullDialog(getActivity()).loadProduct(adConfigData);
            int oldCount = SPUtils.getInstance().getInt("SP_TOOL_CLICK_COUNT",0);
            SPUtils.getInstance().putInt("SP_TOOL_CLICK_COUNT",oldCount+1);
            SPUtils.getInstance().putString("SP_TOOL_TIME", DateUtils.getToDayStr());
            SPUtils.getInstance().putLong("SP_TOOL_REQUEST_INTERVAL",System.currentTimeMillis());

        }
    }

    @Override
    public ToolsBinding provideViewBinding(ViewGroup container) {
        return ToolsBinding.inflate(getLayoutInflater(), container, false);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        Log.d("aaaaaaaa","toole Utils.requestAd(id,keyTime,keyCount,requestInterval,clickCount)="+
           Utils.requestAd(2,"SP_TOOL_TIME","SP_TOOL_CLICK_COUNT","SP_TOOL_REQUEST_INTERVAL"));
        // Requests ad config id 2 only when Utils.requestAd allows it for these saved keys; the
        // log line above calls it once more with the same arguments.
        if(Utils.requestAd(2,"SP_TOOL_TIME","SP_TOOL_CLICK_COUNT","SP_TOOL_REQUEST_INTERVAL")){
            presenter.refreshData(2);
        }

    }

    @Override
    public String getPageName() {
        return "tools";
    }

    @Override
    public void onDestroy() {
        // The timer is cancelled before the player is stopped and released, and the field is
        // cleared after that.
        rxTimer.cancel();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

}
