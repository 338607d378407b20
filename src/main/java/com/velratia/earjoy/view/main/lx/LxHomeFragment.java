/*
 * Drives a home screen for one active Bluetooth audio device: its picture, name, battery levels
 * and search label, a slider for the phone's music volume, and dialogs for renaming and unbinding
 * the device. initView creates every collaborator (presenter, DAO, settings helper, view model)
 * and must run before anything else, since every other method reads those fields. A change of
 * active device goes through onActiveDeviceChanged, which resets the cached feature flags in
 * SPUtils, saves a DeviceInfo row and asks the presenter to reload; setDataSuccess then writes
 * fresh flags, image and EQ. A self-reposting runnable renews the battery observer every two
 * minutes, and a broadcast receiver keeps the slider in step with the system music volume.
 */
package com.velratia.earjoy.view.main.lx;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import com.jieli.bluetooth.bean.base.VoiceMode;
import com.jieli.bluetooth.bean.response.ADVInfoResponse;
import com.velratia.earjoy.R;
import com.velratia.earjoy.bean.ProjectInfo;
import com.velratia.earjoy.bean.VoiceModeItem;
import com.velratia.earjoy.bean.adconfig.AdConfigData;
import com.velratia.earjoy.database.device.DeviceInfo;
import com.velratia.earjoy.database.device.DeviceInfoDao;
import com.velratia.earjoy.database.device.DeviceInfoDatabase;
import com.velratia.earjoy.net.base.BaseCacheUtils;
import com.velratia.earjoy.utils.CommonUtils;
import com.velratia.earjoy.utils.GsonUtils;
import com.velratia.earjoy.utils.SPUtils;
import com.velratia.earjoy.utils.StatusBarUtils;
import com.velratia.earjoy.utils.bluetooth.BluetoothHelper;
import com.velratia.earjoy.utils.notification.NotificationCenter;
import com.velratia.earjoy.view.base.BaseFragment;
import com.velratia.earjoy.view.main.lx.equalizer.LxEqualizerActivity;
import com.velratia.earjoy.view.main.lx.search.LxSearchDeviceActivity;
import com.velratia.earjoy.view.main.lx.setting.LxKeySettingActivity;
import com.velratia.earjoy.view.main.module.home.device.AddDeviceActivity;
import com.velratia.earjoy.view.main.module.home.manage.DeviceManagerActivity;
import com.velratia.earjoy.widget.dialog.InputTextDialog;
import com.velratia.earjoy.widget.dialog.UnbindingDeviceDialog;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActiveDevice;
import unnamed.BaseView;
import unnamed.BatteryInfo;
import unnamed.DeviceSettingsHelper;
import unnamed.DeviceViewModel;
import unnamed.DevicePower;
import unnamed.EarbudsDevice;
import unnamed.EventTracker;
import unnamed.LxHomeBinding;
import unnamed.PowerSide;
import unnamed.ProductPresenter;
import unnamed.ProjectView;
import unnamed.DeviceRequest;
import unnamed.RequestCallback;
import unnamed.RenameRequest;
import unnamed.MainThreadToast;
import unnamed.UnbindRequest;
import unnamed.UpdateEvent;

public class LxHomeFragment extends BaseFragment<LxHomeBinding> implements ProjectView, BaseView {

    /**
     * Obtained in initView through ViewModelProvider(this), so it lives as long as the fragment;
     * it supplies the active device, name and power LiveData, and sendRequest for the rename and
     * unbind requests.
     */
    public DeviceViewModel deviceViewModel;
    /**
     * Runs refreshRunnable; both onDestroyView and onDestroy remove its pending callbacks.
     */
    public Handler handler = new Handler();
    public ProductPresenter productPresenter;
    /**
     * Read for a device's stored image and EQ, and written by setDataSuccess and
     * onActiveDeviceChanged.
     */
    public DeviceInfoDao deviceInfoDao;
    /**
     * Last slider position (0 to 100), written on every progress change and converted to a system
     * volume only when the user lets go of the slider.
     */
    public int volumeLevel;
    public DeviceSettingsHelper deviceSettingsHelper;

    public void changeDeviceName(String name, boolean immediately) {
        if (TextUtils.isEmpty(name)) {
            return;
        }

    }

    /**
     * Each run renews the power observer and then posts itself again, so once initView posts it,
     * it repeats until the handler's callbacks are removed.
     */
    public Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshDeviceData();
            // 2 * 60 * 1000 = 120000 ms, so the power observer is renewed every two minutes.
            handler.postDelayed(this, 2 * 60 * 1000);
        }
    };

    @Override
    public void initView() {
        super.initView();
        StatusBarUtils.setStatusBarDark(getActivity(), false);
        productPresenter = new ProductPresenter(this);
        // The DAO is taken from the database bound to the host activity, so initView has to run
        // while the fragment is attached.
        deviceInfoDao = DeviceInfoDatabase.getDatabase(getActivity()).deviceInfoDao();
        deviceSettingsHelper = new DeviceSettingsHelper(this);
        deviceViewModel = new ViewModelProvider(this).get(DeviceViewModel.class);
        if (getActivity() != null) {
            // With no active address the lookup is skipped and the empty string sends the image
            // view to the default headset drawable.
            String deviceImg = deviceViewModel.getActiveDeviceAddress() != null ? deviceInfoDao.getDeviceImg(deviceViewModel.getActiveDeviceAddress()) : "";
            if (TextUtils.isEmpty(deviceImg)) {
                binding.d.x.setBackgroundResource(R.mipmap.ic_home_headset);
            } else {
                binding.d.x.showHomeImg(deviceImg);
            }
        }
        // 注册广播接收器
        IntentFilter filter = new IntentFilter("android.media.VOLUME_CHANGED_ACTION");
        filter.addAction("android.media.STREAM_DEVICES_CHANGED_ACTION");
        // The flag set next is what onDestroy checks before unregistering.
        requireContext().registerReceiver(volumeReceiver, filter);
        receiverRegistered = true;
        // The observer is bound to the view's lifecycle, so onActiveDeviceChanged runs only
        // while the fragment is at least started, and a new view adds no second observer.
        deviceViewModel.getActiveDevice().observe(getViewLifecycleOwner(), this::onActiveDeviceChanged);
        // post() runs the first refresh on the next pass of the handler's queue, not inside
        // initView.
        handler.post(refreshRunnable);
        deviceViewModel.getDeviceName().observe(getViewLifecycleOwner(), s -> binding.d.n.setText(s));
        setListener();
        // initVolume runs after the listeners are set and reads the current system volume into the
        // slider.
        initVolume();

    }

    @Override
    public void loadData() {
    }

    @Override
    public void loadFail() {

        // Fallback when the presenter's load fails: the stored image of the active device if one
        // exists, otherwise the default headset drawable in every other case.
        if (getActivity() != null) {

            if (deviceViewModel.getActiveDeviceAddress() != null) {

                String imgUrl = deviceInfoDao.getDeviceImg(deviceViewModel.getActiveDeviceAddress());
                if (!TextUtils.isEmpty(imgUrl)) {
                    binding.d.x.showHomeImg(imgUrl);
                } else {
                    binding.d.x.setBackgroundResource(R.mipmap.ic_home_headset);
                }

            } else {
                binding.d.x.setBackgroundResource(R.mipmap.ic_home_headset);
            }
        } else {
            binding.d.x.setBackgroundResource(R.mipmap.ic_home_headset);
        }

    }

    @Override
    public void setDataSuccess(ProjectInfo data, boolean forcedRefresh, boolean isRefresh) {

        // Flags are persisted only when both an active address and data exist; the image update
        // further down runs even when they don't.
        if (deviceViewModel.getActiveDeviceAddress() != null && data != null) {

            Log.d("aaaaaaaaaaa", "projectInfo =" + data.isExceptionCode());
            SPUtils.getInstance().putBoolean("SP_KEY_SUPPORT_TRANSLATION", data.isSupportTranslation());
            SPUtils.getInstance().putBoolean("SP_KEY_SUPPORT_AI", data.isSupportAi());
            SPUtils.getInstance().putBoolean("SP_KEY_SUPPORT_DOUBLE_HEADSET", data.isSupportDoubleHeadset());
            SPUtils.getInstance().putBoolean("SP_KEY_SUPPORT_SIMULTANEOUS_INTERPRETATION", data.isSupportSimultaneousInterpretation());
            SPUtils.getInstance().putBoolean("SP_KEY_SUPPORT_HEADSET_MOBILE", data.isSupportHeadsetMobile());
            SPUtils.getInstance().putInt("SP_KEY_PROJECT_TYPE", data.getProjectType());
            if (binding != null) {
                // Project type 2 selects the glasses search label; any other value, including -1,
                // selects the earphone label.
                binding.d.M.setText(data.getProjectType() == 2 ? R.string.text_search_glasses : R.string.text_search_earphone);
            }
            SPUtils.getInstance().putBoolean("SP_KEY_EXCEPTION_CODE", data.isExceptionCode());
            SPUtils.getInstance().putString("SP_KEY_EXCEPTION_MSG", data.getExceptionMsg());
            // The type-1 event is published after every flag above is written, so a subscriber
            // reading SPUtils sees the new values.
            UpdateEvent updateEvent = new UpdateEvent();
            updateEvent.type = 1;
            NotificationCenter.defaultCenter().publish(updateEvent);
            // Image and EQ are merged into the stored row: both present stores both; only image
            // stores the image with an empty EQ; only EQ stores an empty image with the EQ;
            // neither present skips the write.
            if (!TextUtils.isEmpty(data.getImageUrl()) && !TextUtils.isEmpty(data.getEqualizer())) {
                deviceInfoDao.updateDeviceUrlIfNotNull(data.getImageUrl(), data.getEqualizer(), deviceViewModel.getActiveDeviceAddress());
            } else if (!TextUtils.isEmpty(data.getImageUrl())) {
                deviceInfoDao.updateDeviceUrlIfNotNull(data.getImageUrl(), "", deviceViewModel.getActiveDeviceAddress());
            } else if (TextUtils.isEmpty(data.getImageUrl()) && !TextUtils.isEmpty(data.getEqualizer())) {
                deviceInfoDao.updateDeviceUrlIfNotNull("", data.getEqualizer(), deviceViewModel.getActiveDeviceAddress());
            }
        }
        if (data != null && !TextUtils.isEmpty(data.getImageUrl())) {
            if (binding != null) {
                // Clearing the background first removes the default headset drawable before the
                // remote image is shown.
                binding.d.x.setBackground(null);
                binding.d.x.showHomeImg(data.getImageUrl());
            }
        } else {
            if (binding != null) {
                binding.d.x.setBackgroundResource(R.mipmap.ic_home_headset);
            }
        }
    }

    private void setListener() {

        // The three ANC buttons only swap drawables and label colours on this screen; none of
        // their handlers sends a request to the device.
        binding.e.setOnClickListener(view -> addDevice());
        binding.f.setOnClickListener(view -> deviceManager());
        binding.d.h.setOnClickListener(view -> searchDevice());
        binding.d.g.setOnClickListener(view -> equalizer());
        binding.d.j.setOnClickListener(view -> keySetting());
        // The currently shown name is passed in and comes back later as oldText, against which the
        // new name is compared.
        binding.d.n.setOnClickListener(view -> showInputTextDialog(binding.d.n.getText().toString()));
        binding.d.k.setOnClickListener(view -> showUnbindingDialog());
        binding.d.q.setOnClickListener(view -> updateAncOffUi());
        binding.d.r.setOnClickListener(view -> updateAncOnUi());
        binding.d.s.setOnClickListener(view -> updateAncTransUi());

    }

    private void deviceManager() {

        startActivity(new Intent(getActivity(), DeviceManagerActivity.class));

    }

    private void addDevice() {

        startActivity(new Intent(getActivity(), AddDeviceActivity.class));
        EventTracker.getInstance().onEvent(getActivity(), "add_device_click");

    }

    private void equalizer() {

        Intent intent = new Intent(getActivity(), LxEqualizerActivity.class);
        Bundle bundle = new Bundle();
        // The address may be null when no device is active; it is passed through unchanged.
        bundle.putString("lx_key_search_device_addr", deviceViewModel.getActiveDeviceAddress());
        intent.putExtras(bundle);
        startActivity(intent);

    }

    private void keySetting() {

        startActivity(new Intent(getActivity(), LxKeySettingActivity.class));

    }

    /**
     * Built on first use and set back to null on dismissal, so the next show builds a new dialog.
     */
    public UnbindingDeviceDialog unbindingDialog;

    private void showUnbindingDialog() {

        // Leaves the call without effect when the fragment is not attached, where getString and
        // the fragment manager would be unusable.
        if (!isAdded() || isDetached()) {
            return;
        }
        if (unbindingDialog == null) {
            unbindingDialog = new UnbindingDeviceDialog.Builder()
                    .setWidth(0.8f)
                    .setCancelable(true)
                    .setTitle(getString(R.string.clear_binding_device))
                    .setLeftText(getString(R.string.cancel))
                    .setLeftColor(getResources().getColor(R.color.text_important_color))
                    .setRightText(getString(R.string.confirm))
                    .setRightColor(getResources().getColor(R.color.base_purple))
                    .setOnClickListener(unbindClickListener)
                    .create();
        }

        unbindingDialog.updateDialog();
        // The isShow check keeps a dialog that is already showing from being added a second time
        // under the same tag.
        if (!unbindingDialog.isShow() && !isDetached() && getActivity() != null) {
            unbindingDialog.show(getActivity().getSupportFragmentManager(), "clear_dialog");
        }

    }

    private void dismissUnbindingDialog() {

        if (unbindingDialog != null) {
            if (unbindingDialog.isShow()) {
                unbindingDialog.dismiss();
            }
            // Clearing the reference makes showUnbindingDialog build a new dialog next time.
            unbindingDialog = null;
        }

    }

    /**
     * Same lifecycle as unbindingDialog: built on first show and set to null by
     * dismissInputTextDialog.
     */
    public InputTextDialog inputTextDialog;

    private void dismissRebootDialog() {
    }

    /**
     * Only checks that the fragment is still attached, then sends the rename request.
     */
    private void showRebootDialog(String name) {
        if (!isAdded() || isDetached()) {
            return;
        }

        modifyDeviceName(name);

    }

    private void modifyDeviceName(String name) {
        // On success the user is offered the system Bluetooth settings screen; a timeout gets only
        // the toast from sendRequestAndWaitSuccess, and a failure shows nothing.
        sendRequestAndWaitSuccess(new RenameRequest(name), new RequestCallback() {
            @Override
            public void onComplete(boolean isSuccess) {
                if (isSuccess) {
                    new AlertDialog.Builder(requireContext())
                            .setMessage(R.string.function_rename_complete_tip)
                            .setPositiveButton(R.string.confirm, (dialog, which) -> {
                                // Opens the system Bluetooth settings screen.
                                startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                            })
                            .setNegativeButton(R.string.cancel, null)
                            .setCancelable(false)
                            .show();

                }
            }

            @Override
            public void onTimeout() {
            }
        });
    }

    public final UnbindingDeviceDialog.OnClickListener unbindClickListener = new UnbindingDeviceDialog.OnClickListener() {
        @Override
        public void onOk() {
            // No callback is passed, so the dialog closes straight away without waiting for the
            // result; only a timeout produces the toast.
            sendRequestAndWaitSuccess(new UnbindRequest(), null);
            dismissUnbindingDialog();

        }

        @Override
        public void onDismiss(UnbindingDeviceDialog dialog) {
            dismissUnbindingDialog();
        }
    };

    public final InputTextDialog.OnInputTextListener inputTextListener = new InputTextDialog.OnInputTextListener() {
        @Override
        public void onInputFinish(InputTextDialog dialog, String text, String oldText) {
            Log.e("LxHomeFragment", "set name : " + text);


            // Checks run in order: empty, unchanged, then more than 20 bytes. getBytes uses the
            // platform charset, UTF-8 on Android, so seven CJK characters (21 bytes) are rejected
            // while twenty ASCII characters (20 bytes) pass.
            if (TextUtils.isEmpty(text)) {
                MainThreadToast.showToastShort(R.string.tip_empty_device_name);
            } else if (text.equals(oldText)) {
                MainThreadToast.showToastShort(R.string.tip_same_device_name);
            } else if (text.getBytes().length > 20) {
                MainThreadToast.showToastShort(getString(R.string.device_name_over_limit, 20));
            } else {
                // Both name views take the new name before the request is sent, so they show it
                // whatever the request's outcome.
                binding.h.setText(text);
                binding.d.n.setText(text);
                showRebootDialog(text);
                dismissInputTextDialog();
            }
        }

        @Override
        public void onInputText(InputTextDialog dialog, String curText) {

        }

        @Override
        public void onDismiss(InputTextDialog dialog) {

            // Dismissal from the dialog's side also clears the reference, so the next tap builds a
            // new dialog with the current name.
            dismissInputTextDialog();
        }
    };

    private void dismissInputTextDialog() {
        if (inputTextDialog != null) {
            if (inputTextDialog.isShow()) {
                inputTextDialog.dismiss();
            }
            inputTextDialog = null;
        }
    }

    private void showInputTextDialog(String oldText) {

        if (!isAdded() || isDetached()) {
            return;
        }

        // setInputText runs only when the dialog is built; because the reference is cleared on
        // dismissal, that is normally on every show.
        if (inputTextDialog == null) {
            inputTextDialog = new InputTextDialog.Builder()
                    .setWidth(0.8f)
                    .setCancelable(true)
                    .setTitle(getString(R.string.m_device_name))
                    .setInputText(oldText)
                    .setLeftText(getString(R.string.cancel))
                    .setLeftColor(getResources().getColor(R.color.text_important_color))
                    .setRightText(getString(R.string.confirm))
                    .setRightColor(getResources().getColor(R.color.base_purple))
                    .setOnInputTextListener(inputTextListener)
                    .create();
        }
        inputTextDialog.updateEditText();
        inputTextDialog.updateDialog();

        if (!inputTextDialog.isShow() && !isDetached() && getActivity() != null) {
            inputTextDialog.show(getActivity().getSupportFragmentManager(), "input_text_dialog");
        }
    }

    /**
     * A null device name is shown as an empty string; levels get a "%" suffix, and the view whose
     * visibility depends on the charging-bin quantity is shown only when that quantity is above 0.
     */
    private void updateDeviceSettings(ADVInfoResponse info) {
        if (info != null) {
            binding.h.setText(info.getDeviceName() == null ? "" : info.getDeviceName());
            binding.d.J.setText(info.getLeftDeviceQuantity() + "%");
            binding.d.K.setText(info.getRightDeviceQuantity() + "%");
            binding.d.n.setText(info.getDeviceName() == null ? "" : info.getDeviceName());
            binding.d.d.setVisibility(info.getChargingBinQuantity() > 0 ? View.VISIBLE : View.GONE);
            binding.d.I.setText(info.getChargingBinQuantity() + "%");
        }
    }

    public void rebootDevice() {
    }

    public final BroadcastReceiver volumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing extra yields -1, which never equals STREAM_MUSIC, so such intents are
            // ignored.
            int streamType = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1);
            Log.d("LxHomeFragment", "mVolumeReceiver type=\t" + streamType);
            // Only music-stream changes refresh the slider; other streams such as ring or alarm
            // are skipped.
            if (streamType == AudioManager.STREAM_MUSIC) {

                if (intent.getAction() != null) {
                    updateVolumeUiFromPhone();
                }
            }
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    private void initVolume() {
        // Returns early when the view binding is not available.
        if (binding == null) {
            return;
        }

        // 初始化音量
        updateVolumeUiFromPhone();

        // 设置 SeekBar 的监听器
        binding.d.D.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // 记录当前进度
                volumeLevel = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                int maxPhoneVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

                // 将进度(0-100)换算为系统音量
                float factor = maxPhoneVolume / 100f;
                // The cast truncates: with a maximum of 15, progress 50 gives 50 * 0.15 = 7.5, set
                // as 7; progress 100 gives 15 and progress 0 gives 0.
                int newVolume = (int) (volumeLevel * factor);
                setMusicVolume(newVolume);
            }
        });
    }

    /**
     * Returns early when the fragment has no context, since the AudioManager is taken from it.
     */
    private void updateVolumeUiFromPhone() {
        if (getContext() == null) {
            return;
        }
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float volumePercent = (currentVolume * 100f) / maxVolume;

        // Example: volume 7 of 15 gives 46.67 and a progress of 46, so after the user drops the
        // slider at 50 and the system volume becomes 7, the next volume broadcast moves the slider
        // to 46.
        binding.d.D.setProgress((int) volumePercent);
        updateVolumeIcon(volumePercent);
    }

    private void setMusicVolume(int newVolume) {
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // The flags carry no FLAG_SHOW_UI, so the system volume panel is not shown for this
        // change.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
    }

    private void updateVolumeIcon(float percent) {

        // Only an exact 0 selects the muted icon; any volume above zero gives a positive percent.
        if (percent == 0) {
            binding.d.y.setBackgroundResource(R.drawable.ic_volume_off);
        } else {
            binding.d.y.setBackgroundResource(R.drawable.ic_volume);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the callbacks again here stops any pending refresh from running after the
        // fragment is destroyed.
        handler.removeCallbacks(refreshRunnable);
        if (isReceiverRegistered()) {
            getActivity().unregisterReceiver(volumeReceiver);
        }
    }

    /**
     * Whether initView registered volumeReceiver. onDestroy uses the result to decide whether to
     * unregister it.
     */
    private boolean isReceiverRegistered() {
        return receiverRegistered;
    }

    private boolean receiverRegistered;

    /**
     * Takes no arguments; all setup happens in initView.
     */
    public static LxHomeFragment newInstance() {
        return new LxHomeFragment();
    }

    private void refreshDeviceData() {
        // The observer added on the last run is removed first, so only one stays.
        deviceViewModel.getDevicePower().removeObservers(this);
        // The owner is the fragment itself rather than the view lifecycle, and
        // removeObservers(this) detaches only observers registered with that same owner.
        deviceViewModel.getDevicePower().observe(this, this::onReceiveDevicePower);

    }

    /**
     * A null device is ignored. Otherwise the steps run in order: label, project key, image,
     * presenter reload, stored row, flag reset, settings refresh, then device details.
     */
    private void onActiveDeviceChanged(ActiveDevice activeDevice) {
        if (activeDevice != null) {

            // The project type is read here, before the reset to -1 further down, so the label
            // reflects the value stored before this change until setDataSuccess stores the new one.
            if (SPUtils.getInstance().getInt("SP_KEY_PROJECT_TYPE", -1) == 2) {
                binding.d.M.setText(R.string.text_search_glasses);
            } else {
                binding.d.M.setText(R.string.text_search_earphone);
            }
            // Builds the project key as pid, a dash and vid; pid 5 and vid 7 give "5-7".
            String deviceProject = activeDevice.getCustomPid() + "-" + activeDevice.getCustomVid();
            SPUtils.getInstance().putString("KEY_DEVICE_PROJECT", deviceProject);
            if (getActivity() != null) {
                // This lookup uses getAddress, while the row saved below is keyed by
                // getClassicAddress.
                String imgUrl = deviceInfoDao.getDeviceImg(activeDevice.getAddress());
                if (TextUtils.isEmpty(imgUrl)) {
                    binding.d.x.setBackgroundResource(R.mipmap.ic_home_headset);
                } else {
                    binding.d.x.showHomeImg(imgUrl);
                }

            } else {
                binding.d.x.setBackgroundResource(R.mipmap.ic_home_headset);

            }
            // The presenter was built with this fragment as its view, so its result comes back
            // through setDataSuccess or loadFail.
            productPresenter.refreshData();
            SPUtils.getInstance().putString("KEY_MAC_ADDRESS", activeDevice.getClassicAddress());
            // The image is looked up only with an attached activity and a non-empty classic
            // address; the EQ lookup runs in every case.
            String imgUrl = getActivity() != null && !TextUtils.isEmpty(activeDevice.getClassicAddress()) ? deviceInfoDao.getDeviceImg(activeDevice.getClassicAddress()) : "";
            String eq = deviceInfoDao.getDeviceEQ(activeDevice.getClassicAddress());
            // The stored image and EQ are read first and passed into the new row, so inserting it
            // carries them over.
            DeviceInfo deviceInfo = new DeviceInfo(activeDevice.getClassicAddress(), activeDevice.getName(), 6, activeDevice.getCustomPid(), activeDevice.getCustomVid(), imgUrl, eq);
            deviceInfoDao.insertDeviceDB(deviceInfo);

            // 初始化默认值为false
            SPUtils.getInstance().putBoolean("SP_KEY_SUPPORT_TRANSLATION", false);
            SPUtils.getInstance().putBoolean("SP_KEY_SUPPORT_AI", false);
            SPUtils.getInstance().putBoolean("SP_KEY_SUPPORT_DOUBLE_HEADSET", false);
            SPUtils.getInstance().putBoolean("SP_KEY_SUPPORT_SIMULTANEOUS_INTERPRETATION", false);
            // -1 matches no project type, so the label check at the top of this method picks the
            // earphone label until setDataSuccess stores a real type.
            SPUtils.getInstance().putInt("SP_KEY_PROJECT_TYPE", -1);
            SPUtils.getInstance().putBoolean("SP_KEY_SUPPORT_HEADSET_MOBILE", false);
            deviceSettingsHelper.refreshData();

            // Only an EarbudsDevice gets its name and battery details shown; other ActiveDevice
            // types end here.
            showActiveDeviceInfo(activeDevice);
        }
    }

    private void showActiveDeviceInfo(ActiveDevice activeDevice) {
        if (activeDevice instanceof EarbudsDevice) {
            showActiveDeviceInfo((EarbudsDevice) activeDevice);
        }
    }

    /**
     * A null power leaves the battery views unchanged; a missing side shows "?" for that side
     * only.
     */
    private void onReceiveDevicePower(DevicePower power) {

        BatteryInfo batteryInfo = new BatteryInfo();
        batteryInfo.setType(2);

        if (power != null) {

            PowerSide leftSide = power.getLeftSidePower();
            if (leftSide != null) {
                int leftPower = leftSide.getPowerLevel();
                setBatteryLevelText(binding.d.J, leftPower);
                batteryInfo.setLeftBattery(leftPower);
            } else {
                binding.d.J.setText("?");
            }
            PowerSide rightSide = power.getRightSidePower();
            if (rightSide != null) {
                int rightPower = rightSide.getPowerLevel();
                setBatteryLevelText(binding.d.K, rightPower);
                batteryInfo.setRightBattery(rightPower);
            } else {
                binding.d.K.setText("?");
            }
        }
    }

    /**
     * Modes failing VoiceMode.isValidMode are dropped, so the result can be shorter than the input
     * or empty; a null list throws in the for-each.
     */
    private List<VoiceModeItem> convertItemList(List<VoiceMode> voiceModes) {
        List<VoiceModeItem> items = new ArrayList<>();
        for (VoiceMode mode : voiceModes) {
            if (!VoiceMode.isValidMode(mode.getMode())) {
                continue;
            }
            VoiceModeItem item = new VoiceModeItem();
            item.setMode(mode.getMode());
            item.setName(VoiceModeItem.getVoiceModeName(requireContext(), mode.getMode()));
            item.setResource(VoiceModeItem.getVoiceModeResource(mode.getMode(), false));
            items.add(item);
        }
        return items;
    }

    private void updateVoiceUI(List<VoiceModeItem> items, int currentMode) {
    }

    private void updateNoiseCtrlUI(List<VoiceMode> deviceCurrentVoiceModes) {

        if (deviceCurrentVoiceModes == null || deviceCurrentVoiceModes.isEmpty()) {
            return;
        }
    }

    /**
     * The three ANC methods keep one choice highlighted: the chosen button gets its checked
     * drawable and a purple label, and the other two get unchecked drawables and the
     * important-text colour.
     */
    private void updateAncOffUi() {
        binding.d.q.setBackgroundResource(R.drawable.ic_anc_off_checked);
        binding.d.r.setBackgroundResource(R.drawable.ic_anc_on_unchecked);
        binding.d.s.setBackgroundResource(R.drawable.ic_anc_trans_unchecked);

        binding.d.E.setTextColor(getContext().getColor(R.color.base_purple));
        binding.d.F.setTextColor(getContext().getColor(R.color.text_important_color));
        binding.d.H.setTextColor(getContext().getColor(R.color.text_important_color));
    }

    private void updateAncOnUi() {
        binding.d.r.setBackgroundResource(R.drawable.ic_anc_on_checked);
        binding.d.q.setBackgroundResource(R.drawable.ic_anc_off_unchecked);
        binding.d.s.setBackgroundResource(R.drawable.ic_anc_trans_unchecked);
        binding.d.F.setTextColor(getContext().getColor(R.color.base_purple));
        binding.d.E.setTextColor(getContext().getColor(R.color.text_important_color));
        binding.d.H.setTextColor(getContext().getColor(R.color.text_important_color));
    }

    private void updateAncTransUi() {
        binding.d.s.setBackgroundResource(R.drawable.ic_anc_trans_checked);
        binding.d.q.setBackgroundResource(R.drawable.ic_anc_off_unchecked);
        binding.d.r.setBackgroundResource(R.drawable.ic_anc_on_unchecked);
        binding.d.H.setTextColor(getContext().getColor(R.color.base_purple));
        binding.d.E.setTextColor(getContext().getColor(R.color.text_important_color));
        binding.d.F.setTextColor(getContext().getColor(R.color.text_important_color));
    }

    private void updateCurrentVoiceMode(VoiceMode mode) {
        if (isDetached() || !isAdded() || mode == null) {
            return;
        }
        mode.getMode();
    }

    /**
     * "%s%%" prints the number followed by a literal percent sign, so 85 becomes "85%".
     */
    private void setBatteryLevelText(TextView textView, int progress) {
        textView.setText(String.format("%s%%", progress));
    }

    private void showActiveDeviceInfo(EarbudsDevice device) {
        binding.h.setText(device.getName());

        // For any feature version other than 1 only the name is updated; battery views and the
        // view model stay as they were.
        if (device.getFeatureVersion() != 1) return;

        int leftBatteryLevel = device.getLeftBatteryLevel();
        setBatteryLevelText(binding.d.J, leftBatteryLevel);

        int rightBatteryLevel = device.getRightBatteryLevel();
        setBatteryLevelText(binding.d.K, rightBatteryLevel);

        BatteryInfo batteryInfo = new BatteryInfo();
        batteryInfo.setType(2);
        batteryInfo.setLeftBattery(leftBatteryLevel);
        batteryInfo.setRightBattery(rightBatteryLevel);
        // postValue hands the levels to other observers of the view model and is accepted from any
        // thread.
        deviceViewModel.getConnectEarbudsBatteryInfo().postValue(batteryInfo);

    }

    private void searchDevice() {

        Intent intent = new Intent(getActivity(), LxSearchDeviceActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("lx_key_search_device_addr", deviceViewModel.getActiveDeviceAddress());
        intent.putExtras(bundle);
        startActivity(intent);

    }

    /**
     * The callback may be null; a timeout still shows the toast in that case, and completion is
     * forwarded only when a callback exists.
     */
    private void sendRequestAndWaitSuccess(DeviceRequest request, RequestCallback callback) {
        deviceViewModel.sendRequest(request, new RequestCallback() {
            @Override
            public void onComplete(boolean isSuccess) {
                if (callback != null) {
                    callback.onComplete(isSuccess);
                }
            }

            @Override
            public void onTimeout() {
                MainThreadToast.showToastShort(R.string.request_timeout);
                if (callback != null) {
                    callback.onTimeout();
                }
            }
        });
    }

    @Override
    public String getPageName() {
        return "home";
    }

    @Override
    public LxHomeBinding provideViewBinding(ViewGroup parent) {
        // attachToRoot is false, so the view is returned unattached and the parent only supplies
        // layout parameters.
        return LxHomeBinding.inflate(getLayoutInflater(), parent, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        String location = SPUtils.getInstance().getString("KEY_DEVICE_LOCATION");
        // The location views are made visible only when a non-empty location is stored; otherwise
        // they keep their current visibility.
        if (!TextUtils.isEmpty(location)) {
            binding.d.O.setVisibility(View.VISIBLE);
            binding.d.N.setVisibility(View.VISIBLE);
            binding.d.N.setText(location);
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the repeating refresh and any BLE scan before the view goes away, since both would
        // otherwise keep running without it.
        handler.removeCallbacks(refreshRunnable);
        BluetoothHelper.getInstance().getBluetoothOp().stopBLEScan();
        super.onDestroyView();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Applies the same status-bar setting as initView each time the fragment resumes.
        StatusBarUtils.setStatusBarDark(getActivity(), false);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The ad config list is cached as JSON only when CommonUtils reports it non-empty; otherwise
     * the earlier cache entry stays in place.
     */
    @Override
    public void setDataSuccess(List<AdConfigData> dataList, boolean forcedRefresh, boolean isRefresh) {
        // 缓存广告配置
        if (!CommonUtils.isEmpty(dataList))
            BaseCacheUtils.putToCache("SP_KEY_INTERSTITIAL_CONFIG", GsonUtils.toJson(dataList));
    }
}
