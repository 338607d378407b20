/*
 * Shows a privacy-policy dialog at launch until the user agrees, then opens MainActivity. initView
 * pauses any playing music, creates the TouristRegisterHelper presenter and calls updateView,
 * which reads the saved consent flag. Agreeing sets up Umeng analytics and Bugly crash reporting,
 * saves consent and a client id, starts the presenter request and the statistics and device
 * helpers, then calls updateView again so the saved flag now leads to MainActivity. Disagreeing
 * asks AppManager to pop all activities and finishes this one.
 */
package com.velratia.earjoy.view.main.splash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.commonsdk.UMConfigure;
import com.velratia.earjoy.activity.MainActivity;
import com.velratia.earjoy.utils.LanguageUtil;
import com.velratia.earjoy.utils.SPUtils;
import com.velratia.earjoy.view.base.BaseActivity;
import com.velratia.earjoy.widget.dialog.PrivacyPolicyDialog;

import java.util.UUID;

import unnamed.AppManager;
import unnamed.EventTracker;
import unnamed.MainView;
import unnamed.MusicPlayer;
import unnamed.ProduceManager;
import unnamed.SplashBinding;
import unnamed.Statistics;
import unnamed.TouristRegisterHelper;

public class SplashActivity extends BaseActivity<SplashBinding> implements MainView {
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Created in initView before updateView runs, so it is already set when onAgree calls
     * refreshData.
     */
    public TouristRegisterHelper presenter;

    @Override
    public void initView() {
        super.initView();
        if (MusicPlayer.getInstance().isPlaying()) {
            MusicPlayer.getInstance().pauseMusic();
        }
        presenter = new TouristRegisterHelper(this);
        updateView();
    }

    @Override
    public void loadFail() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the saved app language right after the base onCreate.
        LanguageUtil.setLanguage(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void initProduceView() {
        // When reached from onAgree, KEY_UID has just been written, so the client id passed on is
        // the kept or newly generated one.
        String deviceProject = SPUtils.getInstance().getString("KEY_DEVICE_PROJECT");
        String deviceAddress = SPUtils.getInstance().getString("KEY_MAC_ADDRESS");
        String userId = SPUtils.getInstance().getString("SP_USER_ID");
        String clientId = SPUtils.getInstance().getString("KEY_UID");
        ProduceManager.getInstance().init(this, deviceProject, deviceAddress, userId, clientId);
    }

    private void initStatistics() {
        EventTracker tracker = EventTracker.getInstance();
        tracker.setStatistics(Statistics.getInstance());
        tracker.init(this);
    }

    private void showDialog() {
        new PrivacyPolicyDialog(this,
                new PrivacyPolicyDialog.OnDialogClickListener() {
                    @Override
                    public void onAgree() {
                        // Within this class, analytics and crash reporting are set up only here,
                        // after the user agrees.
                        UMConfigure.setLogEnabled(true);
                        UMConfigure.submitPolicyGrantResult(getApplicationContext(), true);
                        String appKey = "YOUR_UMENG_APP_KEY";
                        String channel = "default";
                        UMConfigure.init(SplashActivity.this, appKey, channel, UMConfigure.DEVICE_TYPE_PHONE, "");
                        CrashReport.initCrashReport(SplashActivity.this, "YOUR_BUGLY_APP_ID", true);

                        // Consent must be saved before the updateView call at the end, otherwise
                        // that call would show the dialog again instead of opening MainActivity.
                        SPUtils.getInstance().putBoolean("KEY_DEVICE_PRIVACY_POLICY", true);

                        // An existing client id is kept; only a missing or empty one is replaced
                        // by a random UUID, and the value is written back either way.
                        String uid = SPUtils.getInstance().getString("KEY_UID");
                        if (TextUtils.isEmpty(uid)) {
                            uid = UUID.randomUUID().toString();
                        }
                        SPUtils.getInstance().putString("KEY_UID", uid);
                        presenter.refreshData();
                        initStatistics();
                        initProduceView();
                        updateView();
                    }

                    @Override
                    public void onDisagree() {
                        AppManager.getInstance().popAllActivity();
                        SplashActivity.this.finish();
                    }
                }
        ).show();
    }

    private void toMainActivity() {
        // Sets the first-connect retry flag before launching MainActivity; the splash activity is
        // not finished here.
        SPUtils.getInstance().putBoolean("KEY_RETRY_CONNECT_FIRST", true);
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
    }

    private void updateView() {
        // Consent defaults to false, so a fresh install sees the dialog first.
        boolean isAgree = SPUtils.getInstance().getBoolean("KEY_DEVICE_PRIVACY_POLICY", false);
        if (!isAgree) {
            showDialog();
            return;
        }
        toMainActivity();
    }

    @Override
    public void setDataSuccess(String key, boolean data, boolean isFromNet) {
        // Marks tourist registration as done on any success callback; the key, data and source
        // arguments are not checked.
        SPUtils.getInstance().putBoolean("SP_KEY_REGISTER_TOURIST", true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public SplashBinding getViewBinding() {
        return SplashBinding.inflate(getLayoutInflater());
    }

}
