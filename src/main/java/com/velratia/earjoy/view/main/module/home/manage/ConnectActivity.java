/*
 * Reconnects to one saved device passed in the intent under "connect_dev" and shows how the
 * attempt goes. initVariables reads the device and closes the screen if it is missing. initView
 * needs that device: it opens the local device DAO and both view models, shows the stored image or
 * a default headset picture, and starts reconnectHistory. initData observes connectStateLiveData,
 * and each status goes to updateStateUI. On success it saves the device's project key and address,
 * reports back through stateLiveData and closes after one second.
 */
package com.velratia.earjoy.view.main.module.home.manage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.ArrayMap;

import androidx.lifecycle.ViewModelProvider;

import com.velratia.earjoy.R;
import com.velratia.earjoy.bean.device.HistoryDevice;
import com.velratia.earjoy.database.device.DeviceInfo;
import com.velratia.earjoy.database.device.DeviceInfoDao;
import com.velratia.earjoy.database.device.DeviceInfoDatabase;
import com.velratia.earjoy.utils.SPUtils;
import com.velratia.earjoy.view.base.BaseActivity;

import unnamed.ActivityConnectBinding;
import unnamed.ConnectViewModel;
import unnamed.DeviceViewModel;
import unnamed.EventTracker;

public class ConnectActivity extends BaseActivity<ActivityConnectBinding> {
    public HistoryDevice historyDevice;
    public ConnectViewModel connectViewModel;
    public DeviceViewModel deviceViewModel;
    /**
     * Tied to the main looper so the delayed close runs on the UI thread; onDestroy clears
     * anything still queued.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public DeviceInfoDao deviceInfoDao;
    @Override
    public void initData() {
        super.initData();
        // The observer hands the status to runOnUiThread so the text views are only touched on the
        // UI thread.
        connectViewModel.connectStateLiveData.observe(this, deviceConnectState -> runOnUiThread(() ->
                updateStateUI(deviceConnectState.getStatus())
        ));
    }

    private void updateStateUI(int state) {
        // Status 1 is shown as success: the device's project key and address are saved, then
        // stateLiveData gets 1 and the screen closes.
        if (state == 1) {
            binding.statusText.setText(R.string.dev_connect_success);
            if (historyDevice != null && !TextUtils.isEmpty(historyDevice.getDevice().getDeviceAddress())){
                DeviceInfo deviceInfo = deviceInfoDao.getDeviceByAddress(historyDevice.getDevice().getDeviceAddress());
                // The project key joins pid and uid with a dash, so pid 12 and uid 7 are stored as
                // "12-7".
                String deviceProject = deviceInfo.getPid() + "-" + deviceInfo.getUid();
                SPUtils.getInstance().putString("KEY_DEVICE_PROJECT", deviceProject);
                SPUtils.getInstance().putString("KEY_MAC_ADDRESS", historyDevice.getDevice().getDeviceAddress());
            }

            // The one-second delay keeps the success text on screen before closing; if the
            // activity is destroyed first, onDestroy removes this callback.
            handler.postDelayed(()->{
                connectViewModel.stateLiveData.postValue(1);
                finish();
            },1000);
        }else if ((state == 0) ||
                (state == 2)){

            ArrayMap<String, String> metaData = new ArrayMap<>();
            // Statuses 0 and 2 are both logged as an add-device failure, with the status number as
            // text in the event data.
            metaData.put("add_device_fail_status", String.valueOf(state));
            EventTracker.getInstance().onEvent(this, "add_device_fail", metaData);

            // Fallbacks are tried in order: an already connected device reports 1, then an active
            // device address reports 2, and only when neither exists does the text change.
            if (connectViewModel.getJLConnectedDevice() != null) {
                connectViewModel.stateLiveData.postValue(1);
            }else if (!TextUtils.isEmpty(deviceViewModel.getActiveDeviceAddress())){
                connectViewModel.stateLiveData.postValue(2);
            }else {
                // With a history device the screen keeps showing "connecting"; without one it
                // shows failure and closes.
                if (historyDevice != null) {
                    binding.statusText.setText(R.string.dev_connecting);
                }else {
                    binding.statusText.setText(R.string.dev_connect_fail);
                    finish();
                }
            }
        }else if (state == 3){
            binding.statusText.setText(R.string.dev_connecting);
        }
    }

    @Override
    public void initVariables() {
        super.initVariables();
        Intent intent = getIntent();
        if (intent == null){
            finish();
            return;
        }
        // A missing extra closes the screen, because initView reads this field without a null
        // check.
        historyDevice = (HistoryDevice) intent.getSerializableExtra("connect_dev");
        if (historyDevice == null){
            finish();
        }
    }

    @Override
    public void initView() {
        super.initView();
        binding.titleBar.hideBottomLine();

        deviceInfoDao = DeviceInfoDatabase.getDatabase(this).deviceInfoDao();
        connectViewModel = new ViewModelProvider(this).get(ConnectViewModel.class);
        deviceViewModel = new ViewModelProvider(this).get(DeviceViewModel.class);

        // The default headset bitmap is used only when the DAO has no image string for this
        // address.
        Bitmap origin = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_home_headset);
        String deviceImg = deviceInfoDao.getDeviceImg(historyDevice.getDevice().getDeviceAddress());
        if (TextUtils.isEmpty(deviceImg)) {
            binding.deviceImage.setImageBitmap(origin);
        }else {
            binding.deviceImage.showHomeImg(deviceImg);
        }
        binding.deviceNameText.setText(getString(R.string.cur_dev_msg,historyDevice.getDevice().getDeviceName()));
        // The reconnect starts after the view models exist, so its status updates reach the
        // observer registered in initData.
        connectViewModel.reconnectHistory(historyDevice);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message, including the delayed close.
        handler.removeCallbacksAndMessages(null);
        connectViewModel.release();
    }

    @Override
    public ActivityConnectBinding getViewBinding() {
        return ActivityConnectBinding.inflate(getLayoutInflater());
    }
}
