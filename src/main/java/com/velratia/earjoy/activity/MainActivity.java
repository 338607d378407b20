/*
 * Main screen that hosts five tab fragments through MainPagerAdapter and, as the view for several
 * presenters, receives their results. initView creates the presenters, starts the ad config fetch,
 * optionally runs tourist registration, and builds the tabs. A local broadcast receiver registered
 * in onCreate and removed in onDestroy hands a downloaded file path to ApkInstaller together with
 * the activity result launcher. A 401 from loadFail triggers a token refresh, and the UserTokenVO
 * overload of setDataSuccess stores the new access and refresh tokens.
 */
package com.velratia.earjoy.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.velratia.earjoy.bean.adconfig.AdConfigData;
import com.velratia.earjoy.bean.login.UserInfo;
import com.velratia.earjoy.bean.login.UserTokenVO;
import com.velratia.earjoy.bean.update.VersionData;
import com.velratia.earjoy.net.base.BaseCacheUtils;
import com.velratia.earjoy.utils.CommonUtils;
import com.velratia.earjoy.utils.GsonUtils;
import com.velratia.earjoy.utils.LanguageUtil;
import com.velratia.earjoy.utils.SPUtils;
import com.velratia.earjoy.view.base.BaseActivity;
import com.velratia.earjoy.view.main.ai.TransAiToolFragment;
import com.velratia.earjoy.view.main.home.EarJoyHomeFragment;
import com.velratia.earjoy.view.main.mine.MineFragment;
import com.velratia.earjoy.view.main.product.ProductFragment;
import com.velratia.earjoy.view.main.sleep.SleepFragment;
import com.velratia.earjoy.widget.bottomnav.BottomBarItem;
import com.velratia.earjoy.widget.bottomnav.BottomBarLayout;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityMainBinding;
import unnamed.ApkInstaller;
import unnamed.BaseView;
import unnamed.ConfigView;
import unnamed.HomePresenter;
import unnamed.TokenRefreshPresenter;
import unnamed.MainPagerAdapter;
import unnamed.MainView;
import unnamed.ProductPresenter;
import unnamed.TouristRegisterHelper;
import unnamed.VersionView;

public class MainActivity extends BaseActivity<ActivityMainBinding> implements BottomBarLayout.OnItemSelectedListener, BaseView, MainView, ConfigView, VersionView {
    /**
     * Raw list of the five tab fragments, filled by initFragment in tab order; its size also sets
     * the offscreen page limit.
     */
    public List fragments;
    /**
     * When true, onKeyDown consumes the back key; initFragment resets it to false.
     */
    public boolean backBlocked = false;
    public TouristRegisterHelper touristRegister;
    public ActivityResultLauncher<Intent> resultLauncher;
    public ProductPresenter adConfigPresenter;
    public HomePresenter homePresenter;
    public TokenRefreshPresenter loginPresenter;
    /**
     * Listens only through LocalBroadcastManager, so only broadcasts sent inside this process
     * reach it; the file path extra goes straight to the installer with resultLauncher, which
     * exists once onCreate has run.
     */
    public BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.yourpackage.DOWNLOAD_COMPLETED".equals(intent.getAction())) {
                String filePath = intent.getStringExtra("file_path"); // 获取文件路径
                ApkInstaller.getInstance().installAPK(MainActivity.this, filePath, resultLauncher);
            }
        }
    };


    /**
     * Parses a VersionData from JSON with a fresh Gson; a null or empty string returns null
     * without parsing, and malformed JSON makes Gson throw JsonSyntaxException.
     */
    private VersionData getData(String dataString) {
        if (!TextUtils.isEmpty(dataString)) {
            Gson gson = new Gson();
            return gson.fromJson(dataString, VersionData.class);
        }
        return null;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LanguageUtil.setLanguage(this);
        touristRegister = new TouristRegisterHelper(this);
        // Registered in onCreate because activity result launchers must be registered before the
        // activity reaches STARTED; the callback only logs a RESULT_OK outcome.
        resultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Log.d("aaaaaaaa", "result.getResultCode() =" + result.getResultCode());
                    }
                });
        // The receiver is registered here and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, new IntentFilter("com.yourpackage.DOWNLOAD_COMPLETED"));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
        // Stored as true each time the activity is destroyed, after the receiver is removed.
        SPUtils.getInstance().putBoolean("KEY_RETRY_CONNECT_FIRST", true);
    }

    /**
     * Requests all three permissions together as soon as one is found missing, using request code
     * 200, which onRequestPermissionsResult matches; if all are granted nothing is requested.
     */
    private void checkPermission() {
        String[] permissions = new String[]{
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        for (String str : permissions) {
            if (ContextCompat.checkSelfPermission(this, str) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, 200);
                return;
            }
        }
    }


    @Override
    public void loadFail() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any result for code 200 stores SP_KEY_IS_FIRST as true, whether permissions were granted
        // or denied, then logs each outcome by index, since permissions and grantResults are
        // parallel arrays.
        if (requestCode == 200) {
            SPUtils.getInstance().putBoolean("SP_KEY_IS_FIRST", true);
            for (int i = 0; i < permissions.length; i++) {
                int grantResult = grantResults[i];
                String permission = permissions[i];

                // 处理 grantResult 等于 0 的情况
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    // 权限被授予
                    Log.d("Permissions", "Permission: " + permission + " was granted");
                } else if (grantResult == PackageManager.PERMISSION_DENIED) {
                    // 权限被拒绝
                    Log.d("Permissions", "Permission: " + permission + " was denied");

                    // 处理 grantResult 等于 -1 的情况
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // 检查是否可以请求此权限
                        ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                    }
                }
            }
        }
    }

    @Override
    public void initView() {
        // Each presenter gets this activity as its view, so their results return through the
        // setDataSuccess overloads and loadFail.
        adConfigPresenter = new ProductPresenter(this);
        adConfigPresenter.refreshData();
        homePresenter = new HomePresenter(this);
        loginPresenter = new TokenRefreshPresenter(this);
        // With a default of true, tourist registration runs only when the stored flag exists and
        // is false.
        if (!SPUtils.getInstance().getBoolean("SP_KEY_REGISTER_TOURIST", true)) {
            touristRegister.refreshData();
        }
        setViewMarginTop();
        initFragment();
    }

    @Override
    public void initData() {
    }

    @Override
    public ActivityMainBinding getViewBinding() {
        return ActivityMainBinding.inflate(getLayoutInflater());
    }


    @Override
    public void onBackPressed() {
        // Sends the task to the background instead of finishing, so the activity and its tabs stay
        // alive.
        moveTaskToBack(true);
    }

    private void initFragment() {
        backBlocked = false;
        binding.c.setVisibility(View.VISIBLE);
        fragments = new ArrayList();
        fragments.add(EarJoyHomeFragment.newInstance());
        fragments.add(TransAiToolFragment.newInstance());
        fragments.add(ProductFragment.newInstance());
        fragments.add(SleepFragment.newInstance());
        fragments.add(MineFragment.newInstance());
        MainPagerAdapter adapter = new MainPagerAdapter(fragments, getSupportFragmentManager());
        // A limit equal to the tab count keeps all five fragments attached once created instead of
        // destroying off-screen ones.
        binding.d.setOffscreenPageLimit(fragments.size());
        binding.d.setAdapter(adapter);
        binding.b.setViewPager(binding.d);
        binding.b.setOnItemSelectedListener(this);
    }

    @Override
    public void onItemSelected(BottomBarItem bottomBarItem, int previousPosition, int currentPosition) {
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is intercepted, and only while backBlocked is set; every other key
        // goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (backBlocked) {
                return true; // 拦截返回键事件
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setDataSuccess(UserInfo data, boolean isRefresh, boolean isLoadMore) {

    }

    @Override
    public void loadFail(int code) {
        // A 401 asks the token presenter to refresh; other codes are ignored. loginPresenter is
        // set in initView, so this relies on initView having run.
        if (code == 401) {
            loginPresenter.refreshData();
        }
    }


    @Override
    public void setDataSuccess(String data, boolean isRefresh, boolean isLoadMore) {

    }

    @Override
    public void setDataSuccess(List<AdConfigData> data, boolean isRefresh, boolean isLoadMore) {
        // An empty list leaves the cached config untouched; otherwise the whole list is serialized
        // to JSON and stored under SP_KEY_INTERSTITIAL_CONFIG.
        if (!CommonUtils.isEmpty(data)) {
            String json = GsonUtils.toJson(data);
            Log.i("aaaaaaaa", "saveResultData:json:" + json);
            BaseCacheUtils.putToCache("SP_KEY_INTERSTITIAL_CONFIG", json);

        }
    }

    @Override
    public void setDataSuccess(UserTokenVO data, boolean isRefresh, boolean isLoadMore) {
        // Both tokens are written together from the same response; a null response keeps the
        // stored ones.
        if (data != null) {
            SPUtils.getInstance().putString("KEY_TOKEN", data.getAccessToken());
            SPUtils.getInstance().putString("SP_KEY_REFRESH_TOKEN", data.getRefreshToken());
        }
    }
}
