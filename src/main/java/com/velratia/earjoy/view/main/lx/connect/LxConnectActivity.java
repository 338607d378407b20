/*
 * Shows bonding progress for one device whose address arrives in the launching intent. initView
 * picks the device picture from the device-info database by that address, then observes two view
 * models. A device selected in ScanViewModel starts bonding through the device repository, and
 * each connection state from DeviceViewModel is mapped onto the status text by updateStateUI.
 * Status 0 closes the screen at once; status 6 stores the address and closes it after a short
 * delay, which onDestroy cancels if the screen goes away first.
 */
package com.velratia.earjoy.view.main.lx.connect;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.ArrayMap;

import androidx.lifecycle.ViewModelProvider;

import com.velratia.earjoy.R;
import com.velratia.earjoy.database.device.DeviceInfoDatabase;
import com.velratia.earjoy.utils.SPUtils;
import com.velratia.earjoy.view.base.BaseActivity;

import unnamed.ActivityConnectBinding;
import unnamed.DeviceConnectState;
import unnamed.DeviceViewModel;
import unnamed.EventTracker;
import unnamed.ScanViewModel;

/**
 * Screen shown while a device is bonded; it closes itself on failure or success, and success posts
 * connectStatus 2 to the device view model.
 */
public class LxConnectActivity extends BaseActivity<ActivityConnectBinding> {


    public DeviceViewModel deviceViewModel;
    public ScanViewModel scanViewModel;
    /**
     * Main-looper handler that holds only the delayed success callback, so onDestroy can drop
     * everything on it at once.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Read from the "connect_address" extra; it may be null or empty, and then the default headset
     * picture is shown.
     */
    public String deviceAddress;


    /**
     * Only statuses 0, 3 and 6 change anything; 1, 2, 4, 5 and any other value leave the text and
     * screen as they are.
     */
    private void updateStateUI(DeviceConnectState connectState) {
        int status = connectState.getStatus();
        switch (status) {
            case 0:
                // The fail event carries the status as a string, which in this branch is always
                // "0".
                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("add_device_fail_status", String.valueOf(status));
                EventTracker.getInstance().onEvent(this, "add_device_fail", map);
                binding.tvConnectState.setText(R.string.dev_connect_fail);
                finish();
                break;
            case 1:
            case 2:
                break;
            case 3:
                binding.tvConnectState.setText(R.string.dev_connecting);
                break;
            case 4:
            case 5:
                break;
            case 6:
                binding.tvConnectState.setText(R.string.dev_connect_success);
                //保存连接的设备信息
                SPUtils.getInstance().putString("KEY_MAC_ADDRESS", deviceAddress);
                // Runs 100 ms later on the main thread; if onDestroy runs first, the runnable is
                // removed and neither the status post nor finish happens.
                mainHandler.postDelayed(() -> {
                    deviceViewModel.connectStatus.postValue(2);
                    finish();
                }, 100L);

                break;
            default:
                break;
        }
    }

    @Override
    public void initVariables() {
        super.initVariables();
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        // A missing extra gives null, which initView handles the same way as an empty address.
        deviceAddress = intent.getStringExtra("connect_address");
    }

    @Override
    public void initView() {
        super.initView();
        deviceViewModel = new ViewModelProvider(this).get(DeviceViewModel.class);
        scanViewModel = new ViewModelProvider(this).get(ScanViewModel.class);
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_home_headset);
        // Without an address, or with no stored image for it, the headset bitmap decoded above is
        // shown.
        if (!TextUtils.isEmpty(deviceAddress)) {
            String deviceImg = DeviceInfoDatabase.getDatabase(this).deviceInfoDao().getDeviceImg(deviceAddress);
            if (TextUtils.isEmpty(deviceImg)) {
                binding.ivDevice.setImageBitmap(bitmap);
            } else {
                binding.ivDevice.showImg(deviceImg);
            }
        } else {
            binding.ivDevice.setImageBitmap(bitmap);
        }

        deviceViewModel.getDeviceConnectionState().observe(this, state -> {
            updateStateUI(state);

        });

        // Each emitted device updates the label and starts a new bond; progress then comes back
        // through the connection-state observer above.
        scanViewModel.selectedDevice.observe(this, device -> {
            binding.tvCurDevice.setText(getString(R.string.cur_dev_msg, device.getName()));
            deviceViewModel.getDeviceRepository().bondDevice(device);
        });
        binding.titleBar.hideBottomLine();


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending runnable and message on this handler.
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public ActivityConnectBinding getViewBinding() {
        return ActivityConnectBinding.inflate(getLayoutInflater());
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }


}
