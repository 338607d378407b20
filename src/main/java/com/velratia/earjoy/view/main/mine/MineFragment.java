/*
 * Builds the "mine" tab. initView wires each row's clicks and fills the theme, language and update
 * labels from values kept in SPUtils, and onClick sends each row to its own activity. Version info
 * is fetched in onFragmentResume until SP_UPDATE_GET is set. loadVersionSuccess caches it as JSON
 * under SP_UPDATE_DATA, and initView, the update row and the permission callback later read it
 * back through getData. Ads are gated by Utils.requestAd on resume, and setDataSuccess writes the
 * count and time keys that gate reads. updateLauncher must be registered in onCreate, before any
 * path hands it to ApkInstaller.
 */
package com.velratia.earjoy.view.main.mine;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.velratia.earjoy.R;
import com.velratia.earjoy.bean.adconfig.AdConfigInfoBean;
import com.velratia.earjoy.bean.update.VersionData;
import com.velratia.earjoy.database.device.DeviceInfo;
import com.velratia.earjoy.database.device.DeviceInfoDatabase;
import com.velratia.earjoy.utils.CommonUtils;
import com.velratia.earjoy.utils.SPUtils;
import com.velratia.earjoy.utils.StatusBarUtils;
import com.velratia.earjoy.utils.Utils;
import com.velratia.earjoy.view.base.BaseFragment;
import com.velratia.earjoy.view.main.Jieli.search.SearchDeviceActivity;
import com.velratia.earjoy.view.main.feedback.FeedbackActivity;
import com.velratia.earjoy.view.main.login.LoginActivity;
import com.velratia.earjoy.view.main.module.mine.AboutActivity;
import com.velratia.earjoy.view.main.module.mine.LanguageActivity;
import com.velratia.earjoy.view.main.module.mine.SettingActivity;
import com.velratia.earjoy.view.main.module.mine.StatementActivity;
import com.velratia.earjoy.view.main.module.mine.ThemeActivity;
import com.velratia.earjoy.widget.dialog.InterstitialAdFullDialog;

import java.util.List;

import unnamed.ApkInstaller;
import unnamed.AdConfigPresenter;
import unnamed.AdView;
import unnamed.DateUtils;
import unnamed.InterstitialAdManager;
import unnamed.MineBinding;
import unnamed.VersionPresenter;
import unnamed.VersionView;

/**
 * 我的
 */
public class MineFragment extends BaseFragment<MineBinding> implements View.OnClickListener, AdView, VersionView {

    /**
     * Set to true by the update row and to false by loadVersionSuccess. The permission callback
     * passes on whichever value was set last.
     */
    public boolean isManualCheck;
    /**
     * Filled by loadData from the device database. The find-device row only uses the address of
     * the first entry.
     */
    public List<DeviceInfo> deviceList;
    public AdConfigPresenter adPresenter;//广告
    public VersionPresenter versionPresenter;
    /**
     * Registered in onCreate, because AndroidX rejects registerForActivityResult once the fragment
     * is past creation. It is passed to every ApkInstaller.checkVersion call.
     */
    public ActivityResultLauncher updateLauncher;

    public static MineFragment newInstance() {
        return new MineFragment();
    }

    @Override
    public MineBinding provideViewBinding(@Nullable ViewGroup container) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        return MineBinding.inflate(getLayoutInflater(), container, false);
    }

    @Override
    public String getPageName() {
        return "mi";
    }

    @Override
    public void initView() {
        super.initView();
        StatusBarUtils.setStatusBarDark(getActivity(), false);

        adPresenter = new AdConfigPresenter(this);
        versionPresenter = new VersionPresenter(this);

        binding.userFindDevice.setOnClickListener(this);//查找设备
        binding.userFeedback.setOnClickListener(this);//意见反馈
        binding.updateApp.setOnClickListener(this);//检查更新
        binding.updateLanguage.setOnClickListener(this);//语言配置
        binding.appTheme.setOnClickListener(this);//主题风格
        binding.tvUserAgreement.setOnClickListener(this);//用户协议
        binding.tvPrivacyPolicy.setOnClickListener(this);//隐私政策
        binding.loginLayout.setOnClickListener(this);//个人信息
        binding.loginEntry.setOnClickListener(this);

        // An empty value counts as light. Any stored value other than "light", such as "dark",
        // shows the dark label.
        String theme = SPUtils.getInstance().getString("THEMES");
        if (TextUtils.isEmpty(theme)) {
            //浅色模式
            binding.themeType.setText(R.string.theme_light);
        } else {
            if (theme.equals("light")) {
                //浅色模式
                binding.themeType.setText(R.string.theme_light);
            } else {
                //深色模式
                binding.themeType.setText(R.string.theme_dark);
            }
        }

        // The update badge appears only if a cached check says an update is needed. The cached
        // version must also differ, as a plain string, from "v" plus the app version: with app
        // version 1.2.0 and a cached "v1.3.0" the badge shows "v1.3.0". If nothing is cached, the
        // badge keeps its layout visibility.
        String data = SPUtils.getInstance().getString("SP_UPDATE_DATA");
        if (!TextUtils.isEmpty(data)) {
            VersionData versionData = getData(data);
            if (versionData != null) {
                String currentVersion = "v" + Utils.getVersion(getActivity());
                boolean needUpdate = versionData.isNeedUpdate();
                String version = versionData.getVersion();
                if (needUpdate && !version.equals(currentVersion)) {
                    binding.updateText.setText(R.string.check_app_name);
                    binding.newVersion.setVisibility(View.VISIBLE);
                    binding.newVersion.setText(version);
                } else {
                    binding.newVersion.setVisibility(View.GONE);
                }
            }
        }

        // With no language chosen in the app, the label is taken from the system locale string.
        // The "en" substring test runs first, so any locale containing "en" shows English.
        // "zh_CN_#Hans" is the form toString gives when a script is set. Locales matching no
        // branch leave the label unchanged.
        String language = SPUtils.getInstance().getString("CURRENT_LANGUAGE");
        if (TextUtils.isEmpty(language)) {
            String currentLanguage = getActivity().getResources().getConfiguration().locale.toString();
            if (currentLanguage.contains("en")) {
                //英语
                binding.language.setText(R.string.language_english);
            } else if (currentLanguage.equals("zh_CN_#Hans") || currentLanguage.equals("zh_CN")) {
                //简体中文
                binding.language.setText(R.string.language_chinese);
            } else if (currentLanguage.equals("zh_CN_#Hant") || currentLanguage.equals("zh_TW")) {
                //繁体中文
                binding.language.setText(R.string.language_traditional);
            }
        } else {
            // A stored choice uses the short codes "en", "zh" and "zh-rTW". Any other code leaves
            // the label unchanged.
            if (language.equals("en")) {
                //英语
                binding.language.setText(R.string.language_english);
            } else if (language.equals("zh")) {
                //简体中文
                binding.language.setText(R.string.language_chinese);
            } else if (language.equals("zh-rTW")) {
                //繁体中文
                binding.language.setText(R.string.language_traditional);
            }
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Branches on the clicked view's id, and only the ids listed in this chain do anything.
        if (v.getId() == R.id.user_find_device) {
            //查找设备
            if (!CommonUtils.isEmpty(deviceList)) {
                String searchAddress = deviceList.get(0).getDeviceAddress();
                Intent intent = new Intent(getActivity(), SearchDeviceActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("key_search_device_addr", searchAddress);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.user_feedback) {
            //意见反馈
            startActivity(new Intent(getActivity(), FeedbackActivity.class));
        } else if (v.getId() == R.id.update_app) {
            //检查更新
            String data = SPUtils.getInstance().getString("SP_UPDATE_DATA");
            // A cached newer version marks the check as manual and hands straight to ApkInstaller.
            // An empty cache, a failed parse, or no newer version each open AboutActivity instead.
            if (!TextUtils.isEmpty(data)) {
                VersionData versionData = getData(data);
                if (versionData != null) {
                    String currentVersion = "v" + Utils.getVersion(getActivity());
                    boolean needUpdate = versionData.isNeedUpdate();
                    String version = versionData.getVersion();
                    if (needUpdate && !version.equals(currentVersion)) {
                        isManualCheck = true;
                        ApkInstaller.getInstance().checkVersion(getActivity(), versionData, updateLauncher, isManualCheck);
                    } else {
                        startActivity(new Intent(getActivity(), AboutActivity.class));
                    }
                } else {
                    startActivity(new Intent(getActivity(), AboutActivity.class));
                }
            } else {
                startActivity(new Intent(getActivity(), AboutActivity.class));
            }
        } else if (v.getId() == R.id.app_theme) {
            //主题风格
            startActivity(new Intent(getActivity(), ThemeActivity.class));
        } else if (v.getId() == R.id.update_language) {
            //语言配置
            startActivity(new Intent(getActivity(), LanguageActivity.class));
        } else if (v.getId() == R.id.tv_user_agreement) {
            //用户协议
            Bundle bundle = new Bundle();
            // Both legal rows open StatementActivity. The isUserAgreement flag and the url extra
            // pick which page it shows.
            Intent statementIntent = new Intent(getActivity(), StatementActivity.class);
            bundle.putBoolean("isUserAgreement", true);
            bundle.putString("url", "https://app.example/app-about-h5?code=user_agreement");
            statementIntent.putExtras(bundle);
            startActivity(statementIntent);
        } else if (v.getId() == R.id.tv_privacy_policy) {
            //隐私政策
            Bundle bundle = new Bundle();
            Intent statementIntent = new Intent(getActivity(), StatementActivity.class);
            bundle.putBoolean("isUserAgreement", false);
            bundle.putString("url", "https://app.example/app-about-h5?code=privacy_policy");
            statementIntent.putExtras(bundle);
            startActivity(statementIntent);
        } else if (v.getId() == R.id.login_layout) {
            //跳转到个人中心
            String token = SPUtils.getInstance().getString("KEY_TOKEN");
            String mobile = SPUtils.getInstance().getString("KEY_LOGIN_MOBILE");
            if (!TextUtils.isEmpty(token) || !TextUtils.isEmpty(mobile)) {
                //已登录
                toSetting();
            } else {
                //未登录
                toLogin();
            }
        }
    }

    @Override
    public void loadData() {
        // Reads the saved devices through the DAO and keeps them in deviceList for the find-device
        // row.
        DeviceInfoDatabase database = DeviceInfoDatabase.getDatabase(getActivity());
        deviceList = database.deviceInfoDao().getDeviceBeanList();
    }

    @Override
    public void loadFail() {

    }

    @Override
    public void onResume() {
        // Runs on every resume, so coming back from the login or settings screen refreshes the
        // header. The mobile number is shown only when both the token and the mobile are
        // non-empty.
        super.onResume();
        String token = SPUtils.getInstance().getString("KEY_TOKEN");
        String mobile = SPUtils.getInstance().getString("KEY_LOGIN_MOBILE");
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(mobile)) {
            //已登录
            binding.loginId.setVisibility(View.VISIBLE);
            binding.loginId.setText(mobile);
            binding.loginText.setVisibility(View.GONE);//隐藏登录提示
            binding.imgArrow.setVisibility(View.GONE);//隐藏箭头
        } else {
            //未登录
            binding.loginId.setVisibility(View.GONE);
            binding.loginText.setVisibility(View.VISIBLE);//提示登录
            // Appends " >>" to the localized login text.
            binding.loginHint.setText(getActivity().getString(R.string.setting_login) + " >>");
            binding.imgArrow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Applied again each time the tab is resumed, not only once in initView.
        StatusBarUtils.setStatusBarDark(getActivity(), false);

        // Utils.requestAd reads the same three keys that setDataSuccess writes and decides whether
        // to fetch an ad. The same number 5 is passed to refreshData.
        boolean isRequest = Utils.requestAd(5, "SP_MINE_TIME",
                "SP_MINE_CLICK_COUNT", "SP_MINE_REQUEST_INTERVAL");
        if (isRequest) {
            //请求广告
            adPresenter.refreshData(5);
        }

        // SP_UPDATE_GET is set only when loadVersionSuccess finds a newer version. Until that
        // happens, every resume asks VersionPresenter again.
        boolean isCheckUpdate = SPUtils.getInstance().getBoolean("SP_UPDATE_GET", false);
        if (!isCheckUpdate) {
            //未检查更新
            versionPresenter.refreshData();
        }
    }

    /**
     * 跳转登录
     */
    private void toLogin() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        // LoginActivity receives "isOtherLogin" as the int 1.
        intent.putExtra("isOtherLogin", 1);
        startActivity(intent);
    }

    /**
     * 跳转设置
     */
    private void toSetting() {
        Intent intent = new Intent(getActivity(), SettingActivity.class);
        startActivity(intent);
    }

    @Override
    public void setDataSuccess(AdConfigInfoBean adConfigInfoBean, boolean isEnd, boolean isRetry) {
        // A null config shows nothing and leaves the counters untouched.
        if (adConfigInfoBean != null) {
            //展示插屏广告
            new InterstitialAdFullDialog(getActivity()).loadProduct(adConfigInfoBean);

            //广告展示，更新次数
            int count = SPUtils.getInstance().getInt("SP_MINE_CLICK_COUNT", 0);
            // Each ad shown raises the count by one, for example 2 to 3. It also stores today's
            // date string and the current millis for the interval check.
            SPUtils.getInstance().putInt("SP_MINE_CLICK_COUNT", count + 1);//我的页广告次数
            SPUtils.getInstance().putString("SP_MINE_TIME", DateUtils.getToDayStr());//请求广告的时间
            SPUtils.getInstance().putLong("SP_MINE_REQUEST_INTERVAL", System.currentTimeMillis());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The result callback only reads the result code and discards it.
        updateLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> result.getResultCode());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Forwards the view teardown to the InterstitialAdManager instance this fragment obtains.
        InterstitialAdManager.newInstance().onDestroyView();
    }

    /**
     * Without WRITE_EXTERNAL_STORAGE, it requests the permission with code 10000 and stops, and
     * the install resumes in onRequestPermissionsResult. With the permission, it goes straight to
     * ApkInstaller.
     */
    private void checkStoragePermission(VersionData versionData, boolean isManual) {
        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            //未开启
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10000);
        } else {
            ApkInstaller.getInstance().checkVersion(getActivity(), versionData, updateLauncher, isManual);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 10000 is handled. A denial, or an empty result array from a cancelled
        // request, does nothing.
        if (requestCode == 10000) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The VersionData is not kept across the permission request, so it is re-read from
                // the cache. loadVersionSuccess wrote that cache before asking.
                String data = SPUtils.getInstance().getString("SP_UPDATE_DATA");
                if (!TextUtils.isEmpty(data)) {
                    VersionData versionData = getData(data);
                    if (versionData != null) {
                        String currentVersion = "v" + Utils.getVersion(getActivity());
                        boolean needUpdate = versionData.isNeedUpdate();
                        String version = versionData.getVersion();
                        if (needUpdate && !version.equals(currentVersion)) {
                            ApkInstaller.getInstance().checkVersion(getActivity(), versionData, updateLauncher, isManualCheck);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void loadVersionSuccess(VersionData versionData, boolean isNetError) {
        // isNetError is not read. The newer-version test matches the string test in initView.
        String currentVersion = "v" + Utils.getVersion(getActivity());
        boolean needUpdate = versionData.isNeedUpdate();
        String newVersion = versionData.getVersion();
        if (needUpdate && !newVersion.equals(currentVersion)) {
            // The flag and the cache must be written before checkStoragePermission. Otherwise the
            // permission callback would find no data.
            isManualCheck = false;
            SPUtils.getInstance().putBoolean("SP_UPDATE_GET", true);//检测更新完成
            SPUtils.getInstance().putString("SP_UPDATE_DATA", VersionData.toJson(versionData));
            checkStoragePermission(versionData, isManualCheck);
            binding.updateText.setText(R.string.check_app_name);
        } else {
            //没有新版本,删除apk
            SPUtils.getInstance().putString("SP_UPDATE_DATA", "");
            ApkInstaller.getInstance().deleteApkIfExists(getActivity());
        }
    }

    /**
     * Returns null for empty input. Gson throws JsonSyntaxException on malformed JSON, and nothing
     * here catches it.
     */
    private VersionData getData(String data) {
        VersionData versionData = null;
        if (!TextUtils.isEmpty(data)) {
            Gson gson = new Gson();
            versionData = gson.fromJson(data, VersionData.class);
        }
        return versionData;
    }
}
