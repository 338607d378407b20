/*
 * Drives the home screen for a connected earbud: it fetches the device's settings over the
 * Bluetooth connection manager, stores them in the local device table and in preferences, and
 * shows name, battery, volume and noise-control state. initView registers a phone-volume receiver,
 * wires click handlers, calls initDeviceInfo and starts a five-minute refresh. initDeviceInfo's
 * success callback sets historyDevice and then calls initHomeView, which registers
 * rcspEventCallback and sets up the volume bar. Volume works in one of two directions: with volume
 * sync the bar mirrors and sets the phone's music stream; without it the bar reads and writes the
 * device's own volume, and lastVolumeChangeTime suppresses echoes for 500 ms. Renaming passes
 * through an input dialog and then a confirmation dialog. The confirmation writes the database and
 * asks the view model to apply the name, while project data from the server arrives through
 * setDataSuccess.
 */
package com.velratia.earjoy.view.main.Jieli;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;

import com.jieli.bluetooth.bean.base.VoiceMode;
import com.jieli.bluetooth.bean.history.HistoryBluetoothDevice;
import com.jieli.bluetooth.bean.response.ADVInfoResponse;
import com.velratia.earjoy.EarJoyApplication;
import com.velratia.earjoy.R;
import com.velratia.earjoy.bean.ProjectInfo;
import com.velratia.earjoy.bean.VoiceModeItem;
import com.velratia.earjoy.bean.adconfig.AdConfigData;
import com.velratia.earjoy.bean.device.HistoryDevice;
import com.velratia.earjoy.database.device.DeviceInfo;
import com.velratia.earjoy.database.device.DeviceInfoDao;
import com.velratia.earjoy.database.device.DeviceInfoDatabase;
import com.velratia.earjoy.net.base.BaseCacheUtils;
import com.velratia.earjoy.utils.CommonUtils;
import com.velratia.earjoy.utils.GsonUtils;
import com.velratia.earjoy.utils.SPUtils;
import com.velratia.earjoy.utils.StatusBarUtils;
import com.velratia.earjoy.utils.StringUtils;
import com.velratia.earjoy.utils.bluetooth.BluetoothHelper;
import com.velratia.earjoy.utils.notification.NotificationCenter;
import com.velratia.earjoy.view.base.BaseFragment;
import com.velratia.earjoy.view.main.Jieli.connect.JlConnectActivity;
import com.velratia.earjoy.view.main.Jieli.equalizer.DeviceEqualizerActivity;
import com.velratia.earjoy.view.main.Jieli.equalizer.EqualizerActivity;
import com.velratia.earjoy.view.main.Jieli.search.SearchDeviceActivity;
import com.velratia.earjoy.view.main.Jieli.setting.KeySettingActivity;
import com.velratia.earjoy.view.main.module.home.device.AddDeviceActivity;
import com.velratia.earjoy.view.main.module.home.manage.DeviceManagerActivity;
import com.velratia.earjoy.widget.dialog.FindEarbudsDialog;
import com.velratia.earjoy.widget.dialog.InputTextDialog;
import com.velratia.earjoy.widget.dialog.Jl_Dialog;
import com.velratia.earjoy.widget.dialog.UnbindingDeviceDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.BaseView;
import unnamed.BleException;
import unnamed.CommandResponse;
import unnamed.CommandResponseCallback;
import unnamed.DeviceConnectionManager;
import unnamed.DevicePresenter;
import unnamed.FindScanResult;
import unnamed.DeviceView;
import unnamed.EventTracker;
import unnamed.FragmentJlHomeBinding;
import unnamed.HomeViewModel;
import unnamed.OperationCallback;
import unnamed.OverlayPermissionUtils;
import unnamed.ProductPresenter;
import unnamed.RebootCommand;
import unnamed.RebootParam;
import unnamed.ReconnectManager;
import unnamed.RcspEventCallback;
import unnamed.StatusViewModel;
import unnamed.MainThreadToast;
import unnamed.UpdateEvent;
import unnamed.VolumeChangeInfo;

/**
 * 杰理 耳机管理
 */
public class JLHomeFragment extends BaseFragment<FragmentJlHomeBinding> implements DeviceView, BaseView {

    /**
     * Shared connection singleton. Every connection check, volume read or write and EQ request in
     * this class goes through it, and initHomeView registers rcspEventCallback on it.
     */
    public final DeviceConnectionManager bluetoothManager = DeviceConnectionManager.getInstance();
    /**
     * Created lazily in showInputTextDialog and set back to null by dismissInputTextDialog, so
     * each new open after a dismiss builds a dialog with the current name.
     */
    public InputTextDialog inputTextDialog;
    /**
     * Last progress reported by the volume seek bar. onStopTrackingTouch scales it into a phone
     * stream or device volume value.
     */
    public float volumeLevel;
    /**
     * Created in initView; initDeviceInfo calls its refreshData, and results come back through the
     * setDataSuccess overloads of this view.
     */
    public ProductPresenter homePresenter;

    /**
     * Built by updateNoiseCtrlUI from the valid modes only. updateCurrentVoiceMode reuses it, and
     * until it has been built, updateVoiceUI returns without changing any icon.
     */
    public List<VoiceModeItem> voiceModeItems;
    public DeviceInfoDao deviceInfoDao;

    /**
     * Follows the same lifecycle as inputTextDialog: built on first open, set to null on dismiss.
     */
    public UnbindingDeviceDialog unbindingDeviceDialog;

    /**
     * Built in initHomeView from the stored record's address with type 1. The unbind confirm
     * callback hands it to removeHistoryBtDevice.
     */
    public HistoryBluetoothDevice historyBluetoothDevice; // 需要解绑的设备
    public HomeViewModel homeViewModel;
    /**
     * Assigned only in initDeviceInfo's success callback, and only when the database already has a
     * record for the address. While it is null, updateDeviceInfo, unbind and the image/EQ database
     * update in setDataSuccess do nothing.
     */
    public HistoryDevice historyDevice;
    public FindEarbudsDialog findEarbudsDialog;
    /**
     * Maps a Bluetooth address to the time, in milliseconds, at which a find dialog for it was
     * opened; the entry is written when that dialog is dismissed.
     */
    public final Map lastFindTimes = new HashMap<>();
    /**
     * 10 * 1000 gives 10,000 ms, the minimum gap before the same address can show another find
     * dialog.
     */
    public final long findDialogIntervalMs = 10 * 1000L;
    /**
     * Set just before a volume is sent to the device. onVolumeChange ignores device reports for
     * 500 ms after it so that the bar doesn't jump back.
     */
    public long lastVolumeChangeTime;
    /**
     * Assigned in provideViewBinding. Nearly every UI method dereferences it, so those methods
     * rely on the view existing.
     */
    public FragmentJlHomeBinding binding;


    public static JLHomeFragment newInstance() {
        return new JLHomeFragment();
    }
    /**
     * Adds an observer bound to the view lifecycle, so it is removed with the view. Each emission
     * is drawn by updateDeviceSettings.
     */
    private void refreshDeviceData() {
        homeViewModel.advInfoLiveData.observe(getViewLifecycleOwner(), advInfo -> updateDeviceSettings(advInfo));
    }
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * refreshRunnable runs on that thread.
     */
    public Handler handler = new Handler();
    /**
     * initView posts the first run with no delay. Each run then reposts itself until onDestroyView
     * or onDestroy removes the callback.
     */
    public Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshDeviceData();
            // 300,000 ms is five minutes between refreshes.
            handler.postDelayed(this, 300_000);
        }
    };

    @Override
    public void initView() {
        super.initView();
        StatusBarUtils.setStatusBarDark(getActivity(), false);
        // The presenters and the DAO are created before initDeviceInfo because its asynchronous
        // success callback uses all of them.
        homePresenter = new ProductPresenter(this);
        deviceInfoDao = DeviceInfoDatabase.getDatabase(getActivity()).deviceInfoDao();
        devicePresenter = new DevicePresenter(this);
        // Scoped to this fragment, unlike statusViewModel, which is scoped to the activity.
        homeViewModel = new ViewModelProvider(this).get(HomeViewModel.class);
        // 初始化音量变更监听器
        IntentFilter volumeFilter = new IntentFilter("android.media.VOLUME_CHANGED_ACTION");
        // onReceive filters only by stream type, so a stream-devices change that carries the music
        // stream type goes through the same volume refresh.
        volumeFilter.addAction("android.media.STREAM_DEVICES_CHANGED_ACTION");
        requireContext().registerReceiver(volumeReceiver, volumeFilter);
        // 设置耳机默认图片
        if (getActivity() != null) {
            Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.mipmap.ic_home_headset);
            // Starts empty, so a missing connected device or address falls through to the bundled
            // headset bitmap.
            String imgUrl = "";
            if (homeViewModel.getConnectedDevice() != null && homeViewModel.getConnectedDevice().getAddress() != null){
                imgUrl = deviceInfoDao.getDeviceImg(homeViewModel.getConnectedDevice().getAddress());
            }
            if (TextUtils.isEmpty(imgUrl)) {
                binding.content.ivHeadset.setImageBitmap(bitmap);
            } else {
                binding.content.ivHeadset.showHomeImg(imgUrl);
            }
        }
        // Handlers are wired before any device data arrives, so the buttons work even if the
        // settings fetch fails.
        setListener(); // 设置监听器
        // Asynchronous. historyDevice and the home view setup are filled in later from its
        // callback.
        initDeviceInfo(); // 初始化设备信息
        homeViewModel.setMicChannel();
        homeViewModel.updateDeviceADVInfo(); // 启动设备刷新
        // A zero delay makes the first refreshDeviceData run on the next loop pass instead of
        // waiting five minutes.
        handler.postDelayed(refreshRunnable, 0);
        // Both observers end in updateVoiceUI. A mode change repaints the current selection, and a
        // list change rebuilds voiceModeItems first.
        homeViewModel.voiceModeLiveData.observe(getViewLifecycleOwner(), voiceMode -> {
            updateCurrentVoiceMode(voiceMode);
        });
        homeViewModel.noiseModeListLiveData.observe(getViewLifecycleOwner(), voiceModes -> {
            updateNoiseCtrlUI(voiceModes);
        });
    }

    private void updateStatus(String status) {
        // The status goes into the activity-scoped view model, so other fragments of the same
        // activity observe the same value.
        statusViewModel.setStatus(status);
    }

    public StatusViewModel statusViewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireActivity scope means this instance outlives the fragment's view and is shared
        // with sibling fragments.
        statusViewModel = new ViewModelProvider(requireActivity()).get(StatusViewModel.class);
    }

    @Override
    public FragmentJlHomeBinding provideViewBinding(ViewGroup inflater) {
        // The binding is kept in a field as well as returned, because the listeners and callbacks
        // read it directly.
        binding = FragmentJlHomeBinding.inflate(getLayoutInflater(), inflater, false);
        return binding;
    }

    @Override
    public void loadData() {
    }

    private void setListener() {
        binding.btnAddDevice.setOnClickListener(v -> {
            addDevice();
        });
        binding.btnDeviceManager.setOnClickListener(v -> {
            deviceManager();
        });
        binding.content.btnSearchDevice.setOnClickListener(v -> {
            searchDevice();
        });
        binding.content.btnEqualizer.setOnClickListener(v -> {
            // 处理均衡器点击事件
            boolean useDeviceEq = SPUtils.getInstance().getBoolean("SP_KEY_USE_DEVICE_EQ", false);
            if (useDeviceEq){
                deviceEqualizer();
            } else {
                equalizer();
            }
        });
        binding.content.btnKeySetting.setOnClickListener(v -> {
            // 处理按键设置点击事件
            // 设置按键功能
            keySetting();
        });
        binding.content.btnEditName.setOnClickListener(v -> {
            // 处理编辑设备名称点击事件
            showInputTextDialog(binding.content.tvDeviceName.getText().toString());
        });
        binding.content.btnUnbind.setOnClickListener(v -> {
            // 处理清除绑定设备点击事件
            showUnbindingDialog();
        });
        //开启或关闭降噪
        binding.content.ivAncOff.setOnClickListener(v -> {
            //关闭降噪
            homeViewModel.setCurrentVoiceMode(0);
            // The icons change right away, without waiting for the device. If voiceModeLiveData
            // later emits a different mode, updateVoiceUI repaints to match it.
            updateAncOffUi();
        });
        binding.content.ivAncOn.setOnClickListener(v -> {
            //开启降噪
            homeViewModel.setCurrentVoiceMode(1);
            updateAncOnUi();
        });
        binding.content.ivAncTrans.setOnClickListener(v -> {
            //开启通透
            homeViewModel.setCurrentVoiceMode(2);
            updateAncTransUi();
        });
    }

    /**
     * 接收音量变更广播，监听手机音量变化。
     */
    public final BroadcastReceiver volumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("JLHomeFragment", "mVolumeReceiver type=\t" + intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1));
            // All three conditions must hold: a connected device, an extra that reports the music
            // stream (the -1 default fails), and a non-null action.
            if (bluetoothManager.isDeviceConnected()
                    && intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1) == AudioManager.STREAM_MUSIC && intent.getAction() != null) {
                // Only devices that sync volume with the phone mirror the phone stream. For other
                // devices the bar follows onVolumeChange instead.
                if (bluetoothManager.getDeviceInfo().isSupportVolumeSync()) {
                    updateVolumeUiFromPhone();
                }
            }
        }
    };

    /**
     * With a null receiver, registerReceiver registers nothing and returns only the current sticky
     * broadcast. The result is therefore true unless that call throws IllegalArgumentException.
     * onDestroy relies on it to decide whether to unregister volumeReceiver.
     */
    private boolean isReceiverRegistered() {
        boolean isReceiverRegistered = false;
        try {
            requireContext().registerReceiver(null, new IntentFilter("android.media.VOLUME_CHANGED_ACTION"));
            isReceiverRegistered = true;
        } catch (IllegalArgumentException e) {
            // Receiver not registered
        }
        return isReceiverRegistered;
    }

    /**
     * 添加设备
     */
    private void addDevice() {
        // 处理添加设备点击事件
        Intent intent = new Intent(getActivity(), AddDeviceActivity.class);
        startActivity(intent);

        // The analytics event is sent after the activity is launched, on every tap.
        EventTracker.getInstance().onEvent(getActivity(), "add_device_click");
    }


    /**
     * 设备管理
     */
    private void deviceManager() {
        // 处理设备管理点击事件
        if (getActivity() != null) {
            // The getActivity check avoids building an Intent with a null context after detach.
            Intent intent = new Intent(getActivity(), DeviceManagerActivity.class);
            startActivity(intent);
        }
    }


    /**
     * 资源包均衡器
     */
    private void equalizer() {
        // Without a connected device there is no address to pass as "key_search_device_addr", so
        // the tap does nothing.
        if (homeViewModel != null && homeViewModel.getConnectedDevice() != null) {
            Intent intent = new Intent(getActivity(), EqualizerActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("key_search_device_addr", homeViewModel.getConnectedDevice().getAddress());
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * 搜索设备
     */
    private void searchDevice() {
        // This also requires an attached activity, because the Intent needs it as context.
        if (homeViewModel != null && homeViewModel.getConnectedDevice() != null && getActivity() != null) {
            Intent intent = new Intent(getActivity(), SearchDeviceActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("key_search_device_addr", homeViewModel.getConnectedDevice().getAddress());
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * 处理按键设置点击事件
     */
    private void keySetting() {
        Intent intent = new Intent(getActivity(), KeySettingActivity.class);
        Bundle bundle = new Bundle();
        // historyDevice is passed without a null check, so before initDeviceInfo has succeeded the
        // key-setting screen receives null for this extra.
        bundle.putSerializable("key_earphone_history_record", historyDevice);
        intent.putExtras(bundle);
        startActivity(intent);
    }


    /**
     * 设备均衡器
     */
    private void deviceEqualizer() {
        if (homeViewModel != null && homeViewModel.getConnectedDevice() != null) {
            Intent intent = new Intent(getActivity(), DeviceEqualizerActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("key_search_device_addr", homeViewModel.getConnectedDevice().getAddress());
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * 解绑设备弹窗
     */
    private void showUnbindingDialog() {
        // getString and getResources need an attached fragment, so this guard keeps them from
        // throwing IllegalStateException after detach.
        if (isAdded() && !isDetached()) {
            if (unbindingDeviceDialog == null) { // 防止重复创建
                unbindingDeviceDialog = new UnbindingDeviceDialog.Builder()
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
            // Runs on every open, whether the dialog is reused or newly built, before the
            // visibility check.
            unbindingDeviceDialog.updateDialog();
            // The isShow check keeps a second tap from adding the same dialog to the activity's
            // fragment manager twice.
            if (!unbindingDeviceDialog.isShow() && !isDetached() && getActivity() != null) {
                unbindingDeviceDialog.show(requireActivity().getSupportFragmentManager(), "clear_dialog");
            }  // 避免重复显示
        }
    }

    /**
     * 解绑按钮监听器
     */
    public final UnbindingDeviceDialog.OnClickListener unbindClickListener = new UnbindingDeviceDialog.OnClickListener() {
        @Override
        public void onDismiss(UnbindingDeviceDialog dialog) {
            dismissUnbindingDialog();
        }

        @Override
        public void onOk() {
            // 删除历史数据
            if (historyDevice != null) {
                // The check is on historyDevice, but historyBluetoothDevice is what gets removed.
                // Both are set along the initDeviceInfo to initHomeView path.
                homeViewModel.removeHistoryBtDevice(historyBluetoothDevice);
            }
            // Closing through dismissUnbindingDialog also sets the field to null, so the next open
            // builds a new dialog.
            dismissUnbindingDialog();
        }
    };

    /**
     * 取消解绑设备弹窗
     */
    private void dismissUnbindingDialog() {
        // Cancelling, confirming and the dialog's own dismiss all end here, and the field is
        // cleared even when the dialog is not showing.
        if (unbindingDeviceDialog != null) {
            if (unbindingDeviceDialog.isShow()) {
                unbindingDeviceDialog.dismiss();
            }
            unbindingDeviceDialog = null;
        }
    }


    /**
     * 编辑名称弹窗
     *
     * @param name 名称
     */
    private void showInputTextDialog(String name) {
        // Same guard as the unbinding dialog: builder calls need resources from an attached
        // fragment.
        if (isAdded() && !isDetached()) {
            if (inputTextDialog == null) { // 防止重复创建
                // setInputText captures the name only when the dialog is built; a reused dialog
                // keeps that text until it is dismissed and rebuilt.
                inputTextDialog = new InputTextDialog.Builder()
                        .setWidth(0.8f)
                        .setCancelable(true)
                        .setTitle(getString(R.string.m_device_name))
                        .setInputText(name)
                        .setLeftText(getString(R.string.cancel))
                        .setLeftColor(getResources().getColor(R.color.text_important_color))
                        .setRightText(getString(R.string.confirm))
                        .setRightColor(getResources().getColor(R.color.base_purple))
                        .setOnInputTextListener(inputTextListener)
                        .create();
            }
            // Refreshes the edit field and the dialog state on every open before deciding whether
            // to show.
            inputTextDialog.updateEditText();
            inputTextDialog.updateDialog();
            if (!inputTextDialog.isShow() && !isDetached() && getActivity() != null) {
                inputTextDialog.show(requireActivity().getSupportFragmentManager(), "input_text_dialog");
            }
        }

    }


    /**
     * 更改名称点击监听器，点击确定后，将编辑名称提示框变为生效方式提示弹窗
     */
    public final InputTextDialog.OnInputTextListener inputTextListener = new InputTextDialog.OnInputTextListener() {
        // 取消按钮回调
        @Override
        public void onDismiss(InputTextDialog dialog) {
            // 取消编辑
            dismissInputTextDialog();
        }

        @Override
        public void onInputFinish(InputTextDialog dialog, String inputText, String oldText) {
            // 确定按钮回调
            Log.e("JLHomeFragment", "set name : " + inputText);
            // Checks run in order: empty, unchanged, then too long. Only input that passes all
            // three changes the UI and opens the confirmation dialog.
            if (TextUtils.isEmpty(inputText)) {
                MainThreadToast.showToastShort(R.string.tip_empty_device_name);
            } else if (inputText.equals(oldText)) {
                MainThreadToast.showToastShort(R.string.tip_same_device_name);
            } else if (inputText.getBytes().length > 20) {
                MainThreadToast.showToastShort(getString(R.string.device_name_over_limit, 20));
            } else {
                // Both labels are updated before the user confirms, so the new name shows even if
                // the confirmation dialog is later dismissed.
                binding.tvTitleDeviceName.setText(inputText);
                binding.content.tvDeviceName.setText(inputText); // 设置设备名称输入框
                showRebootDialog(inputText);
                // The input dialog is closed only on valid input; after an error toast it stays
                // open for correction.
                dismissInputTextDialog();
            }
        }

        @Override
        public void onInputText(InputTextDialog dialog, String inputText) {
        }
    };

    /**
     * 更改名称提示当前连接蓝牙设备弹窗，点击确定时需要更改本地数据库以及SDK中的设备名称
     *
     * @param name 新的设备名称
     */
    private void showRebootDialog(String name) {
        if (isAdded() && !isDetached()) {
            if (rebootDialog == null) { // 防止重复创建
                String text0 = getString(R.string.device_name_change_tips);
                String text1 = getString(R.string.modify_dev_name_tips);
                // The two strings are joined into one message, and each half gets its own colour
                // span by character offsets.
                SpannableString spannableString = new SpannableString(text0 + text1);
                int start0 = 0;
                // For example, a 10-character text0 gives a span from 0 to 10, and a 6-character
                // text1 then spans 10 to 16.
                int end0 = start0 + text0.length();
                int color0 = getResources().getColor(R.color.text_important_color);
                ForegroundColorSpan colorSpan0 = new ForegroundColorSpan(color0);
                spannableString.setSpan(colorSpan0, start0, end0, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                int start1 = end0;
                int end1 = start1 + text1.length();
                int color1 = getResources().getColor(R.color.text_important_color);
                ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(color1);
                spannableString.setSpan(colorSpan1, start1, end1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                ConstraintLayout containerView;
                // Inflated without a parent, so the root's layout params come from the dialog that
                // hosts it.
                containerView = (ConstraintLayout) LayoutInflater.from(getContext()).inflate(R.layout.dialog_notify_two_option, null, false);
                TextView title = containerView.findViewById(R.id.tv_dialog_notify_top_title);
                TextView message = containerView.findViewById(R.id.tv_dialog_notify_message);
                TextView btnCancel = containerView.findViewById(R.id.tv_dialog_notify_bottom_left);
                TextView btnConfirm = containerView.findViewById(R.id.tv_dialog_notify_bottom_right);
                title.setText(R.string.tips);
                title.setTextColor(getResources().getColor(R.color.text_important_color));
                message.setText(spannableString);
                btnCancel.setText(R.string.not_immediately_effective);
                btnConfirm.setText(R.string.immediately_effective);
                btnConfirm.setOnClickListener(v -> {

                    // updateDeviceInfo uses the name captured when the dialog was built.
                    // changeDeviceName reads the name from the arguments set just before each
                    // show.
                    updateDeviceInfo(name);
                    Bundle bundle = rebootDialog.getArguments();
                    if (bundle != null) {
                        String deviceName = bundle.getString("device_name");
                        // Passing true asks for the immediate-effect path; the cancel button makes
                        // the same call with false.
                        homeViewModel.changeDeviceName(deviceName, true);
                    }
                    // Dismissal sets rebootDialog to null, so the next rename builds a new dialog
                    // with new click closures.
                    dismissRebootDialog();
                });
                btnCancel.setOnClickListener(v -> {
                    updateDeviceInfo(name);
                    Bundle bundle = rebootDialog.getArguments();
                    if (bundle != null) {
                        String deviceName = bundle.getString("device_name");
                        homeViewModel.changeDeviceName(deviceName, false);
                    }
                    dismissRebootDialog();
                });
                // The custom container view supplies the title, message and both buttons. The
                // builder's cancel(true) also lets the user close the dialog without choosing
                // either option.
                rebootDialog = Jl_Dialog.builder().width(0.9f).cancel(true).title(getString(R.string.tips)).backgroundColor(getResources().getColor(R.color.transparent)).containerView(containerView).build();
            }
            // Arguments are replaced on every call, so a reused dialog still reads the latest name
            // in its click handlers.
            Bundle bundle = new Bundle();
            bundle.putString("device_name", name);
            rebootDialog.setArguments(bundle);
            // The isShow check keeps a repeated rename from stacking a second copy of the dialog.
            if (!rebootDialog.isShow() && !isDetached() && getActivity() != null) {
                rebootDialog.show(requireActivity().getSupportFragmentManager(), "reboot_notify");
            } // 避免重复显示
        }


    }

    private void updateDeviceInfo(String name) {
        // historyDevice is set by initDeviceInfo. It stays null until device settings have
        // loaded and a stored record exists for the address; nothing is written until then.
        if (historyDevice != null && historyDevice.getDevice().getDeviceAddress() != null) {

            // Defaults to empty when the activity is gone or the address is empty, so the stored
            // image URL would then be written as empty.
            String homeImg = "";
            if (getActivity() != null){
            if (!TextUtils.isEmpty(historyDevice.getDevice().getDeviceAddress())){
                homeImg = deviceInfoDao.getDeviceImg(historyDevice.getDevice().getDeviceAddress());
            }}
            // The stored image and EQ are read before the write so that the new record carries
            // them along with the new name.
            String deviceEQ = deviceInfoDao.getDeviceEQ(historyDevice.getDevice().getDeviceAddress());
            // The record keeps pid and uid from historyDevice and always uses type 2, the same
            // value initDeviceInfo uses.
            DeviceInfo bean = new DeviceInfo(historyDevice.getDevice().getDeviceAddress(), name, 2, historyDevice.getDevice().getPid(), historyDevice.getDevice().getUid(), homeImg, deviceEQ);
            deviceInfoDao.insertDeviceDB(bean);

        }
    }

    /**
     * 取消更改名称提示当前连接蓝牙设备弹窗
     */
    private void dismissRebootDialog() {
        // The field is cleared even if the dialog is no longer showing or the fragment is
        // detached.
        if (rebootDialog != null) {
            if (rebootDialog.isShow() && !isDetached()) {
                rebootDialog.dismiss();
            }
            rebootDialog = null;
        }
    }

    /**
     * 设备已连接，初始化音量条，并获取数据，主要用于进入页面时
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initHomeView(HistoryDevice historyRecord) {
        // initDeviceInfo writes -1 to this key just before calling initHomeView. The glasses label
        // therefore appears only if setDataSuccess has stored 2 in between.
        if (SPUtils.getInstance().getInt("SP_KEY_PROJECT_TYPE", -1) == 2) {
            binding.content.tvSearchDevice.setText(R.string.text_search_glasses);
        } else {
            binding.content.tvSearchDevice.setText(R.string.text_search_earphone);
        }
        // These early returns come before callback registration, so without a connected address no
        // device events reach this fragment.
        if (homeViewModel.getConnectedDevice() == null) return;
        if (StringUtils.isEmpty(homeViewModel.getConnectedDevice().getAddress())) return;
        // Registered once for each successful initDeviceInfo. Device events after that go to
        // rcspEventCallback.
        bluetoothManager.addBTRcspEventCallback(rcspEventCallback);
        historyBluetoothDevice = new HistoryBluetoothDevice();
        // A stored record without an address stops setup here, which skips the Bluetooth-state
        // check, the title and initVolume.
        if (historyRecord.getDevice().getDeviceAddress() == null) return;
        historyBluetoothDevice.setAddress(historyRecord.getDevice().getDeviceAddress());
        historyBluetoothDevice.setType(1);
        // 获取默认的蓝牙适配器
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // 检查设备是否支持蓝牙
        if (bluetoothAdapter == null) {
            // 设备不支持蓝牙
            binding.content.layoutBluetoothOff.setVisibility(View.VISIBLE);
            // 在这里可以向用户展示设备不支持蓝牙的消息
            Toast.makeText(getActivity(), "设备不支持蓝牙", Toast.LENGTH_SHORT).show();
        } else {
            // 设备支持蓝牙，检查蓝牙是否已开启
            if (!bluetoothAdapter.isEnabled()) {

                binding.content.layoutBluetoothOff.setVisibility(View.VISIBLE);
                // 蓝牙未开启，请求开启蓝牙
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // The result of this request comes back with request code 1792; onActivityResult
                // acts only on 6537 and 6538 and passes everything else to super.
                startActivityForResult(enableBtIntent, 1792);
            } else {
                // 蓝牙已开启，可以继续执行与蓝牙相关的操作
                if (binding != null) {
                    binding.content.layoutBluetoothOff.setVisibility(View.GONE);
                }
            }
        }
        // The title starts from the stored record's name; updateDeviceSettings overwrites it with
        // the live device name on each refresh.
        binding.tvTitleDeviceName.setText(historyRecord.getDevice() == null ? "" : historyRecord.getDevice().getDeviceName());
        initVolume();
    }

    /**
     * 初始化音量条，并设置监听器
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initVolume() {
        // initVolume can be reached from a settings callback after the view is gone, so it exits
        // when the binding is missing.
        if (binding == null) return;
        // 50 is what the bar shows when no device is connected, because neither branch below then
        // overwrites it.
        binding.content.sbVolume.setProgress(50);
        if (bluetoothManager.isDeviceConnected() && bluetoothManager.getDeviceInfo().isSupportVolumeSync()) {
            Log.w("JLHomeFragment", "设备已连接且支持同步音量");
            updateVolumeUiFromPhone();
        } else if (bluetoothManager.isDeviceConnected()) {
            Log.w("JLHomeFragment", "设备已连接但是不支持同步音量");
            updateVolumeUiFromDevice();
        }

        binding.content.sbVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // 更新音量条的进度
                volumeLevel = progress;
                // The label follows every progress change, including programmatic setProgress
                // calls from the update methods.
                binding.content.tvVolume.setText((int) volumeLevel + "%");
                updateVolumeIcon(volumeLevel);

            }


            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // 停止滑动音量条
                // 获取系统音频管理器
                AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

                // 获取当前音量
                int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

                float coefficient = 0;
                // 计算新的音量值
                if (maxVolume == 150) {
                    coefficient = 150 / 100.0F;
                } else if (maxVolume == 30) {
                    coefficient = 30 / 100.0F;
                } else {
                    coefficient = 15 / 100.0F;
                }
                // The cast truncates, so a level of 33 with a maximum of 15 gives 4.95 and becomes
                // 4.
                int newVolume = (int) (coefficient * volumeLevel);

                // 设置音量
                setVolumeByRotate(newVolume);
            }
        });
    }

    /**
     * 设置音量图标
     *
     * @param progress 进度
     */
    private void updateVolumeIcon(float progress) {
        int drawable;
        // Only an exact 0 selects the muted icon; any positive percentage shows the normal one.
        if (progress == 0.0F) {
            //图片
            drawable = R.drawable.ic_volume_off;
        } else {
            //图片
            drawable = R.drawable.ic_volume;
        }
        binding.content.ivVolume.setBackgroundResource(drawable);
    }

    /**
     * 刷新设备数据
     *
     * @param advInfo 设备设置信息，有左右耳电量、充电仓电量等
     */
    private void updateDeviceSettings(ADVInfoResponse advInfo) {
        if (advInfo != null) {
            // A null device name clears both labels instead of showing "null".
            binding.tvTitleDeviceName.setText(advInfo.getDeviceName() == null ? "" : advInfo.getDeviceName());
            binding.content.tvLeftBattery.setText(advInfo.getLeftDeviceQuantity() + "%");
            binding.content.tvRightBattery.setText(advInfo.getRightDeviceQuantity() + "%");
            binding.content.tvDeviceName.setText(advInfo.getDeviceName() != null ?advInfo.getDeviceName() : "");
            // The case row is hidden when its reported level is 0 or below, but its text is still
            // set.
            binding.content.layoutChargingBin.setVisibility(advInfo.getChargingBinQuantity() > 0 ? View.VISIBLE : View.GONE);
            binding.content.tvChargingBinBattery.setText(advInfo.getChargingBinQuantity() + "%");

            // The battery refresh also redraws noise control from the view model's current list,
            // so the five-minute refresh covers both.
            List<VoiceMode> voiceModes = homeViewModel.getNoiseModeMsg();
            if (voiceModes != null) {
                updateNoiseCtrlUI(voiceModes);
            }
        }
    }

    /**
     * 根据当前设备的噪音算法列表，更改界面噪音算法icon显示
     *
     * @param list 噪音算法列表
     */
    private void updateNoiseCtrlUI(List<VoiceMode> list) {
        // The panel is visible only when the list has entries and the device supports ANC. Items
        // are still rebuilt for a non-empty list even when ANC is unsupported.
        boolean isShow = list != null && !list.isEmpty();
        boolean supportAnc = homeViewModel.isSupportAnc();
        binding.content.layoutNoiseControl.setVisibility(isShow && supportAnc ? View.VISIBLE : View.GONE);
        if (isShow) {
            voiceModeItems = convertItemList(list);
            VoiceMode voiceMode = homeViewModel.getCurrentVoiceMode();
            // -1 stands for no current mode and matches no item, so no icon is marked checked.
            int currentMode = -1;
            if (voiceMode != null) {
                currentMode = voiceMode.getMode();
            }
            updateVoiceUI(voiceModeItems, currentMode);
        }

    }

    private void updateCurrentVoiceMode(VoiceMode voiceMode) {
        // LiveData can deliver after the fragment is detached, so the guard avoids touching
        // resources then.
        if (!isDetached() && isAdded() && voiceMode != null) {
            int currentMode = voiceMode.getMode();
            updateVoiceUI(voiceModeItems, currentMode);
        }
    }

    /**
     * 更新降噪UI显示
     *
     * @param voiceModes  原始语音模式列表
     * @param currentMode 当前模式标识
     */
    private void updateVoiceUI(List<VoiceModeItem> voiceModes, int currentMode) {
        // Returns if the list hasn't been built yet, so a mode that arrives before the list
        // changes nothing on screen.
        if (voiceModes == null) return;
        int size = voiceModes.size();
        for (int i = 0; i < size; i++) {
            VoiceModeItem item = voiceModes.get(i);
            // Only the item whose mode equals currentMode repaints. Modes other than 0, 1 and 2
            // fall to default and are ignored.
            boolean isChecked = item.getMode() == currentMode;
            switch (item.getMode()) {
                case 1: {
                    if (isChecked) {
                        // postValue delivers asynchronously to observers of ancModeLiveData, while
                        // the icon change below takes effect at once.
                        homeViewModel.ancModeLiveData.postValue(1);
                        updateAncOnUi();
                    }
                }
                break;
                case 0: {
                    if (isChecked) {
                        homeViewModel.ancModeLiveData.postValue(0);
                        updateAncOffUi();
                    }
                }
                break;
                case 2: {
                    if (isChecked) {
                        homeViewModel.ancModeLiveData.postValue(2);
                        updateAncTransUi();
                    }
                }
                break;
                default:
                    break;
            }
        }

    }


    /**
     * Each of the three painters marks one option purple and resets the other two, so the last
     * call wins.
     */
    private void updateAncTransUi() {
        binding.content.ivAncTrans.setBackgroundResource(R.drawable.ic_anc_trans_checked);
        binding.content.ivAncOff.setBackgroundResource(R.drawable.ic_anc_off_unchecked);
        binding.content.ivAncOn.setBackgroundResource(R.drawable.ic_anc_on_unchecked);
        binding.content.tvAncTrans.setTextColor(getContext().getColor(R.color.base_purple));
        binding.content.tvAncOff.setTextColor(getContext().getColor(R.color.text_important_color));
        binding.content.tvAncOn.setTextColor(getContext().getColor(R.color.text_important_color));

    }

    private void updateAncOnUi() {
        binding.content.ivAncOn.setBackgroundResource(R.drawable.ic_anc_on_checked);
        binding.content.ivAncOff.setBackgroundResource(R.drawable.ic_anc_off_unchecked);
        binding.content.ivAncTrans.setBackgroundResource(R.drawable.ic_anc_trans_unchecked);
        binding.content.tvAncOn.setTextColor(getContext().getColor(R.color.base_purple));
        binding.content.tvAncOff.setTextColor(getContext().getColor(R.color.text_important_color));
        binding.content.tvAncTrans.setTextColor(getContext().getColor(R.color.text_important_color));

    }

    private void updateAncOffUi() {
        binding.content.ivAncOff.setBackgroundResource(R.drawable.ic_anc_off_checked);
        binding.content.ivAncOn.setBackgroundResource(R.drawable.ic_anc_on_unchecked);
        binding.content.ivAncTrans.setBackgroundResource(R.drawable.ic_anc_trans_unchecked);
        binding.content.tvAncOff.setTextColor(getContext().getColor(R.color.base_purple));
        binding.content.tvAncOn.setTextColor(getContext().getColor(R.color.text_important_color));
        binding.content.tvAncTrans.setTextColor(getContext().getColor(R.color.text_important_color));
    }

    /**
     * Produces display items that carry a mode, a localized name and the unchecked icon resource.
     */
    private List<VoiceModeItem> convertItemList(List<VoiceMode> voiceModes) {
        List<VoiceModeItem> list = new ArrayList<>();
        for (VoiceMode mode : voiceModes) {
            // Modes rejected by VoiceMode.isValidMode are dropped, so they never reach
            // updateVoiceUI.
            if (!VoiceMode.isValidMode(mode.getMode())) continue;
            VoiceModeItem item = new VoiceModeItem();
            item.setMode(mode.getMode());
            item.setName(VoiceModeItem.getVoiceModeName(requireContext(), mode.getMode()));
            item.setResource(VoiceModeItem.getVoiceModeResource(mode.getMode(), false));
            list.add(item);
        }
        return list;
    }


    // 取消编辑设置名称
    private void dismissInputTextDialog() {
        // The field is cleared even when the dialog is not showing, so the next open starts a
        // fresh builder.
        if (inputTextDialog != null) {
            if (inputTextDialog.isShow()) {
                inputTextDialog.dismiss();
            }
            inputTextDialog = null;
        }

    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // The light status bar setting is applied again each time this page becomes visible, in
        // case another screen changed it.
        StatusBarUtils.setStatusBarDark(getActivity(), false);
    }

    @Override
    public void onResume() {
        super.onResume();
        String location = SPUtils.getInstance().getString("KEY_DEVICE_LOCATION");
        // The location views are shown only when a value exists. An empty value leaves them in
        // their current state instead of hiding them.
        if (!TextUtils.isEmpty(location)) {
            binding.content.ivLocation.setVisibility(View.VISIBLE);
            binding.content.tvLocation.setVisibility(View.VISIBLE);
            binding.content.tvLocation.setText(location);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isReceiverRegistered()) {
            // Registration used requireContext and removal uses getActivity; both refer to the
            // same host activity here.
            getActivity().unregisterReceiver(volumeReceiver);
        }
        // Removed again here as well as in onDestroyView, so the refresh can't outlive the
        // fragment.
        handler.removeCallbacks(refreshRunnable);

    }

    @Override
    public void onDestroyView() {
        // The view model is released and the refresh stopped before super, while the
        // view-lifecycle observers are still attached.
        homeViewModel.release();
        handler.removeCallbacks(refreshRunnable);
        // Any BLE scan in progress is stopped when the view goes away.
        BluetoothHelper.getInstance().getBluetoothOp().stopBLEScan();
        super.onDestroyView();
    }


    /**
     * 音量条停止滚动调用设置音量
     *
     * @param volume 音量
     */
    private void setVolumeByRotate(int volume) {
        // Without a connection nothing is sent, and the bar keeps the value the user dragged to.
        if (!bluetoothManager.isDeviceConnected()) return;
        if (bluetoothManager.getDeviceInfo().isSupportVolumeSync()) {
            AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            Log.d("JLHomeFragment", "set Phone Volume By Rotate \t" + volume);
            // The system applies the new level without playing a tone, because the in-app bar
            // already shows it.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        } else {
            // Sending is skipped when the value equals the device's current volume, which also
            // leaves lastVolumeChangeTime unchanged.
            if (volume != bluetoothManager.getDeviceInfo().getVolume()) {
                // The time is stamped before the request, so the device's echo of this change
                // falls inside onVolumeChange's 500 ms window.
                lastVolumeChangeTime = System.currentTimeMillis();
                bluetoothManager.adjustVolume(bluetoothManager.getUsingDevice(), volume, new OperationCallback<Boolean>() {
                    @Override
                    public void onSuccess(BluetoothDevice bluetoothDevice, Boolean aBoolean) {
                        // A false result is treated as an error, so the bar falls back to the
                        // device's actual volume.
                        if (!aBoolean) {
                            onError(bluetoothManager.getUsingDevice(), null);
                        }
                    }

                    @Override
                    public void onError(BluetoothDevice bluetoothDevice, BleException error) {
                        // The bar is redrawn from the device's reported volume only while still
                        // connected.
                        if (bluetoothManager.isDeviceConnected()) {
                            updateVolumeUiFromDevice();
                        }
                    }
                });
            }
        }

    }


    /**
     * 处理蓝牙事件回调
     */
    public final RcspEventCallback rcspEventCallback = new RcspEventCallback() {
        @Override
        public void onHighAndBassChange(BluetoothDevice device, int high, int bass) {
            super.onHighAndBassChange(device, high, bass);
        }

        @Override
        public void onSwitchConnectedDevice(BluetoothDevice device) {
            // Switching to another connected device runs the same refresh as a new connection.
            handleDeviceConnected();
        }

        @Override
        public void onVolumeChange(BluetoothDevice device, VolumeChangeInfo volumeChangeInfo) {
            super.onVolumeChange(device, volumeChangeInfo);
            // Events can arrive after the fragment leaves, and the binding must not be touched
            // then.
            if (!isAdded() || isDetached()) return;
            Log.d("JLHomeFragment", "onVolumeChange--->" + volumeChangeInfo);
            // For example, if the app sends a volume at time t, a device report at t+200 ms is
            // ignored and one at t+600 ms redraws the bar.
            if (System.currentTimeMillis() - lastVolumeChangeTime > 500) {
                // While the user is dragging the bar, device reports don't move it.
                if (!binding.content.sbVolume.isPressed()) {
                    if (bluetoothManager.isDeviceConnected()) {
                        if (!bluetoothManager.getDeviceInfo().isSupportVolumeSync()) {
                            updateVolumeUiFromDevice();
                        }
                    }
                }
            }
        }

        @Override
        public void onConnection(BluetoothDevice device, int status) {
            // Events are ignored during a reconnect; only status 1 outside a reconnect triggers
            // the refresh.
            if (ReconnectManager.getInstance().isReconnecting()) return;
            if (status == 1) {
                handleDeviceConnected();
            }
        }
    };

    /**
     * 处理设备连接成功之后 获取设备信息 界面显示
     */
    private void handleDeviceConnected() {
        // EQ information is requested twice: here without a callback, and again through
        // requestEqInfo when connected.
        bluetoothManager.getEqInfo(bluetoothManager.getUsingDevice(), null);
        if (bluetoothManager.isDeviceConnected()) {
            if (!bluetoothManager.getDeviceInfo().isSupportVolumeSync()) {
                updateVolumeUiFromDevice();
            } else {
                updateVolumeUiFromPhone();
            }
        }
        requestEqInfo();
    }


    private void requestEqInfo() {
        // The callback ignores both outcomes; this only starts the request.
        if (bluetoothManager.isDeviceConnected()) {
            bluetoothManager.getEqInfo(bluetoothManager.getUsingDevice(), new OperationCallback<Boolean>() {
                @Override
                public void onSuccess(BluetoothDevice bluetoothDevice, Boolean aBoolean) {
                }

                @Override
                public void onError(BluetoothDevice bluetoothDevice, BleException error) {

                }
            });
        }
    }

    private void updateVolumeUiFromDevice() {
        if (bluetoothManager.isDeviceConnected()) {
            if (!bluetoothManager.getDeviceInfo().isSupportVolumeSync()) {
                // Converts device units to a percentage. For example, a volume of 8 with a maximum
                // of 16 gives 50.
                float volumePercent = (float) (bluetoothManager.getDeviceInfo().getVolume() * 100) / bluetoothManager.getDeviceInfo().getMaxVol();
                // When EQ is banned the bar is pinned at 0, but the label and icon still show the
                // real percentage.
                binding.content.sbVolume.setProgress(isBanEq() ? 0 : (int) volumePercent);
                binding.content.tvVolume.setText((int) volumePercent + "%");
                updateVolumeIcon(volumePercent);
                return;
            }
        }
        Log.d("JLHomeFragment", "updateVolumeUiFromDevice  ");
    }


    private boolean isBanEq() {
        // Returns false when there is no device info, so the bar then shows the real level.
        return bluetoothManager.getDeviceInfo() != null && bluetoothManager.getDeviceInfo().isBanEq();
    }

    private void updateVolumeUiFromPhone() {
        if (getContext() == null) return;
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // Converts the phone's music stream to a percentage. For example, 9 of 15 gives 900 / 15 =
        // 60.
        float volumePercent = (float) (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        binding.content.sbVolume.setProgress(isBanEq() ? 0 : (int) volumePercent);
        binding.content.tvVolume.setText((int) volumePercent + "%");
        updateVolumeIcon(volumePercent);
    }


    @Override
    public void loadFail() {
        // Chooses the headset image after a failed load: the stored image URL if the connected
        // device has one, otherwise the bundled headset drawable.
        if (getActivity() != null) {
            if (homeViewModel.getConnectedDevice() != null && homeViewModel.getConnectedDevice().getAddress() != null){
                String imageUrl = deviceInfoDao.getDeviceImg(homeViewModel.getConnectedDevice().getAddress());
                if (!TextUtils.isEmpty(imageUrl)){
                    binding.content.ivHeadset.showHomeImg(imageUrl);
                } else {
                    binding.content.ivHeadset.setBackgroundResource(R.mipmap.ic_home_headset);
                }
            }else {
                binding.content.ivHeadset.setBackgroundResource(R.mipmap.ic_home_headset);
            }
        } else {
            binding.content.ivHeadset.setBackgroundResource(R.mipmap.ic_home_headset);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only these two request codes trigger a device info refresh; every result is still passed
        // to super.
        if (requestCode == 6537 || requestCode == 6538) {
            if (homeViewModel != null) {
                homeViewModel.updateDeviceADVInfo(); // 更新设备信息
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public DevicePresenter devicePresenter;

    @Override
    public void setDataSuccess(ProjectInfo projectInfo, boolean isCacheData, boolean isAll) {
        if (projectInfo != null) {
            Log.d("------------------------------", "projectInfo.isExceptionCode() =" + projectInfo.isExceptionCode());
            // The server's feature flags overwrite the defaults that initDeviceInfo wrote just
            // before it requested this data.
            SPUtils.getInstance().putBoolean("SP_KEY_SUPPORT_TRANSLATION", projectInfo.isSupportTranslation());
            SPUtils.getInstance().putBoolean("SP_KEY_SUPPORT_AI", projectInfo.isSupportAi());
            SPUtils.getInstance().putBoolean("SP_KEY_SUPPORT_DOUBLE_HEADSET", projectInfo.isSupportDoubleHeadset());
            SPUtils.getInstance().putBoolean("SP_KEY_SUPPORT_SIMULTANEOUS_INTERPRETATION", projectInfo.isSupportSimultaneousInterpretation());
            SPUtils.getInstance().putBoolean("SP_KEY_SUPPORT_HEADSET_MOBILE", projectInfo.isSupportHeadsetMobile());
            SPUtils.getInstance().putInt("SP_KEY_PROJECT_TYPE", projectInfo.getProjectType());
            SPUtils.getInstance().putBoolean("SP_KEY_USE_DEVICE_EQ", projectInfo.isUseDeviceEq());
            SPUtils.getInstance().putInt("SP_KEY_EQUALIZER_MODEL_NUM", projectInfo.getEqualizerModelNum());
            SPUtils.getInstance().putBoolean("SP_KEY_SHOW_CUSTOM_EQ", projectInfo.isShowCustomEq());
            SPUtils.getInstance().putBoolean("SP_KEY_EXCEPTION_CODE", projectInfo.isExceptionCode());
            SPUtils.getInstance().putString("SP_KEY_EXCEPTION_MSG", projectInfo.getExceptionMsg());

            UpdateEvent updateEvent = new UpdateEvent();
            updateEvent.type = 1;
            // The event is published after all preferences are written, so subscribers read the
            // new values.
            NotificationCenter.defaultCenter().publish(updateEvent);

            // Which stored fields are written depends on which values are present: both, only the
            // image (with an empty EQ), or only the EQ (with an empty image). When both are empty
            // nothing is written.
            if (historyDevice != null) {
                if (!TextUtils.isEmpty(projectInfo.getImageUrl()) && !TextUtils.isEmpty(projectInfo.getEqualizer())) {
                    deviceInfoDao.updateDeviceUrlIfNotNull(projectInfo.getImageUrl(), projectInfo.getEqualizer(), historyDevice.getDevice().getDeviceAddress());
                } else if (!TextUtils.isEmpty(projectInfo.getImageUrl()) && TextUtils.isEmpty(projectInfo.getEqualizer())) {
                    deviceInfoDao.updateDeviceUrlIfNotNull(projectInfo.getImageUrl(), "", historyDevice.getDevice().getDeviceAddress());
                } else if (TextUtils.isEmpty(projectInfo.getImageUrl()) && !TextUtils.isEmpty(projectInfo.getEqualizer())) {
                    deviceInfoDao.updateDeviceUrlIfNotNull("", projectInfo.getEqualizer(), historyDevice.getDevice().getDeviceAddress());
                }
            }
            if (binding != null) {
                // Clears any background that loadFail set, so it doesn't show behind the loaded
                // image.
                binding.content.ivHeadset.setBackground(null);
                binding.content.ivHeadset.showHomeImg(projectInfo.getImageUrl());
            }
        }
    }

    @Override
    public void setDataSuccess(List<AdConfigData> data, boolean isCacheData, boolean isAll) {
        // Only a non-empty ad list is serialized and cached; an empty or missing list leaves the
        // previous cache as it was.
        if (!CommonUtils.isEmpty(data)) {
            String json = GsonUtils.toJson(data);
            Log.i("aaaaaaaa", "saveResultData:json:" + json);
            BaseCacheUtils.putToCache("SP_KEY_INTERSTITIAL_CONFIG", json);
        }
    }

    @Override
    public String getPageName() {
        // The page name reported for this screen.
        return "home";
    }

    /**
     * 初始化设备信息
     */
    private void initDeviceInfo() {
        // Requests the connected device's settings; everything else the home screen needs is set
        // up from the success callback.
        DeviceConnectionManager.getInstance().getDeviceSettingsInfo(homeViewModel.getConnectedDevice(), -1, new OperationCallback<ADVInfoResponse>() {
            @Override
            public void onSuccess(BluetoothDevice device, ADVInfoResponse advInfo) {
                Log.d("-------------------------------", "initDeviceInfo() =");
                ArrayMap<String, String> event = new ArrayMap<>();
                event.put("device_name", advInfo.getDeviceName());
                event.put("device_address", device.getAddress());
                // The analytics event is sent on every successful fetch, before the stored record
                // is checked.
                EventTracker.getInstance().onEvent(getActivity(), "add_device_success", event);
                DeviceInfo deviceInfo = deviceInfoDao.getDeviceByAddress(device.getAddress());
                // Without a stored record for this address the method stops here, so historyDevice
                // stays null and initHomeView never runs.
                if (deviceInfo != null) {
                    int pid = deviceInfo.getPid();
                    int uid = deviceInfo.getUid();
                    // pid and uid are joined with a dash, so a pid of 12 and a uid of 34 give
                    // "12-34".
                    String projectCode = pid + "-" + uid;
                    SPUtils.getInstance().putString("KEY_DEVICE_PROJECT", projectCode);
                    SPUtils.getInstance().putString("KEY_MAC_ADDRESS", device.getAddress());
                    // Feature flags are reset to off, and the project type to -1, before the
                    // presenters refresh, so stale values from another device don't remain.
                    SPUtils.getInstance().putBoolean("SP_KEY_SUPPORT_TRANSLATION", false);
                    SPUtils.getInstance().putBoolean("SP_KEY_SUPPORT_AI", false);
                    SPUtils.getInstance().putBoolean("SP_KEY_SUPPORT_DOUBLE_HEADSET", false);
                    SPUtils.getInstance().putBoolean("SP_KEY_SUPPORT_SIMULTANEOUS_INTERPRETATION", false);
                    SPUtils.getInstance().putInt("SP_KEY_PROJECT_TYPE", -1);
                    SPUtils.getInstance().putBoolean("SP_KEY_SUPPORT_HEADSET_MOBILE", false);
                    homePresenter.refreshData();
                    devicePresenter.refreshData();
                    String eqString = deviceInfoDao.getDeviceEQ(device.getAddress());
                    String imgUrl = deviceInfoDao.getDeviceImg(device.getAddress());
                    // The live device name replaces the stored one, while the stored image and EQ
                    // are kept.
                    DeviceInfo record = new DeviceInfo(device.getAddress(), advInfo.getDeviceName(), 2, pid, uid, imgUrl, eqString);
                    historyDevice = new HistoryDevice(record);
                    if (!TextUtils.isEmpty(historyDevice.getDevice().getDeviceAddress())) {
                        // The record was built from device.getAddress(), so this comparison
                        // succeeds whenever the address is non-empty.
                        if (device.getAddress().equals(historyDevice.getDevice().getDeviceAddress())) {
                            updateDeviceInfo(advInfo.getDeviceName());
                        }
                    }
                    // A key number of 1 means left and anything else means right; an action of 1
                    // selects the ONE slot and anything else the TWO slot. A later entry for the
                    // same slot overwrites an earlier one.
                    for (int i = 0; i < advInfo.getKeySettingsList().size(); i++) {
                        if (advInfo.getKeySettingsList().get(i).getKeyNum() == 1) {
                            if (advInfo.getKeySettingsList().get(i).getAction() == 1) {
                                int leftOneFunction = advInfo.getKeySettingsList().get(i).getFunction();
                                SPUtils.getInstance().putInt("SP_KEY_LEFT_ONE_FUNCTION", leftOneFunction);
                                Log.d("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa", "leftOneFunction =" + leftOneFunction);
                            } else {
                                int leftTwoFunction = advInfo.getKeySettingsList().get(i).getFunction();
                                SPUtils.getInstance().putInt("SP_KEY_LEFT_TWO_FUNCTION", leftTwoFunction);
                                Log.d("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa", "leftTwoFunction =" + leftTwoFunction);
                            }
                        } else if (advInfo.getKeySettingsList().get(i).getAction() == 1) {
                            int rightOneFunction = advInfo.getKeySettingsList().get(i).getFunction();
                            SPUtils.getInstance().putInt("SP_KEY_RIGHT_ONE_FUNCTION", rightOneFunction);
                            Log.d("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa", "rightOneFunction =" + rightOneFunction);
                        } else {
                            int rightTwoFunction = advInfo.getKeySettingsList().get(i).getFunction();
                            SPUtils.getInstance().putInt("SP_KEY_RIGHT_TWO_FUNCTION", rightTwoFunction);
                            Log.d("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa", "rightTwoFunction =" + rightTwoFunction);
                        }
                    }

                    // Called only after historyDevice is set, since initHomeView reads the device
                    // address from it.
                    initHomeView(historyDevice);
                    OverlayPermissionUtils.isCanDrawOverlays(EarJoyApplication.getInstance());

                }
            }

            // On failure nothing is retried, so historyDevice stays null and initHomeView is not
            // reached.
            @Override
            public void onError(BluetoothDevice device, BleException error) {
            }
        });

    }

    private void tryToConnectDevice(FindScanResult scanResult) {
        Bundle bundle = new Bundle();
        // Only a manufacturer value of 1 opens the connect screen; any other value does nothing.
        if (scanResult.getManufacturers() == 1) {  // 杰理项目
            Intent intent = new Intent(getActivity(), JlConnectActivity.class);
            bundle.putParcelable("connect_dev", scanResult.getDevice());
            bundle.putSerializable("connect_ble_msg", scanResult.getBleScanMessage());
            // The connect screen receives the classic address taken from the BLE scan message,
            // along with the device and the full message.
            bundle.putString("connect_ble_address", scanResult.getBleScanMessage().getEdrAddr());
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    private void showFindDialog(FindScanResult scanResult, int modelId, int voiceTimes) {
        long now = System.currentTimeMillis();
        BluetoothDevice device = scanResult.getDevice();
        String name = device.getName();
        String edrAddr = device.getAddress();
        // Results with no name or address, and calls made while the fragment is not attached, show
        // nothing.
        if (isDetached() || !isAdded() || name == null || edrAddr == null) {
            return;
        }
        Object last = lastFindTimes.get(edrAddr);
        if (null != last) {
            long lastTime = (long) last;
            // For example, a dialog opened at t=0 and dismissed at t=30 s stores 0, so a result
            // for the same address at t=31 s shows the dialog again.
            if ((now - lastTime) <= findDialogIntervalMs) { //10s内不再弹同样Dialog
                return;
            }
        }
        // Only one find dialog is shown at a time, whatever the address.
        if (findEarbudsDialog != null && findEarbudsDialog.isShow()) {
            return;
        }
        findEarbudsDialog = new FindEarbudsDialog(name, modelId, voiceTimes, new FindEarbudsDialog.OnDialogEventListener() {
            @Override
            public void onConnectClick() {
                tryToConnectDevice(scanResult);
            }

            @Override
            public void onDismiss() {
                // The stored time is the open time captured in now, not the time of dismissal.
                lastFindTimes.put(edrAddr, now);
            }
        });
        if (findEarbudsDialog.isShow()) {
            return;
        }
        // Uses the child fragment manager, so the dialog goes with this fragment, unlike the
        // rename and unbind dialogs, which use the activity's manager.
        findEarbudsDialog.show(getChildFragmentManager(), FindEarbudsDialog.class.getSimpleName());
    }

    /**
     * Built lazily in showRebootDialog and set back to null by dismissRebootDialog.
     */
    public Jl_Dialog rebootDialog;

    public void changeDeviceName(String deviceName, boolean status) {
        TextUtils.isEmpty(deviceName);
    }

    /**
     * 重启设备
     */
    public void rebootDevice() {
        // Sends a reboot command with parameter 0 to the device that BluetoothHelper reports as
        // connected; the error callback is empty.
        BluetoothHelper.getInstance().sendCommand(BluetoothHelper.getInstance().getConnectedBtDevice(), new RebootCommand(new RebootParam(0)), new CommandResponseCallback() {

            @Override
            public void onCommandResponse(BluetoothDevice device, CommandResponse response) {
                if (response.getStatus() != 0/*NO ERROR*/) {
                    new BleException(12290, String.format(Locale.getDefault(),
                            "cmd[%d] response failure status : %d.", response.getId(), response.getStatus())).setOpCode(0xE7);
                }
            }

            @Override
            public void onErrCode(BluetoothDevice device, BleException e) {

            }
        });
    }

}
