/*
 * Screen that plays one track, reading its id, URL, name and cover URL from the launching intent
 * and swapping in a stored local file path when one is recorded; otherwise it queues a download on
 * a thread pool. On startup, worker threads fill in the name, cover and favorite icon, then decide
 * whether to reload this track on the shared MusicPlayer or leave it paused, and wire the
 * play/pause button and completion listener. Elapsed time is polled every second into a text view,
 * while the total duration arrives as a type-2 PlayStateEvent through NotificationCenter while
 * subscribed. A sleep countdown chosen from dialogs pauses playback when it runs out, and its
 * remaining time is kept in CountdownTimer so onResume can pick it up again. The fields musicId,
 * musicUrl, musicName and iconUrl hold the current track, and completion, playlist picks and
 * favorites all read and rewrite them.
 */
package com.velratia.earjoy.view.main.module.sleep;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Toast;

import com.velratia.earjoy.R;
import com.velratia.earjoy.bean.MusicBean;
import com.velratia.earjoy.database.download.UrlDBManager;
import com.velratia.earjoy.database.favorite.FavoriteDBManager;
import com.velratia.earjoy.net.download.OkhttpClientManager;
import com.velratia.earjoy.utils.CommonUtils;
import com.velratia.earjoy.utils.DownLoadUtil;
import com.velratia.earjoy.utils.RxTimer;
import com.velratia.earjoy.utils.ToastUtil;
import com.velratia.earjoy.utils.notification.NotificationCenter;
import com.velratia.earjoy.utils.notification.Subscriber;
import com.velratia.earjoy.view.base.BaseActivity;
import com.velratia.earjoy.widget.dialog.DefineTimeDialog;
import com.velratia.earjoy.widget.dialog.FavoriteMusicListDialog;
import com.velratia.earjoy.widget.dialog.TimePickDialog;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import unnamed.ActivityPlayMusicBinding;
import unnamed.CountdownTimer;
import unnamed.EventTracker;
import unnamed.MusicLoadTask;
import unnamed.MusicPlayer;
import unnamed.MusicPlaylist;
import unnamed.NetworkUtils;
import unnamed.PlayStateEvent;

public class PlayMusicActivity extends BaseActivity<ActivityPlayMusicBinding> {

    /**
     * Shows the total duration for type-2 events and ignores every other type; registered in
     * onResume and removed in onDestroy.
     */
    private final Subscriber<PlayStateEvent> musicSubscriber;
    /**
     * Built on first use and reused afterwards; one full turn of the cover takes 32 seconds and
     * repeats without end.
     */
    private ObjectAnimator rotationAnimator;
    /**
     * Makes pauseMusic run once per pause; every path that starts playback from this screen clears
     * it again.
     */
    private boolean isPaused = false;
    /**
     * Favorite state of the current track, loaded from the database on a worker thread and flipped
     * by the favorite button.
     */
    private boolean isFavorite = false;
    /**
     * Drives the once-a-second elapsed-time refresh; cancelled by pauseMusicTimer.
     */
    private final RxTimer countdownTimer = new RxTimer();
    private DefineTimeDialog timeDialog;
    /**
     * Sleep countdown left in milliseconds, lowered by 1000 on each tick and copied into
     * CountdownTimer.
     */
    private long remainingMillis;
    /**
     * Created in initVariables and shut down in onDestroy, so onDestroy expects initVariables to
     * have run.
     */
    private ThreadPoolExecutor downloadExecutor;
    private boolean initialized = false;
    private String musicId,musicUrl,musicName,iconUrl;
    /**
     * Message code that mHandler treats as a failed download.
     */
    private final int downloadFailWhat = 404;

    @Override
    public ActivityPlayMusicBinding getViewBinding() {
        return ActivityPlayMusicBinding.inflate(getLayoutInflater());
    }

    /**
     * The four extra keys must match the ones read in initVariables; after starting the screen it
     * logs a music_click event with the id and name.
     */
    public static void actionStart(Context context, String id, String url,String name, String imageUrl) {
        Intent intent = new Intent(context, PlayMusicActivity.class);
        intent.putExtra("musicId", id);
        intent.putExtra("musicUrl", url);
        intent.putExtra("musicName", name);
        intent.putExtra("iconUrl", imageUrl);
        context.startActivity(intent);

        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("music_id", String.valueOf(id));
        map.put("music_name", name);
        EventTracker.getInstance().onEvent(context, "music_click", map);
    }

    public PlayMusicActivity() {
        // The lambda reads binding only when an event arrives, after the view is set up.
        musicSubscriber = e -> {
            if (e.type == 2) {
                String time = formatTime(e.duration);
                binding.tvDuration.setText(time);
            }
        };
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initVariables() {
        super.initVariables();
        Intent intent = getIntent();
        // Without an intent there is no track to show, so the screen closes at once.
        if (intent == null) {
            finish();
            return;
        }

        musicId = intent.getStringExtra("musicId");
        musicUrl = intent.getStringExtra("musicUrl");
        musicName = intent.getStringExtra("musicName");
        iconUrl = intent.getStringExtra("iconUrl");

        // With an unbounded queue the pool stays at its five core threads, and further downloads
        // wait in the queue.
        downloadExecutor = new ThreadPoolExecutor(5, 10, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<>());

        // Download the music if no local copy is stored, otherwise play the local copy
        String localUrl = UrlDBManager.getInstance().getLocalUrlById(this, String.valueOf(musicId));
        // A download starts only when no local path is stored and a remote URL exists; in every
        // other case musicUrl is replaced by the stored path.
        if (TextUtils.isEmpty(localUrl) && !TextUtils.isEmpty(musicUrl)) {
            MusicBean musicBean = new MusicBean();
            // musicId must hold a decimal integer here, or parseInt throws.
            musicBean.setId(Integer.parseInt(musicId));
            musicBean.setName(musicName);
            musicBean.setDownloadUrl(musicUrl);
            download(musicBean);
        } else {
            // From here on the play and equality checks compare the player's URL with this local
            // path.
            musicUrl = localUrl;
        }
    }

    @Override
    public void initView(Bundle bundle) {
        super.initView(bundle);
        binding.ivBack.setOnClickListener(v -> finish());

        // The task fills name, cover and favorite icon, and its onPostExecute starts the
        // elapsed-time refresh.
        new Thread(() -> new MusicInitTask().execute()).start();
        // Shows the active-timer button when a sleep countdown is already running.
        updateSetTimeBtn(CountdownTimer.isCountdownRunning());
        new Thread(() -> new PlayerMusicTask().execute()).start();

        setListener();
    }


    /**
     * initMusicView posts its view changes through runOnUiThread or its own thread, so
     * doInBackground may call it.
     */
    private class MusicInitTask extends AsyncTask<Void, Void, Void> {
        @Override
        public Void doInBackground(Void... voids) {
            runInitMusicView(PlayMusicActivity.this);
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            runStartMusicTimer(PlayMusicActivity.this);
        }
    }

    private class PlayerMusicTask extends AsyncTask<Void, Void, Void> {
        @Override
        public Void doInBackground(Void... voids) {
            // The play decision sets views and listeners, so it runs on the main thread.
            runOnUiThread(() -> runPlayerMusic(PlayMusicActivity.this));
            return null;
        }
    }

    private void playerMusic() {
        // A downloaded track plays from its local file without a network.
        if (!NetworkUtils.isNetworkAvailable(this) && !new File(musicUrl).exists()) {
            ToastUtil.show(R.string.loading_no_net_view_text_hint);
            return;
        }

        // When the shared player is paused on this same track it stays paused with the play icon;
        // any other state reloads this track through MusicLoadTask and spins the cover.
        if (MusicPlayer.getInstance().isPaused() &&
                MusicPlayer.getInstance().getCurrentMusicUrl().equals(musicUrl)) {
            binding.ivPlayPause.setBackgroundResource(R.drawable.ic_playing_btn);
            MusicPlayer.getInstance().pauseMusic();
            stopAnimator();
        } else {
            binding.ivPlayPause.setBackgroundResource(R.drawable.ic_pause);
            new MusicLoadTask(this,musicUrl,musicId,musicName).execute();
            startAnimator();
        }

        // These three steps run in both branches, so the button and completion handling are always
        // set.
        startMusicTimer();
        binding.ivPlayPause.setOnClickListener((v) -> handlePlayPause());
        MusicPlayer.getInstance().setCompletionListener(this::handleMusicCompletion);

    }

    private void handlePlayPause() {
        // Decides by the player's real state, not by isPaused, so a play started elsewhere is
        // still paused correctly.
        if (MusicPlayer.getInstance().isPlaying()) {
            pauseMusic();
        } else {
            playMusic();
        }
    }

    private void handleMusicCompletion() {
        Log.d("MediaPlayer", "handleMusicCompletion()");
        playMusicNext();
        showMusic();
    }

    private void pauseMusic() {
        if (isPaused) return;
        // Animation, player, timer and icon are all stopped before the flag is set, so a second
        // call does nothing.
        stopAnimator();
        MusicPlayer.getInstance().pauseMusic();
        pauseMusicTimer();
        binding.ivPlayPause.setBackgroundResource(R.drawable.ic_playing_btn);
        isPaused = true;
    }

    private void playMusic() {
        // startAnimator posts to the main thread itself, and the icon, flag and timer changes are
        // posted back from this worker thread.
        new Thread(() -> {
            startAnimator();
            new MusicLoadTask(this,musicUrl,musicId,musicName).execute();
            runOnUiThread(() -> {
                binding.ivPlayPause.setBackgroundResource(R.drawable.ic_pause);
                isPaused = false;
                startMusicTimer();
            });
        }).start();
    }

    /**
     * Moves to the next favorite and wraps to the start. Example: with 3 favorites and current
     * index 2, index becomes 3 and is reset to 0.
     */
    private void playMusicNext() {
        startAnimator();
        // In single mode the current music is played again
        if (MusicPlaylist.getMusicPlayOrderMode() != MusicPlaylist.MODE_SINGLE) {
            List<MusicBean> list = MusicPlaylist.getFavoriteMusicList();
            if (!CommonUtils.isEmpty(list)) {
                int index = MusicPlaylist.getCurrentMusicIndex() + 1;
                if (index >= list.size()) {
                    index = 0;
                }

                musicUrl = list.get(index).getDownloadUrl();
                musicId = Integer.toString(list.get(index).getId());
                musicName = list.get(index).getName();
                iconUrl = list.get(index).getImgUrl();
                // Runs after the four fields are set, so the favorite, info and timer updates
                // describe the new track.
                initMusicView();
                MusicPlaylist.setCurrentMusicIndex(index);
                Log.d("quentin","playMusicNext() currentSongIndex = " + index);
            }
        }

        // In single mode, or with an empty favorite list, the fields are unchanged, so the current
        // track is handed to playNextMusic again.
        MusicPlayer.getInstance().playNextMusic(this,musicUrl,musicId);
        binding.ivPlayPause.setBackgroundResource(R.drawable.ic_pause);
        isPaused = false;
        startMusicTimer();
    }

    private void initMusicView() {
        // Each of these steps moves its own view changes to the main thread, so callers on any
        // thread may use this method.
        updateFavoriteIcon();
        updateMusicInfo();
        runOnUiThread(() -> {
            startMusicTimer();
        });
    }

    private void updateFavoriteIcon() {
        new Thread(() -> {
            // The database read stays off the main thread; only the result is posted back.
            boolean isFavoriteStatus = FavoriteDBManager.getInstance().isMusicCollectedByID(this,musicId);
            runOnUiThread(() -> {
                isFavorite = isFavoriteStatus; // 更新变量
                binding.ivFavorite.setBackgroundResource(isFavoriteStatus ? R.drawable.ic_favorite_select : R.drawable.ic_favorite_unselect);
            });
        }).start();
    }

    private void updateMusicInfo() {
        runOnUiThread(() -> {
            binding.tvMusicName.setText(musicName);
            binding.ivCover.showRoundImg(iconUrl);
        });
    }

    private void setListener() {
        binding.ivFavorite.setOnClickListener(view -> {
            switchFavoriteBtn(isFavorite);
        });

        binding.ivSetTimer.setOnClickListener(view -> {
            showSetTimeDialog();
        });

        binding.ivTimerOn.setOnClickListener(view -> {
            showSetTimeDialog();
        });

        binding.ivPlaylist.setOnClickListener(view -> {
            // Passes the current name so the dialog knows which track is playing.
            new FavoriteMusicListDialog(musicName,this, new FavoriteMusicListDialog.OnClickListener() {
                @Override
                public void onItemClick(MusicBean musicBean) {
                    // The chosen track replaces all four current-track fields before it is loaded.
                    musicName = musicBean.getName();
                    iconUrl = musicBean.getImgUrl();
                    musicUrl = musicBean.getDownloadUrl();
                    musicId = String.valueOf(musicBean.getId());
                    new MusicLoadTask(PlayMusicActivity.this,musicUrl,musicId,musicName).execute();
                    binding.ivPlayPause.setBackgroundResource(R.drawable.ic_pause);
                    isPaused = false;
                    initMusicView();
                }

                @Override
                public void onPlayModel(int mode,List<MusicBean> list) {
                    // Any mode other than single or list falls back to the default mode.
                    if (MusicPlaylist.MODE_SINGLE == mode) {
                        MusicPlaylist.setMusicPlayOrderMode(PlayMusicActivity.this,MusicPlaylist.MODE_SINGLE);
                    } else if (MusicPlaylist.MODE_LIST == mode) {
                        MusicPlaylist.setMusicPlayOrderMode(PlayMusicActivity.this,MusicPlaylist.MODE_LIST);
                    } else {
                        MusicPlaylist.setMusicPlayOrderMode(PlayMusicActivity.this,MusicPlaylist.MODE_DEFAULT);
                    }
                }
            }).show();
        });
    }

    /**
     * Removing needs only an id; adding needs both id and URL, otherwise nothing changes and no
     * toast is shown.
     */
    private void switchFavoriteBtn(boolean isFavorite) {
        if (isFavorite) {
            if (!TextUtils.isEmpty(musicId)) {
                FavoriteDBManager.getInstance().deleteFavoriteDBbyID(this, musicId);
                binding.ivFavorite.setBackgroundResource(R.drawable.ic_favorite_unselect);
                this.isFavorite = false;
            }
        } else {
            if (!TextUtils.isEmpty(musicId) && !TextUtils.isEmpty(musicUrl)) {
                FavoriteDBManager.getInstance().insertMusicFavoriteDB(this, musicId, musicName, musicUrl, musicUrl, iconUrl);
                binding.ivFavorite.setBackgroundResource(R.drawable.ic_favorite_select);
                this.isFavorite = true;

                Toast toast = Toast.makeText(this, R.string.sleep_player_toast_add_to_favorite, Toast.LENGTH_LONG);
                // Places the confirmation at the top of the screen.
                toast.setGravity(Gravity.TOP, 0, 0);
                toast.show();
            }
        }
    }

    /**
     * Shows the current duration at once, then hands the timer 0 and 1000 so each callback
     * refreshes the elapsed time.
     */
    private void startMusicTimer() {
        String time = formatTime(MusicPlayer.getInstance().getCurrentDuration());
        Log.d("aaaaaaaaaaaaaaaa","time =" + time);
        binding.layoutTime.setVisibility(View.VISIBLE);
        binding.tvDuration.setText(time);

        countdownTimer.interval(0, 1000, rxTimer -> updateMusicTextView());
    }

    private void updateMusicTextView() {
        // The position in whole seconds, because it is divided by 1000. Example: 125000 ms gives
        // 125, shown as "02:05". Minutes are not wrapped at 60 here.
        long currentSeconds = MusicPlayer.getInstance().getCurrentPosition() / 1000;
        int minutes = (int) (currentSeconds / 60);
        int seconds = (int) (currentSeconds % 60);
        String currentTime = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
        binding.tvCurrentTime.setText(currentTime);
    }

    /**
     * Stops only the elapsed-time refresh; the sleep countdown keeps running.
     */
    private void pauseMusicTimer() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    /**
     * Publishes a type-1 event with the current track and position; called after a track completes
     * and when the screen is destroyed.
     */
    private void showMusic() {
        PlayStateEvent event = new PlayStateEvent();
        event.type = 1;
        event.musicId = musicId;
        event.musicName = musicName;
        event.musicUrl = musicUrl;
        event.iconUrl = iconUrl;
        event.position = MusicPlayer.getInstance().getCurrentPosition();
        NotificationCenter.defaultCenter().publish(event);
    }

    /**
     * Minutes are taken modulo 60, so hours are dropped. Example: 3725000 ms gives 3725 seconds,
     * 62 minutes shown as 02, and 5 seconds, giving "02:05".
     */
    private String formatTime(int milliseconds) {
        int minutes = (milliseconds / 1000 / 60) % 60;
        int seconds = (milliseconds / 1000) % 60;
        return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
    }

    private void startAnimator() {
        // Posted to the main thread because playMusic and playMusicNext may call it from other
        // threads.
        runOnUiThread(() -> {
            if (rotationAnimator == null) {
                rotationAnimator = ObjectAnimator.ofFloat(binding.ivCover, "rotation", 0f, 360f);
                rotationAnimator.setDuration(32000);
                rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
                rotationAnimator.setInterpolator(new LinearInterpolator());
            }
            rotationAnimator.start();
        });
    }

    private void stopAnimator() {
        if (rotationAnimator != null && rotationAnimator.isRunning()) {
            // Cancel leaves the cover at its current angle instead of snapping it back.
            rotationAnimator.cancel();
        }
    }

    private void showSetTimeDialog() {
        // Kept in a field so the custom time picker can mark its choice in this dialog.
        timeDialog = new DefineTimeDialog(this, new DefineTimeDialog.OnDialogClickListener() {
            @Override
            public void onSelectTime(int minutes) {
                runTimeDialogData(PlayMusicActivity.this,minutes);
                runUpdateSetTimeBtn(PlayMusicActivity.this,CountdownTimer.isCountdownRunning());
            }

            @Override
            public void onCustomTime() {
                TimePickDialog dialog = new TimePickDialog(PlayMusicActivity.this, new TimePickDialog.OnDialogClickListener() {
                    @Override
                    public void onSelect(int hour, int minute) {
                        // Example: 1 hour 30 minutes gives 90 minutes.
                        int totalMinutes = hour * 60 + minute;
                        runTimeDialogData(PlayMusicActivity.this,totalMinutes);
                        timeDialog.updateSelectedTimeUIByDefine(totalMinutes);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialog.show();
            }
        });
        timeDialog.show();
    }

    private void timeDialogData(int minute) {
        // Example: 30 minutes gives 1800000 ms. With 0 minutes the countdown still restarts at 0
        // ms, so its first tick takes the finish branch.
        remainingMillis = minute * 60L * 1000L;
        // Playback resumes only when the player is paused on this same track.
        if (minute > 0 && MusicPlayer.getInstance().isPaused() &&
                MusicPlayer.getInstance().getCurrentMusicUrl().equals(musicUrl)) {
            playMusic();
        }
        timerWork();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag keeps this task to one run for this instance.
        if (!initialized) {
            initialized = true;

            new MusicInitTask().execute();
        }
    }
 
    @Override
    public void onResume() {
        super.onResume();

        // Subscribes each time the screen returns, matching the unsubscribe in onDestroy.
        NotificationCenter.defaultCenter().subscriber(PlayStateEvent.class, musicSubscriber);

        // Brings the cover animation in line with a player that may have changed while away.
        if (MusicPlayer.getInstance().isPlaying()) {
            startAnimator();
        } else {
            stopAnimator();
        }

        new Thread(() -> {
            // A countdown started earlier is taken over and shown here; otherwise its text is
            // cleared on the main thread.
            if (CountdownTimer.isCountdownRunning()) {
                remainingMillis = CountdownTimer.getRemainingTime();
                timerWork();
            } else {
                runOnUiThread(() -> binding.tvCountdown.setText(""));
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The current track and position are published before unsubscribing, so other subscribers
        // learn what is playing.
        pauseMusicTimer();
        showMusic();
        NotificationCenter.defaultCenter().unsubscribe(PlayStateEvent.class, musicSubscriber);
        OkhttpClientManager.getInstance(this).cancelRequest();

        if (!downloadExecutor.isShutdown()) {
            // shutdownNow interrupts running downloads and drops queued ones.
            downloadExecutor.shutdownNow();
        }

        Animator animator = rotationAnimator;
        if (animator != null) {
            animator.cancel();
        }
    }


    /**
     * Pausing a running countdown first keeps a single countdown ticking. Each tick shows the time
     * left, then takes off a second. Example: 3661000 ms shows "01:01:01" and leaves 3660000.
     */
    private void timerWork() {
        if (CountdownTimer.isCountdownRunning()) {
            CountdownTimer.pauseCountdownTimer();
        }

        CountdownTimer.startCountdown(remainingMillis, tick -> {
            // Any value of 999 ms or less counts as finished.
            if (remainingMillis > 999) {
                long h = TimeUnit.MILLISECONDS.toHours(remainingMillis);
                long m = TimeUnit.MILLISECONDS.toMinutes(remainingMillis) % 60;
                long s = TimeUnit.MILLISECONDS.toSeconds(remainingMillis) % 60;
                String time = String.format(Locale.getDefault(), "%02d:%02d:%02d", h, m, s);
                binding.tvCountdown.setText(time);
                remainingMillis -= 1000;
                // Copied to the shared timer so onResume can continue the countdown.
                CountdownTimer.setRemainingTime(remainingMillis);
            } else {
                // Countdown finished: stop playback
                pauseMusic();
                if (CountdownTimer.isCountdownRunning()) {
                    CountdownTimer.pauseCountdownTimer();
                }
                updateSetTimeBtn(false);
            }
        });
    }

    private void download(MusicBean music) {
        downloadExecutor.execute(() -> {
            try {
                // DownLoadUtil reports back through mHandler; any exception is only logged, so a
                // failure does not stop the screen.
                new DownLoadUtil().download(this, music,mHandler);
            } catch (Exception e) {
                Log.e("Download", "Error downloading music", e);
            }
        });
    }

    /**
     * Handles messages on the main thread: code 1 does nothing, and downloadFailWhat logs an event
     * with the current id and name.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:

                    break;
                case downloadFailWhat:
                    // Report a failed download
                    ArrayMap<String, String> map = new ArrayMap<>();
                    map.put("music_id", musicId);
                    map.put("music_name", musicName);
                    EventTracker.getInstance().onEvent(PlayMusicActivity.this, "music_download_fail", map);
                    break;
            }
        }
    };

    private void updateSetTimeBtn(boolean open) {
        // Exactly one of the two timer buttons is visible, and both open the same dialog.
        if (open) {
            binding.ivTimerOn.setVisibility(View.VISIBLE);
            binding.ivSetTimer.setVisibility(View.GONE);
        } else {
            binding.ivTimerOn.setVisibility(View.GONE);
            binding.ivSetTimer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * These static helpers each forward to the matching instance method of the given activity.
     */
    private static void runInitMusicView(PlayMusicActivity activity) {
        activity.initMusicView();
    }

    private static void runStartMusicTimer(PlayMusicActivity activity) {
        activity.startMusicTimer();
    }

    private static void runPlayerMusic(PlayMusicActivity activity) {
        activity.playerMusic();
    }

    private static void runTimeDialogData(PlayMusicActivity activity,int minute) {
        activity.timeDialogData(minute);
    }

    private static void runUpdateSetTimeBtn(PlayMusicActivity activity,boolean open) {
        activity.updateSetTimeBtn(open);
    }
}
