/*
 * Drives the home screen by swapping a child fragment in fl_fragment_content according to which
 * kind of device is connected: JL, LX or none. Every switch goes through
 * homeViewModel.deviceTypeData, which is fed by a check in initView and by two connection
 * observers. The observer of that value does the replacement, and the static currentMode mirrors
 * the choice for other code to read. On resume it may request an interstitial ad, recording a
 * count, the date and a timestamp when one arrives. On view creation it fetches an AI access token
 * and stores it under "SP_TOKEN".
 */
package com.velratia.earjoy.view.main.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;

import com.velratia.earjoy.R;
import com.velratia.earjoy.bean.adconfig.AdConfigInfoBean;
import com.velratia.earjoy.bean.ai.TokenInfoBean;
import com.velratia.earjoy.utils.SPUtils;
import com.velratia.earjoy.utils.Utils;
import com.velratia.earjoy.view.base.BaseFragment;
import com.velratia.earjoy.view.main.Jieli.JLHomeFragment;
import com.velratia.earjoy.view.main.ai.AiContract;
import com.velratia.earjoy.view.main.ai.presenter.AiTokenPresenter;
import com.velratia.earjoy.view.main.lx.LxHomeFragment;
import com.velratia.earjoy.widget.dialog.InterstitialAdFullDialog;

import unnamed.AdConfigPresenter;
import unnamed.AdView;
import unnamed.DateUtils;
import unnamed.DeviceViewModel;
import unnamed.HomeFragmentBinding;
import unnamed.HomeViewModel;

/**
 * 主页面
 */
public class EarJoyHomeFragment extends BaseFragment<HomeFragmentBinding> implements AdView, AiContract.AiTokenView {

    public DeviceViewModel deviceViewModel;
    public HomeViewModel homeViewModel;

    public AdConfigPresenter adConfigPresenter;
    public AiTokenPresenter aiTokenPresenter;

    //0:无连接设备 1：jl 2：lx
    public static int currentMode = 0;

    public static EarJoyHomeFragment newInstance() {
        return new EarJoyHomeFragment();
    }

    @Override
    public HomeFragmentBinding provideViewBinding(ViewGroup container) {
        return HomeFragmentBinding.inflate(getLayoutInflater(), container, false);
    }

    @Override
    public void loadData() {
    }

    @Override
    public void initView() {
        super.initView();
        // JL is checked first, so a connected JL device wins over an active LX device. postValue
        // delivers its value later on the main thread, and LiveData hands the latest value to the
        // observer registered below once that observer is active, so this initial choice is not
        // lost.
        if (homeViewModel.getJLConnectedDevice() != null) {
            currentMode = 1;
            homeViewModel.deviceTypeData.postValue(1);
        } else {
            if (deviceViewModel.getActiveDevice().getValue() != null) {
                currentMode = 2;
                homeViewModel.deviceTypeData.postValue(2);
            } else {
                homeViewModel.deviceTypeData.postValue(-1);
            }
        }
        // Any value other than 1 or 2, including the -1 posted when there is no device, shows
        // NoneDeviceFragment.
        homeViewModel.deviceTypeData.observe(getViewLifecycleOwner(), deviceType -> {
            switch (deviceType) {
                case 1:
                    currentMode = 1;
                    replaceFragmentReload(R.id.fl_fragment_content, JLHomeFragment.class.getCanonicalName(), null);
                    break;
                case 2:
                    currentMode = 2;
                    replaceFragmentReload(R.id.fl_fragment_content, LxHomeFragment.class.getCanonicalName(), null);
                    break;
                default:
                    replaceFragmentReload(R.id.fl_fragment_content, NoneDeviceFragment.class.getCanonicalName(), null);
                    break;
            }
        });


        // Status 1 means a JL connection and clears the AI-first flag. For status 0 or 2, the LX
        // page is chosen only when no JL device remains and an LX address exists. Any other status
        // sets the flag to true and shows JL when only JL is connected, or LX when only LX is;
        // when both or neither are connected it posts nothing.
        homeViewModel.deviceConnectionData.observe(getViewLifecycleOwner(), deviceConnectionData -> {
            if (deviceConnectionData.getStatus() == 1) {
                Log.d("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa", "deviceConnectionData =" + deviceConnectionData.getStatus());
                SPUtils.getInstance().putBoolean("SP_KEY_IS_SHOW_AI_FIRST", false);
                homeViewModel.deviceTypeData.postValue(1);
                currentMode = 1;
            } else if (deviceConnectionData.getStatus() == 0 || deviceConnectionData.getStatus() == 2) {
                currentMode = 1;
                SPUtils.getInstance().putBoolean("SP_KEY_IS_SHOW_AI_FIRST", false);
                if (TextUtils.isEmpty(deviceViewModel.getActiveDeviceAddress()) && homeViewModel.getJLConnectedDevice() == null) {
                    homeViewModel.deviceTypeData.postValue(-1);
                } else
                    if (homeViewModel.getJLConnectedDevice() == null && !TextUtils.isEmpty(deviceViewModel.getActiveDeviceAddress())) {
                        currentMode = 2;
                        homeViewModel.deviceTypeData.postValue(2);
                    } else {
                        homeViewModel.deviceTypeData.postValue(-1);
                    }
            } else {
                if (homeViewModel.getJLConnectedDevice() != null && TextUtils.isEmpty(deviceViewModel.getActiveDeviceAddress())) {
                    SPUtils.getInstance().putBoolean("SP_KEY_IS_SHOW_AI_FIRST", true);
                    homeViewModel.deviceTypeData.postValue(1);
                    currentMode = 1;
                } else {
                    if (homeViewModel.getJLConnectedDevice() == null && !TextUtils.isEmpty(deviceViewModel.getActiveDeviceAddress())) {
                        currentMode = 2;
                        homeViewModel.deviceTypeData.postValue(2);
                    }
                }
            }
        });
        // Observed with the view lifecycle, so the observer goes with the views and the one added
        // when initView runs again is the only one.
        deviceViewModel.getDeviceConnectionState().observe(getViewLifecycleOwner(), deviceConnectState -> {
            // The project type preference is reset to -1 on every state change, whatever the
            // status.
            SPUtils.getInstance().putInt("SP_KEY_PROJECT_TYPE", -1);
            // Only disconnect (0) and bound-device success (6) change the page; statuses 1 to 5
            // are intermediate and ignored. On disconnect, a JL device that is still connected
            // keeps the JL page; otherwise the no-device page is shown.
            switch (deviceConnectState.getStatus()) {
                case 0://断连
                    if (homeViewModel.getJLConnectedDevice() != null) {
                        //跳转you显示 jl界面
                        homeViewModel.deviceTypeData.postValue(1);
                        currentMode = 1;
                    } else {
                        homeViewModel.deviceTypeData.postValue(-1);
                    }
                    break;
                case 1://初始状态
                case 2://错误
                case 3://配对连接开始
                case 4://配对连接成功
                case 5://服务连接成功
                    break;
                case 6://绑定设备连接成功

                    //跳转到lx
                    homeViewModel.deviceTypeData.postValue(2);
                    currentMode = 2;
                    break;
                default:
                    break;

            }
        });


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView dereferences both view models, so they are created here before the base class
        // builds the view; the token request starts at the same point.
        deviceViewModel = new ViewModelProvider(this).get(DeviceViewModel.class);
        homeViewModel = new ViewModelProvider(this).get(HomeViewModel.class);
        adConfigPresenter = new AdConfigPresenter(this);
        aiTokenPresenter = new AiTokenPresenter(this);
        aiTokenPresenter.refreshData();

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * A failed ad load changes none of the stored counters, so the next resume may ask again.
     */
    @Override
    public void loadFail() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the home view model free what it holds once the fragment itself is gone, not just
        // its view.
        homeViewModel.release();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        //检测是否需要弹广告
        if (Utils.requestAd(1, "SP_HOME_TIME", "SP_HOME_CLICK_COUNT", "SP_HOME_REQUEST_INTERVAL")) {
            adConfigPresenter.refreshData(1);
        }
    }

    @Override
    public void setDataSuccess(AdConfigInfoBean infoBean, boolean loadMore, boolean refresh) {
        Log.d("aaaaaaaa", "adConfigData =" + infoBean);
        if (infoBean != null) {
            //显示广告
            InterstitialAdFullDialog interstitialAdFullDialog = new InterstitialAdFullDialog(getActivity());
            interstitialAdFullDialog.loadProduct(infoBean);
            // Updating the same three keys that requestAd reads throttles the next request: a
            // stored count of 2 becomes 3, and today's date and the current millis replace the old
            // values. A null bean leaves all three unchanged.
            int count = SPUtils.getInstance().getInt("SP_HOME_CLICK_COUNT", 0);
            SPUtils.getInstance().putInt("SP_HOME_CLICK_COUNT", count + 1);
            //设置当前日期
            SPUtils.getInstance().putString("SP_HOME_TIME", DateUtils.getToDayStr());
            //设置当前时间戳
            SPUtils.getInstance().putLong("SP_HOME_REQUEST_INTERVAL", System.currentTimeMillis());
        }
    }

    @Override
    public void loadTokenSuccess(TokenInfoBean tokenInfoData, boolean autoClose) {
        // A missing or empty token keeps any earlier "SP_TOKEN"; autoClose is not used.
        if (tokenInfoData != null && !TextUtils.isEmpty(tokenInfoData.getAccess_token())) {
            SPUtils.getInstance().putString("SP_TOKEN", tokenInfoData.getAccess_token());
        }
    }
}
