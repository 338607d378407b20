/*
 * Runs an equalizer screen for one Bluetooth device: a three-column grid of EQ presets, a
 * horizontal row of band sliders, and two rotating knobs for high and bass. initVariables takes
 * the device address from the launching intent, and initView creates the view model and the
 * device-info DAO that initData later needs. Tapping a preset goes through setEqInfo, and dragging
 * a band goes through saveCustomEqInfo. Each one sends the EQ to the device when it is connected,
 * or otherwise writes it to EqCacheUtil. Both adapters share currentEqInfo as the entry on
 * display, and eventCallback feeds connection, knob and volume events back into the UI until
 * onDestroy removes it.
 */
package com.velratia.earjoy.view.main.Jieli.equalizer;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.jieli.bluetooth.bean.device.eq.EqInfo;
import com.jieli.bluetooth.bean.device.eq.EqPresetInfo;
import com.velratia.earjoy.R;
import com.velratia.earjoy.database.device.DeviceInfoDao;
import com.velratia.earjoy.database.device.DeviceInfoDatabase;
import com.velratia.earjoy.utils.EqCacheUtil;
import com.velratia.earjoy.utils.Utils;
import com.velratia.earjoy.view.base.BaseActivity;
import com.velratia.earjoy.widget.VolumeRotatingView;
import com.velratia.earjoy.widget.dialog.WaitingDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.ActivityEqualizerBinding;
import unnamed.BleException;
import unnamed.DeviceConnectionManager;
import unnamed.EqBandAdapter;
import unnamed.EqPresetAdapter;
import unnamed.EqViewModel;
import unnamed.HexUtils;
import unnamed.OperationCallback;
import unnamed.RcspEventCallback;
import unnamed.ReconnectManager;
import unnamed.MainThreadToast;
import unnamed.VolumeChangeInfo;

public class EqualizerActivity extends BaseActivity<ActivityEqualizerBinding> implements VolumeRotatingView.OnValueChangeListener {
    private static final String TAG = "EqualizerActivity";
    /**
     * Shared singleton; every device query, EQ write and volume change in this screen goes through
     * it.
     */
    public final DeviceConnectionManager deviceController = DeviceConnectionManager.getInstance();
    public String deviceAddress;
    /**
     * Stamped just before this screen asks the device to change volume; onVolumeChange ignores
     * device volume reports that arrive within 500 ms of it.
     */
    public long lastVolumeAdjustTime;
    public WaitingDialog waitingDialog;
    public EqViewModel viewModel;
    /**
     * Sentinel knob value: both knobs start at it, a banned device shows it, and high/bass reports
     * equal to it are skipped.
     */
    public final int invalidValue = -13;
    public EqPresetAdapter presetAdapter;
    public EqBandAdapter bandAdapter;
    /**
     * The EQ entry on display, replaced by setAdapterSelect, updateEqInfo, the band-slider
     * callback and resetEqInfo.
     */
    public EqInfo currentEqInfo;
    /**
     * Holds a per-address hex string that setEqInfo and showOrGoneResetBtn read as a stored device
     * EQ.
     */
    public DeviceInfoDao deviceInfoDao;

    private void dismissWaitingDialog() {
        if (null != waitingDialog) {
            if (waitingDialog.isShowing()) {
                waitingDialog.dismiss();
            }
            // Dropping the reference makes the next showWaitingDialog build a new dialog.
            waitingDialog = null;
        }
    }

    /**
     * Used for both a fresh connection and a switch of connected device; the first getEqInfo has
     * no callback, and requestEqInfo then repeats the query with one that refreshes the preset
     * list.
     */
    private void handleDeviceConnected() {
        // 获取设备EQ信息，比如前端EQ信息等。
        deviceController.getEqInfo(deviceController.getUsingDevice(), null);
        // Devices without volume sync refresh from device volume; other connected devices refresh
        // from the phone's music stream.
        if (deviceController.isDeviceConnected() && !deviceController.getDeviceInfo().isSupportVolumeSync()) {//不支持同步音量
            updateVolumeUiFromDevice();
        } else if (deviceController.isDeviceConnected()) {
            updateVolumeUiFromPhone();
        }
        requestEqInfo();
    }

    /**
     * Inside initData this runs before initRv, so bandAdapter is still null and setAdapterSelect
     * only highlights the preset.
     */
    private void initEqList() {
        List<EqInfo> eqListData = viewModel.getEqListData(this, deviceAddress);
        presetAdapter = new EqPresetAdapter(this, deviceAddress, eqListData);
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        binding.rvPreset.setLayoutManager(staggeredGridLayoutManager);
        binding.rvPreset.setAdapter(presetAdapter);
        Utils.addUnifyItemDecoration(binding.rvPreset, 3);
        setAdapterSelect();
    }

    private void initRv() {
        // A band that is newly moved turns the entry into mode 6, the custom slot, stores or sends
        // it, and highlights the custom preset.
        bandAdapter = new EqBandAdapter(this, new ArrayList<>(), (position, info, isNewSelect) -> {
            if (isNewSelect) {//更新之前选择的
                info.setMode(6);
                currentEqInfo = info;
                saveCustomEqInfo(info);
                presetAdapter.select(info.getMode());
            }
        });
        binding.rvBand.setAdapter(bandAdapter);
        binding.rvBand.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // Index 6 is read as the custom fallback, so a list with fewer than 7 entries ends the
        // activity.
        if (viewModel.getEqListData(this, deviceAddress) == null || viewModel.getEqListData(this, deviceAddress).size() < 7) {
            finish();
        } else if (currentEqInfo == null) {
            // Normally setAdapterSelect in initEqList has already filled this; the custom entry is
            // used only when it has not.
            currentEqInfo = viewModel.getEqListData(this, deviceAddress).get(6);
        }
        bandAdapter.updateSeekBar(currentEqInfo);
        // Starts hidden; updateEqInfo then decides visibility through showOrGoneResetBtn.
        binding.tvReset.setVisibility(View.GONE);
        binding.tvReset.setOnClickListener(v -> resetEqInfo());
        updateEqInfo(currentEqInfo);
    }

    private void initVolumeOfSound() {
        // Both knobs show the sentinel until onHighAndBassChange delivers real values.
        binding.rotateHigh.setValue(invalidValue);
        binding.rotateBass.setValue(invalidValue);
        //获取音量
        if (deviceController.isDeviceConnected() && deviceController.getDeviceInfo().isSupportVolumeSync()) {
            Log.w(TAG, "设备已连接且支持同步音量");
            updateVolumeUiFromPhone();
        } else if (deviceController.isDeviceConnected()) {
            Log.w(TAG, "设备已连接但是不支持同步音量");
            updateVolumeUiFromDevice();
        }
        //获取低音高音
        viewModel.getHighAndBassValue();
    }

    /**
     * 请求EQ参数
     */
    private void requestEqInfo() {
        // Skipped when disconnected; on success the preset list is reloaded for the reporting
        // device's address and reselected from the cache, and errors are ignored.
        if (deviceController.isDeviceConnected()) {
            deviceController.getEqInfo(deviceController.getUsingDevice(), new OperationCallback<Boolean>() {
                @Override
                public void onSuccess(BluetoothDevice device, Boolean message) {
                    presetAdapter.setList(viewModel.getEqListData(EqualizerActivity.this, device.getAddress()));
                    setAdapterSelect();
                }

                @Override
                public void onError(BluetoothDevice device, BleException error) {

                }
            });
        }
    }

    private void resetEqInfo() {
        // Copies the first cached preset only for its band count and zeroes every value while
        // keeping the length (10 bands give 10 zeros), so the custom curve becomes flat.
        EqInfo eqInfo = EqCacheUtil.getPresetEqInfo().getEqInfos().get(0).copy();
        eqInfo.setMode(6);
        eqInfo.setValue(new byte[eqInfo.getValue().length]);
        currentEqInfo = eqInfo;
        bandAdapter.updateSeekBar(eqInfo);
        saveCustomEqInfo(currentEqInfo);
        // Mode has just been set to 6, so selected and clickable depend only on whether the device
        // bans EQ; no device info counts as not banned.
        boolean isBan = DeviceConnectionManager.getInstance().getDeviceInfo() != null && DeviceConnectionManager.getInstance().getDeviceInfo().isBanEq();
        binding.tvReset.setSelected(currentEqInfo.getMode() == 6 && !isBan);
        binding.tvReset.setClickable(currentEqInfo.getMode() == 6 && !isBan);
    }

    /**
     * 保存自定义EQ参数
     *
     * @param eqInfo EQ参数
     */
    private void saveCustomEqInfo(EqInfo eqInfo) {
        //控制
        showOrGoneResetBtn(eqInfo);

        //设备已连接，把EQ设置给设备，并保存
        if (deviceController.isDeviceConnected()) {
            // When connected, the EQ is sent to the device and only failure is reported, as a
            // toast; the return skips the local cache.
            deviceController.configEqInfo(deviceController.getUsingDevice(), eqInfo, new OperationCallback<Boolean>() {
                @Override
                public void onSuccess(BluetoothDevice device, Boolean message) {

                }

                @Override
                public void onError(BluetoothDevice device, BleException error) {
                    MainThreadToast.showToastShort(getString(R.string.save_error));
                }
            });
            return;
        }

        //当设备未连接时，缓存自定义的EQ参数
        //保存自定义参数
        if (eqInfo.getMode() == 6) {
            // Offline custom values are written into entry 6 of the cached presets before
            // saveEqValue records the entry as current.
            EqPresetInfo presetInfo = EqCacheUtil.getPresetEqInfo();
            presetInfo.getEqInfos().get(6).setValue(eqInfo.getValue());
            EqCacheUtil.savePresetEqInfo(presetInfo);
        }
        //保存设置的EQ参数
        EqCacheUtil.saveEqValue(eqInfo);
    }

    /**
     * 设置EQ条目选中项
     */
    private void setAdapterSelect() {
        // The selection comes from the local cache, not from the device; the null check covers the
        // call from initEqList before initRv has built bandAdapter.
        currentEqInfo = EqCacheUtil.getCurrentCacheEqInfo();
        presetAdapter.select(currentEqInfo.getMode());
        if (bandAdapter != null) {
            updateEqInfo(currentEqInfo);
        }
    }

    /**
     * When connected, modes 1–5 are sent with an empty value, and modes 7, 8 and 9 are rewritten
     * to mode 6 first. Mode 8 carries the stored hex EQ for this address, or an empty value if
     * none is stored. Mode 6 keeps its own values. When offline, it caches the same way as
     * saveCustomEqInfo. The adjusted entry then goes to updateEqInfo.
     */
    private void setEqInfo(EqInfo eqInfo) {
        //设备已连接
        if (deviceController.isDeviceConnected()) {
            if (eqInfo.getMode() == 1) {
                eqInfo.setValue(new byte[]{});
            }
            if (eqInfo.getMode() == 2) {
                eqInfo.setValue(new byte[]{});
            }
            if (eqInfo.getMode() == 3) {
                eqInfo.setValue(new byte[]{});
            }
            if (eqInfo.getMode() == 4) {
                eqInfo.setValue(new byte[]{});
            }
            if (eqInfo.getMode() == 5) {
                eqInfo.setValue(new byte[]{});
            }
            if (eqInfo.getMode() == 7) {
                // After this becomes 6, the mode 8 and 9 checks below no longer match, so only one
                // rewrite applies per call.
                eqInfo.setMode(6);
                eqInfo.setValue(new byte[]{});
            }
            if (eqInfo.getMode() == 8) {
                eqInfo.setMode(6);
                String deviceEQ = deviceInfoDao.getDeviceEQ(deviceAddress);
                if (!TextUtils.isEmpty(deviceEQ)) {
                    eqInfo.setValue(HexUtils.stringToByte(deviceEQ));
                } else {
                    eqInfo.setValue(new byte[]{});
                }
            }
            if (eqInfo.getMode() == 9) {
                eqInfo.setMode(6);
                eqInfo.setValue(new byte[]{});
            }
            // Sent with no callback, so a failed write is not reported here.
            deviceController.configEqInfo(deviceController.getUsingDevice(), eqInfo, null);
        } else {
            //当设备未连接时
            //保存自定义参数
            if (eqInfo.getMode() == 6) {
                EqPresetInfo presetInfo = EqCacheUtil.getPresetEqInfo();
                presetInfo.getEqInfos().get(6).setValue(eqInfo.getValue());
                EqCacheUtil.savePresetEqInfo(presetInfo);
            }
            //保存设置的EQ参数
            EqCacheUtil.saveEqValue(eqInfo);
        }
        updateEqInfo(eqInfo);
    }

    /**
     * 数据监听
     */
    private void setListener() {
        presetAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Copied so that the mode and value changes made later do not alter the adapter's own
            // entries.
            EqInfo item = presetAdapter.getItem(position).copy();
            presetAdapter.select(item.getMode());//设置选中位置
            binding.tvReset.setVisibility(View.GONE);//隐藏重置按钮
            //自定义EQ模式的点击重置界面设置
            if (item.getMode() == 6) {
                byte[] resetBytes = new byte[item.getCount()];
                // Choosing the custom preset clears it to zeros of the same length, so it starts
                // from a flat curve.
                item.setValue(new byte[item.getValue().length]);
                Arrays.fill(resetBytes, (byte) 127);
            }

            setEqInfo(item);
        });

        // Both knobs report to change(), which checks which view fired.
        binding.rotateBass.setOnValueChangeListener(this);
        binding.rotateHigh.setOnValueChangeListener(this);
    }

    /**
     * 根据手机手动调节音量
     *
     * @param val 值
     */
    private void setVolumeByRotate(int val) {
        // Does nothing while disconnected; with volume sync the phone's music stream is set
        // without sound or vibration, otherwise the device volume is sent only when it differs
        // from the current value.
        if (!deviceController.isDeviceConnected()) return;
        if (deviceController.getDeviceInfo().isSupportVolumeSync()) {//支持同步音量时，调节手机音量
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            Log.d(TAG, "set Phone Volume By Rotate \t");
            am.setStreamVolume(AudioManager.STREAM_MUSIC, val, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        } else {//调节设备音量
            if (val != deviceController.getDeviceInfo().getVolume()) {
                lastVolumeAdjustTime = System.currentTimeMillis();
                deviceController.adjustVolume(deviceController.getUsingDevice(), val, new OperationCallback<Boolean>() {
                    @Override
                    public void onSuccess(BluetoothDevice device, Boolean message) {
                        // A false result is handled like an error, which re-reads the device
                        // volume.
                        if (!message) {
                            onError(deviceController.getUsingDevice(), null);
                        }
                    }

                    @Override
                    public void onError(BluetoothDevice device, BleException error) {
                        if (deviceController.isDeviceConnected()) {
                            updateVolumeUiFromDevice();
                        }
                    }
                });
            }
        }
    }

    /**
     * 根据EQ参数显示或隐藏重置按钮
     *
     * @param equalizerInfo EQ参数
     */
    private void showOrGoneResetBtn(EqInfo equalizerInfo) {
        // Compares values through their Arrays.toString text. The button stays hidden when the
        // custom curve matches ten zeros, one of three EqCacheUtil tables, or the stored device
        // EQ, which defaults to ten zeros. For example, ten zero bands give "[0, 0, …]" and keep
        // it hidden. Any other mode hides it as well.
        if (equalizerInfo.getMode() == 6) {
            byte[] bytes = new byte[10];
            String s = Arrays.toString(equalizerInfo.getValue());
            String deviceEQ = deviceInfoDao.getDeviceEQ(deviceAddress);
            byte[] value = new byte[10];
            if (!TextUtils.isEmpty(deviceEQ)) {
                value = HexUtils.stringToByte(deviceEQ);
            }
            if (s.equals(Arrays.toString(bytes)) || s.equals(Arrays.toString(EqCacheUtil.EQ_NANDIAO)) || s.equals(Arrays.toString(EqCacheUtil.EQ_DIANZIYUE)) || s.equals(Arrays.toString(value)) || s.equals(Arrays.toString(EqCacheUtil.EQ_GUDIAN))) {
                binding.tvReset.setVisibility(View.GONE);
            } else {
                binding.tvReset.setVisibility(View.VISIBLE);
            }
        } else {
            binding.tvReset.setVisibility(View.GONE);
        }
    }

    /**
     * 显示等待对话框
     */
    private void showWaitingDialog() {
        // Reuses one dialog that the user cannot cancel, and never shows it twice.
        if (null == waitingDialog) {
            waitingDialog = new WaitingDialog(this);
            waitingDialog.setCancelable(false);
        }
        if (!waitingDialog.isShowing()) {
            waitingDialog.show();
        }
    }


    /**
     * Null is ignored; bandAdapter must already exist, so this is reached only after initRv.
     */
    private void updateEqInfo(EqInfo info) {
        if (info == null) return;
        currentEqInfo = info;
        showOrGoneResetBtn(currentEqInfo);
        bandAdapter.select(currentEqInfo.getMode());
        bandAdapter.updateSeekBar(currentEqInfo);
    }

    @SuppressLint("CheckResult")
    private void updateVolumeUiFromDevice() {
        String TAG2 = "updateVolumeUiFromDevice  ";
        Log.d(TAG, TAG2);
        // The device's volume and maximum are read only when it is connected without volume sync.
        if (deviceController.isDeviceConnected() && !deviceController.getDeviceInfo().isSupportVolumeSync()) {
            int progress = deviceController.getDeviceInfo().getVolume();
            int max = deviceController.getDeviceInfo().getMaxVol();
        } else {
            Log.d(TAG, TAG2);
        }
    }

    private void updateVolumeUiFromPhone() {
        //获取最大音量和当前音量
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Reads the music stream's current and maximum volume from AudioManager.
        int current = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        Log.d(TAG, "updateVolumeUiFromPhone" + "\tcurrent=" + current + "\tmax=" + max);
    }

    @Override
    public void change(VolumeRotatingView view, int value, boolean change) {
        // Only the two knobs are handled, and a write happens only when the change flag is set and
        // a device is connected; both knob values are sent together, even if only one moved.
        if (view != binding.rotateBass && view != binding.rotateHigh) return;
        if (change && deviceController.isDeviceConnected()) {
            deviceController.setHighAndBassValue(deviceController.getUsingDevice(), binding.rotateHigh.getValue(), binding.rotateBass.getValue(), new OperationCallback<Boolean>() {
                @Override
                public void onSuccess(BluetoothDevice device, Boolean message) {
                    // Success and failure both end in onError, which refreshes the device-volume
                    // view while connected.
                    onError(deviceController.getUsingDevice(), null);
                }

                @Override
                public void onError(BluetoothDevice device, BleException error) {
                    if (deviceController.isDeviceConnected()) {
                        updateVolumeUiFromDevice();
                    }
                }
            });
        }
    }

    private void interceptCustomEq(boolean isIntercept) {
    }


    @Override
    public void initData() {
        // The event callback is registered first; setListener needs presetAdapter from initEqList,
        // and initRv needs the view model created in initView.
        super.initData();
        deviceController.addBTRcspEventCallback(eventCallback);
        requestEqInfo();
        initEqList();
        setListener();
        initRv();
        initVolumeOfSound();
        // Every emission of the connected value refreshes phone volume, whatever the value is.
        viewModel.connected.observe(this, connected -> {
            updateVolumeUiFromPhone();
        });
    }

    @Override
    public void initVariables() {
        super.initVariables();
        Intent intent = getIntent();
        // A missing intent ends the screen; an address that fails BluetoothAdapter's format check
        // leaves deviceAddress null.
        if (null == intent) {
            finish();
            return;
        }
        String targetDevAddr = intent.getStringExtra("key_search_device_addr");
        if (BluetoothAdapter.checkBluetoothAddress(targetDevAddr)) {
            setTargetDevAddress(targetDevAddr);
        }
    }

    @Override
    public void initView() {
        super.initView();
        // Created here because initData and the adapters use the view model and the DAO.
        viewModel = new ViewModelProvider(this).get(EqViewModel.class);
        deviceInfoDao = DeviceInfoDatabase.getDatabase(this).deviceInfoDao();
        binding.myTopBar.setTitle(getString(R.string.home_equalizer));
        binding.myTopBar.hideBottomLine();
    }

    @Override
    public void onDestroy() {
        // Removing the callback stops device events from reaching this destroyed activity.
        deviceController.removeBTRcspEventCallback(eventCallback);
        super.onDestroy();
    }


    private boolean isBanned() {
        // No device info counts as not banned.
        return null != deviceController.getDeviceInfo() && deviceController.getDeviceInfo().isBanEq();
    }

    private void setTargetDevAddress(String devAddress) {

        deviceAddress = devAddress;

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public ActivityEqualizerBinding getViewBinding() {
        // Inflates the layout binding that BaseActivity uses as binding.
        return ActivityEqualizerBinding.inflate(getLayoutInflater());
    }

    public final RcspEventCallback eventCallback = new RcspEventCallback() {
        @Override
        public void onConnection(BluetoothDevice device, int status) {
            // Connection events are ignored while a reconnect is in progress; status 1 is treated
            // as connected.
            if (ReconnectManager.getInstance().isReconnecting()) return;
            if (status == 1) {
                handleDeviceConnected();
            }
        }

        @Override
        public void onHighAndBassChange(BluetoothDevice device, int high, int bass) {
            super.onHighAndBassChange(device, high, bass);
            Log.d(TAG, "onHighAndBassChange---> 低音：" + bass + "" + high);
            // Reports equal to the sentinel leave a knob unchanged; a banned device shows the
            // sentinel instead of the reported value.
            if (high != invalidValue) {
                binding.rotateHigh.setValue(isBanned() ? invalidValue : high);
            }
            if (bass != invalidValue) {
                binding.rotateBass.setValue(isBanned() ? invalidValue : bass);
            }
        }

        @Override
        public void onVolumeChange(BluetoothDevice device, VolumeChangeInfo volumeChangeInfo) {
            super.onVolumeChange(device, volumeChangeInfo);

            Log.d(TAG, "onVolumeChange--->" + volumeChangeInfo);
            //不支持同步音量，更新设备音量
            if ((System.currentTimeMillis() - lastVolumeAdjustTime) > 500
                    && deviceController.isDeviceConnected() && !deviceController.getDeviceInfo().isSupportVolumeSync()) {
                updateVolumeUiFromDevice();
            }
        }

        @Override
        public void onSwitchConnectedDevice(BluetoothDevice device) {
            //切换连接设备
            handleDeviceConnected();
        }
    };
}
