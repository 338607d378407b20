/*
 * Drives a connection attempt to one Bluetooth headset passed in by the launching intent and shows
 * its progress. On success it records the device in the local database and shared preferences,
 * then closes. initVariables reads the device, its BleMessage and an address from the intent.
 * initView starts the first connection and picks the headset image, and initData routes every
 * state from ConnectViewModel into updateStateUI. There, failure states start retries counted in
 * retryCount, while success or the give-up paths schedule an exit through mainHandler that posts 1
 * to exitLiveData and finishes.
 */
package com.velratia.earjoy.view.main.Jieli.connect;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.lifecycle.ViewModelProvider;

import com.velratia.earjoy.EarJoyApplication;
import com.velratia.earjoy.R;
import com.velratia.earjoy.bean.ProjectInfo;
import com.velratia.earjoy.bean.device.HistoryDevice;
import com.velratia.earjoy.database.device.DeviceInfo;
import com.velratia.earjoy.database.device.DeviceInfoDao;
import com.velratia.earjoy.database.device.DeviceInfoDatabase;
import com.velratia.earjoy.utils.HealthUtil;
import com.velratia.earjoy.utils.SPUtils;
import com.velratia.earjoy.view.base.BaseActivity;

import unnamed.ActivityConnectBinding;
import unnamed.BleConnectHelper;
import unnamed.BleMessage;
import unnamed.ConnectViewModel;
import unnamed.DeviceAdapter;
import unnamed.DeviceConnectionManager;
import unnamed.DeviceViewModel;
import unnamed.ProjectDataView;

/**
 * 杰理连接界面，连接的设备为杰理设备
 *
 */
public class JlConnectActivity extends BaseActivity<ActivityConnectBinding> implements ProjectDataView {
    /**
     * Carries the EDR address, pid and uid used as database and preference keys; when null,
     * setDataSuccess and saveDevice store nothing.
     */
    public BleMessage bleMessage;
    public BluetoothDevice bluetoothDevice;
    public DeviceAdapter deviceAdapter;
    public DeviceViewModel dataViewModel;
    public ConnectViewModel connectViewModel;
    public DeviceInfoDao deviceInfoDao;
    /**
     * Only used to look up the stored headset image in initView; database records are keyed by
     * bleMessage's EDR address instead.
     */
    public String bleAddress;

    /**
     * Singleton handed to BleConnectHelper for the first attempt and for each retry made without a
     * connected device.
     */
    public final DeviceConnectionManager connectManager = DeviceConnectionManager.getInstance();

    /**
     * Runs the delayed exit tasks on the main thread; onDestroy clears it so a queued exit cannot
     * fire after destruction.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Compared against maxRetryCount in updateStateUI, and raised once past the limit so the final
     * give-up path runs a single time.
     */
    public int retryCount = 0;
    public final int maxRetryCount = 5;

    public boolean cancelled = false;

    @Override
    public void loadFail() {
        // 数据加载失败
    }

    @Override
    public void initVariables() {
        super.initVariables();
        Intent intent = getIntent();
        // Without the intent or its device there is nothing to connect, so the screen closes at
        // once.
        if (intent == null) {
            finish();
            return;
        }
        // Any exception while reading the extras is swallowed, leaving whichever fields were
        // already set.
        try {
            bluetoothDevice = intent.getParcelableExtra("connect_dev");
            if (bluetoothDevice == null) {
                finish();
                return;
            }
            bleMessage = (BleMessage) intent.getSerializableExtra("connect_ble_msg");
            bleAddress = intent.getStringExtra("connect_ble_address");
        } catch (Exception ignore) {
        }
    }

    @Override
    public void initView() {
        super.initView();
        deviceInfoDao = DeviceInfoDatabase.getDatabase(this).deviceInfoDao();
        binding.titleBar.hideBottomLine();
        deviceAdapter = new DeviceAdapter(this);
        // The first connection attempt starts here, using the application context, before the view
        // models exist; its states are seen through the observer registered in initData.
        BleConnectHelper.connectDeviceByMessage(connectManager, EarJoyApplication.getInstance(), bluetoothDevice, bleMessage);
        connectViewModel = new ViewModelProvider(this).get(ConnectViewModel.class);
        dataViewModel = new ViewModelProvider(this).get(DeviceViewModel.class);
        binding.tvCurrentDevice.setText(getString(R.string.cur_dev_msg, HealthUtil.getDeviceName(bluetoothDevice)));
        // Falls back to the default headset picture when no address was passed or the database
        // holds no image for it.
        if (!TextUtils.isEmpty(bleAddress)) {
            String image = deviceInfoDao.getDeviceImg(bleAddress);
            if (TextUtils.isEmpty(image)) {
                binding.ivDevice.setBackgroundResource(R.mipmap.ic_home_headset);
            } else {
                binding.ivDevice.showHomeImg(image);
            }
        } else {
            binding.ivDevice.setBackgroundResource(R.mipmap.ic_home_headset);
        }
    }

    @Override
    public ActivityConnectBinding getViewBinding() {
        return ActivityConnectBinding.inflate(getLayoutInflater());
    }

    @Override
    public void initData() {
        super.initData();
        // Every connection state is handed to updateStateUI on the UI thread, and the observer is
        // bound to this activity's lifecycle.
        connectViewModel.connectStateLiveData.observe(this, state -> runOnUiThread(() -> updateStateUI(state.getStatus())));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending exit tasks from updateStateUI and toJieli so they cannot post to
        // exitLiveData or call finish after destruction.
        mainHandler.removeCallbacksAndMessages(null);
        connectViewModel.release();
    }

    @Override
    public void setDataSuccess(ProjectInfo projectInfo, boolean showLoading, boolean allowAnim) {
        if (projectInfo == null) {
            return;
        }
        // Records are keyed by the EDR address, so without it nothing can be updated.
        if (bleMessage == null || TextUtils.isEmpty(bleMessage.getEdrAddr())) {
            return;
        }
        // Writes whichever of image URL and equalizer is present and passes an empty string for
        // the missing one. For example, a set imageUrl with an empty equalizer updates with (url,
        // "", addr). When both are empty, no update is made.
        if (!TextUtils.isEmpty(projectInfo.getImageUrl()) && !TextUtils.isEmpty(projectInfo.getEqualizer())) {
            deviceInfoDao.updateDeviceUrlIfNotNull(projectInfo.getImageUrl(), projectInfo.getEqualizer(), bleMessage.getEdrAddr());
        } else if (!TextUtils.isEmpty(projectInfo.getImageUrl()) && TextUtils.isEmpty(projectInfo.getEqualizer())) {
            deviceInfoDao.updateDeviceUrlIfNotNull(projectInfo.getImageUrl(), "", bleMessage.getEdrAddr());
        } else if (TextUtils.isEmpty(projectInfo.getImageUrl()) && !TextUtils.isEmpty(projectInfo.getEqualizer())) {
            deviceInfoDao.updateDeviceUrlIfNotNull("", projectInfo.getEqualizer(), bleMessage.getEdrAddr());
        }
    }


    private void updateStateUI(int state) {
        switch (state) {
            // State codes come from ConnectViewModel: 3 shows connecting, 1 saves the device and
            // exits, and 0 or 2 start the next retry. Any other value is ignored.
            case 3:
                binding.tvConnectStatus.setText(R.string.dev_connecting);
                break;

            case 1:
                saveDevice();
                // The exit runs one second after saveDevice has set the success text; onDestroy
                // cancels it if the activity is destroyed first.
                Runnable timedTask = () -> {
                    connectViewModel.exitLiveData.postValue(1);
                    finish();
                };
                mainHandler.postDelayed(timedTask, 1000);
                break;

            case 0:
            case 2:
                binding.tvConnectStatus.setText(R.string.dev_connect_fail);
                BluetoothDevice connectedDevice = connectViewModel.getConnectedDevice();
                // Each failure state starts one retry, and its result comes back through this
                // observer: 1 saves the device and exits, 0 or 2 start the next retry.
                if (retryCount < maxRetryCount) {
                    // With a connected device, its stored history record is reconnected; without
                    // one, the original request is sent again with the intent's device and
                    // BleMessage.
                    if (connectedDevice != null) {
                        DeviceInfo deviceInfo = deviceInfoDao.getDeviceByAddress(connectedDevice.getAddress());
                        if (deviceInfo != null && !TextUtils.isEmpty(deviceInfo.getDeviceAddress())) {
                            HistoryDevice historyDevice = new HistoryDevice(deviceInfo);
                            connectViewModel.reconnectHistory(historyDevice);
                        }
                    } else {
                        BleConnectHelper.connectDeviceByMessage(connectManager, this, bluetoothDevice, bleMessage);
                    }
                    // When a connected device exists and the flow was not cancelled, the retries
                    // end here and retryCount never reaches maxRetryCount.
                    if (connectedDevice != null && !cancelled) {
                        saveDevice();
                        toJieli(connectedDevice);
                        break;
                    }
                    // With no connected device, each failure adds one here: after five failures
                    // retryCount is 5, so the sixth failure takes the else branch below.
                    retryCount++;
                } else if (retryCount++ == maxRetryCount && !cancelled) {
                    // This is reached by the failure after all five retries, once: retryCount
                    // then passes maxRetryCount. If connectedDevice is still null, toJieli skips
                    // the disconnect and just schedules the exit.
                    toJieli(connectedDevice);
                }
                break;
        }
    }

    /**
     * The first-retry flag is cleared and the success text is shown in every case, but preferences
     * and the database record are written only when both bleMessage and bluetoothDevice are
     * present.
     */
    private void saveDevice() {
        SPUtils.getInstance().putBoolean("KEY_RETRY_CONNECT_FIRST", false);
        binding.tvConnectStatus.setText(R.string.dev_connect_success);
        if (bleMessage != null && bluetoothDevice != null) {
            String deviceImg;
            if (!TextUtils.isEmpty(bleMessage.getEdrAddr())) {
                deviceImg = deviceInfoDao.getDeviceImg(bleMessage.getEdrAddr());
            } else {
                deviceImg = "";
            }
            int pid = bleMessage.getPid();
            int uid = bleMessage.getUid();
            // Joins pid and uid with a dash; for example, pid 12 and uid 3 give "12-3".
            String projectKey = pid + "-" + uid;
            SPUtils.getInstance().putString("KEY_DEVICE_PROJECT", projectKey);
            SPUtils.getInstance().putString("KEY_MAC_ADDRESS", bleMessage.getEdrAddr());
            deviceAdapter.refreshData();
            String jlDeviceName = HealthUtil.getDeviceName(bluetoothDevice);
            // The stored image and equalizer are read before insertDeviceDB, so the new record for
            // this address carries over the values already saved.
            String deviceEQ = deviceInfoDao.getDeviceEQ(bleMessage.getEdrAddr());
            DeviceInfo deviceInfo = new DeviceInfo(bleMessage.getEdrAddr(), jlDeviceName, 2, pid, uid, deviceImg, deviceEQ);
            deviceInfoDao.insertDeviceDB(deviceInfo);
        }
    }

    /**
     * Disconnects the given device first, then reconnects it through its stored history record if
     * one with an address exists. In every case the screen exits 1.5 seconds later, with
     * exitLiveData set to 1.
     */
    private void toJieli(BluetoothDevice connectedDevice) {
        if (connectedDevice != null) {
            connectViewModel.disconnectDevice(connectedDevice);
            DeviceInfo deviceInfo = deviceInfoDao.getDeviceByAddress(connectedDevice.getAddress());
            if (deviceInfo != null && !TextUtils.isEmpty(deviceInfo.getDeviceAddress())) {
                HistoryDevice historyDevice = new HistoryDevice(deviceInfo);
                connectViewModel.reconnectHistory(historyDevice);
            }
        }
        mainHandler.postDelayed(() -> {
            connectViewModel.exitLiveData.postValue(1);
            finish();
        }, 1500);
    }
}
