/*
 * Chooses what the home tab shows when no device is connected, based on the stored device records.
 * With no records it shows an empty panel and runs a repeating BLE scan, and any matching earbuds
 * it finds raise a find dialog that offers to connect. With records, it takes the last converted
 * history record and shows either a connecting panel or an error panel with a reconnect button.
 * The saved flag KEY_RETRY_CONNECT_FIRST picks between those two panels at startup, and every
 * connection result clears it. Connection state from two view models then switches the panels, and
 * a connected result posts a reconnect trigger after 2 seconds.
 */
package com.velratia.earjoy.view.main.home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import com.velratia.earjoy.R;
import com.velratia.earjoy.bean.device.HistoryDevice;
import com.velratia.earjoy.database.device.DeviceInfo;
import com.velratia.earjoy.database.device.DeviceInfoDao;
import com.velratia.earjoy.database.device.DeviceInfoDatabase;
import com.velratia.earjoy.utils.CalendarUtil;
import com.velratia.earjoy.utils.CommonUtils;
import com.velratia.earjoy.utils.LogUtils;
import com.velratia.earjoy.utils.RxTimer;
import com.velratia.earjoy.utils.SPUtils;
import com.velratia.earjoy.utils.StatusBarUtils;
import com.velratia.earjoy.utils.bluetooth.BluetoothEventListener;
import com.velratia.earjoy.utils.bluetooth.BluetoothHelper;
import com.velratia.earjoy.utils.permission.PermissionUtil;
import com.velratia.earjoy.view.base.BaseFragment;
import com.velratia.earjoy.view.main.Jieli.connect.JlConnectActivity;
import com.velratia.earjoy.view.main.lx.connect.LxConnectActivity;
import com.velratia.earjoy.view.main.module.home.device.AddDeviceActivity;
import com.velratia.earjoy.view.main.module.home.manage.DeviceManagerActivity;
import com.velratia.earjoy.widget.dialog.FindEarbudsDialog;
import com.velratia.earjoy.widget.dialog.WaitingDialog;
import com.velratia.earjoy.widget.dialog.WaitingFragmentDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.AbDevice;
import unnamed.BleFilterUtil;
import unnamed.BleScanInfo;
import unnamed.BleScanOption;
import unnamed.BlePermissionUtil;
import unnamed.BluetoothUtils;
import androidx.core.content.ContextCompat;
import unnamed.DeviceConnectState;
import unnamed.DeviceViewModel;
import unnamed.EventTracker;
import unnamed.FindScanResult;
import unnamed.FragmentNoneDeviceBinding;
import unnamed.HistoryConnectHelper;
import unnamed.HistoryViewModel;
import permissions.dispatcher.PermissionRequest;
import unnamed.MainThreadToast;

/**
 * The lifecycle drives it: initView loads the records and picks a panel, onResume restarts
 * scanning only while there are no records, and onPause and onDestroyView stop scanning.
 */
public class NoneDeviceFragment extends BaseFragment<FragmentNoneDeviceBinding> {

    /**
     * Scoped to this fragment through ViewModelProvider(this) and created in initView, so it is
     * null before initView runs.
     */
    public DeviceViewModel deviceViewModel;

    public HistoryViewModel historyViewModel;

    /*标记是否先重连*/
    public boolean retryConnectFirst;

    /*设备记录*/
    public List<DeviceInfo> deviceInfoList;

    /**
     * Taken from DeviceInfoDatabase in initView and queried on the calling thread for device
     * images and address lookups.
     */
    public DeviceInfoDao deviceInfoDao;


    @Override
    public FragmentNoneDeviceBinding provideViewBinding(ViewGroup container) {
        // attachToRoot is false, so the inflated view is not added to the container here.
        return FragmentNoneDeviceBinding.inflate(getLayoutInflater(), container, false);
    }

    /**
     * Nothing is loaded here; the device records are read in initView.
     */
    @Override
    public void loadData() {

    }



    /**
     * Shared by the add buttons on the content, empty and error panels; the click event is logged
     * after the activity is started.
     */
    private void addDevice() {
        startActivity(new Intent(getActivity(), AddDeviceActivity.class));
        EventTracker.getInstance().onEvent(getActivity(), "add_device_click");
    }


    /**
     * Read from SP_KEY_PROJECT_TYPE (default -1) only when records exist; the value 2 selects the
     * glasses wording of the connecting text.
     */
    public int projectType;

    /**
     * Switches to the connecting panel and labels it from the last history record. It starts a
     * connection only when that record is in state 0. If the conversion yields no records, only
     * the panels change and no name, image or connection is set.
     */
    @SuppressLint("MissingPermission")
    private void showConnectingView() {
        binding.connectingLayout.connectingPanel.setVisibility(View.VISIBLE);
        binding.connectingLayout.connectingContent.setVisibility(View.VISIBLE);
        binding.errorLayout.errorPanel.setVisibility(View.GONE);

        findBondedStoredDevice();
        List<HistoryDevice> historyRecords = historyViewModel.convertDeviceHistoryRecordByLocal(deviceInfoList);
        if (historyRecords.isEmpty()) {
            return;
        }
        // The last element is the record shown and connected; with three converted records, index
        // 2 is used.
        HistoryDevice historyRecord = historyRecords.get(historyRecords.size() - 1);

        Log.i("aaaaaaaa", "historyRecord =" + historyRecord.getDevice().getDeviceName());
        if (!TextUtils.isEmpty(historyRecord.getDevice().getDeviceName())) {
            if (projectType == 2) {
                binding.connectingLayout.connectingText.setText(getString(R.string.device_connecting_glasses, historyRecord.getDevice().getDeviceName()));
            } else {
                binding.connectingLayout.connectingText.setText(getString(R.string.device_connecting, historyRecord.getDevice().getDeviceName()));
            }

        }

        // A null or empty image string falls back to the default headset icon, because
        // TextUtils.isEmpty covers both.
        String deviceImg = deviceInfoDao.getDeviceImg(historyRecord.getDevice().getDeviceAddress());
        if (TextUtils.isEmpty(deviceImg)) {
            binding.connectingLayout.deviceImage.setBackgroundResource(R.mipmap.ic_home_headset);
        } else {
            binding.connectingLayout.deviceImage.showHomeImg(deviceImg);
        }


        // reconnectHistory sets state 1 before it reconnects, so a record already in state 1 gets
        // the label and image but no second connection attempt.
        if (historyRecord.getState() == 0) {
            if (BlePermissionUtil.isHasConnectPermission(requireContext())) {
                // With the location provider off, the error panel is shown instead. Its reconnect
                // button leads back here, so the user can retry after turning location on.
                if (!PermissionUtil.checkGpsProviderEnable(getContext())) {

                    showErrorView();
                    return;
                }
                //connect
                HistoryConnectHelper.connectHistory(NoneDeviceFragment.this, historyRecord);
            } else {
                // Without connect permission, the record goes to the helper together with this
                // fragment rather than being connected here.
                HistoryConnectHelper.requestConnectPermission(NoneDeviceFragment.this, historyRecord);

            }
        }
    }

    /**
     * Returns a bonded device whose address matches any stored record. It returns null when
     * BLUETOOTH_CONNECT is not granted, there is no adapter, the adapter is off, or nothing
     * matches. Because it iterates deviceInfoList, that list must already be loaded by initView.
     */
    private BluetoothDevice findBondedStoredDevice() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            //Device does not support Bluetooth
            return null;
        }

        if (!bluetoothAdapter.isEnabled()) {
            return null;
        }

        // 查询已完成配对的设备
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        Log.i("aaaaaaaa", "pairedDevices =" + pairedDevices.size());

        if (pairedDevices.size() > 0) {
            List<BluetoothDevice> allDevice = new ArrayList<>(pairedDevices);
            // Iterates a reversed copy of the platform's bonded set. Example: if the bonded order
            // is [A, B] and both are stored, B is returned.
            Collections.reverse(allDevice);
            for (BluetoothDevice device : allDevice) {
                Log.i("aaaaaaaa", "device =" + device.getAddress());
                for (DeviceInfo deviceBean : deviceInfoList) {
                    if (device.getAddress().equals(deviceBean.getDeviceAddress())) {
                        return device;
                    }
                }
            }
        }

        return null;
    }



    /**
     * Listeners are reassigned on every call, so each new one replaces the previous one.
     */
    private void showContentView() {
        binding.addDeviceButton.setVisibility(View.VISIBLE);
        binding.deviceManagerButton.setVisibility(View.VISIBLE);
        binding.emptyHint.setVisibility(View.GONE);
        binding.connectingLayout.connectingPanel.setVisibility(View.VISIBLE);
        binding.errorLayout.errorPanel.setVisibility(View.GONE);

        binding.addDeviceButton.setOnClickListener((view) -> addDevice());
        binding.deviceManagerButton.setOnClickListener((view) -> {
            startActivity(new Intent(getActivity(), DeviceManagerActivity.class));
        });
    }


    /**
     * The connecting panel is left as it is; showErrorView hides it before falling back here.
     */
    private void showEmptyView() {
        binding.addDeviceButton.setVisibility(View.GONE);
        binding.deviceManagerButton.setVisibility(View.GONE);
        binding.emptyHint.setVisibility(View.VISIBLE);
        binding.emptyLayout.emptyPanel.setVisibility(View.VISIBLE);
        binding.errorLayout.errorPanel.setVisibility(View.GONE);
        binding.emptyLayout.addDeviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addDevice();
            }
        });
    }

    /**
     * Shows the error panel, then falls back to the empty view when Bluetooth is unavailable or
     * off, or when there are no records. Otherwise it fills the status text and image from the
     * last history record.
     */
    private void showErrorView() {
        binding.emptyLayout.emptyPanel.setVisibility(View.GONE);
        binding.connectingLayout.connectingPanel.setVisibility(View.GONE);
        binding.errorLayout.errorPanel.setVisibility(View.VISIBLE);
        Log.d("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa", "showErrorView========");

        //蓝牙未打开
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Even with stored records, Bluetooth being absent or off shows the empty panel rather
        // than the error panel.
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            showEmptyView();
            return;
        }

        findBondedStoredDevice();
        if (CommonUtils.isEmpty(deviceInfoList)) {
            //        记录为空
            showEmptyView();
            return;
        }

        Log.d("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa", "showErrorView=222=======");
        final List<HistoryDevice> historyRecords = historyViewModel.convertDeviceHistoryRecordByLocal(deviceInfoList);
        // On a null or empty conversion the error panel stays visible, but its text, image and
        // buttons are not updated in this call.
        if (historyRecords == null || historyRecords.isEmpty()) {
            return;
        }

        final HistoryDevice historyRecord = historyRecords.get(historyRecords.size() - 1);
        if (historyRecord == null || historyRecord.getDevice() == null) {
            return;
        }
        Log.d("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa", "showErrorView=222==finalHistoryRecord=====" + historyRecord.getDevice().getDeviceAddress());
        binding.errorLayout.statusText.setText(getString(R.string.device_status_tips1, historyRecord.getDevice().getDeviceName()));

        String deviceImg = deviceInfoDao.getDeviceImg(historyRecord.getDevice().getDeviceAddress());
        if (TextUtils.isEmpty(deviceImg)) {
            binding.errorLayout.deviceImage.setBackgroundResource(R.mipmap.ic_home_headset);
        } else {
            binding.errorLayout.deviceImage.showHomeImg(deviceImg);
        }

        // The reconnect button re-enters showConnectingView; if location is off, that path calls
        // back into this method.
        binding.errorLayout.reconnectButton.setOnClickListener((view) -> {
            showConnectingView();

        });

        binding.errorLayout.addDeviceButton.setOnClickListener((view) -> {
            addDevice();
        });


    }

    /**
     * Holds at most one find dialog; showFindDialog refuses to build a new one while this one is
     * showing.
     */
    public FindEarbudsDialog findEarbudsDialog;

    /**
     * Does nothing unless the fragment is added. Otherwise it dismisses a showing dialog and
     * clears the reference, so the next hit builds a new one.
     */
    private void dismissFindDialog() {
        if (isDetached() || !isAdded()) {
            return;
        }
        if (findEarbudsDialog != null) {
            if (findEarbudsDialog.isShow()) {
                findEarbudsDialog.dismiss();
            }
            findEarbudsDialog = null;
        }
    }


    /**
     * Created lazily by showWaitingDialog and reused until dismissWaitingDialog clears it.
     */
    public WaitingFragmentDialog waitingDialog;


    private void dismissWaitingDialog() {
        if (isDetached() || !isAdded()) {
            return;
        }
        if (waitingDialog != null) {
            if (waitingDialog.isShow()) {
                waitingDialog.dismiss();
            }
            waitingDialog = null;
        }
    }


    /**
     * Maps each MAC address to the time its dialog was built; entries are only added or
     * overwritten, when a dialog is dismissed.
     */
    public final Map<String, Long> lastFindTimes = new HashMap<>();
    /**
     * 10 * 1000 = 10000 ms, the quiet period per address after a dismissal.
     */
    public final long findTimeout = 10 * 1000;

    /**
     * `now` is captured when the dialog is built, not when it is dismissed. Example: built at t=0
     * s and dismissed at t=30 s, the stored time is 0, so a hit at t=31 s shows again. If
     * dismissed at t=5 s instead, hits are ignored until t=10 s.
     */
    private void showFindDialog(FindScanResult result, int pid, int vid) {
        long now = System.currentTimeMillis();
        BluetoothDevice device = result.getDevice();
        String deviceName = device.getName();
        String macAddress = device.getAddress();
        if (isDetached() || !isAdded()) {
            return;
        }
        // Devices without a name or address never raise a dialog.
        if (deviceName == null || macAddress == null) {
            return;
        }
        Long previousTime = lastFindTimes.get(macAddress);
        if (previousTime != null && now - previousTime <= findTimeout) {
            return;
        }
        // While a dialog is showing, hits from any device are dropped and not recorded.
        if (findEarbudsDialog != null && findEarbudsDialog.isShow()) {
            return;
        }
        findEarbudsDialog = new FindEarbudsDialog(deviceName, pid, vid, new FindEarbudsDialog.OnDialogEventListener() {
            @Override
            public void onDismiss() {
                lastFindTimes.put(macAddress, now);
            }

            @Override
            public void onConnectClick() {
                tryToConnectDevice(result);
            }
        });
        if (!findEarbudsDialog.isShow()) {
            findEarbudsDialog.show(getChildFragmentManager(), FindEarbudsDialog.class.getSimpleName());
        }
    }


    /**
     * Routes on the manufacturers code. Code 1 opens JlConnectActivity with the device, the scan
     * message and its EDR address. Code 2 publishes the AbDevice, saves its pid-vid pair, opens
     * LxConnectActivity and bonds. Any other value does nothing.
     */
    private void tryToConnectDevice(FindScanResult result) {
        int manufacturers = result.getManufacturers();
        if (manufacturers == 1) {
            Bundle bundle = new Bundle();
            Intent intent = new Intent(getActivity(), JlConnectActivity.class);
            bundle.putParcelable("connect_dev", result.getDevice());
            bundle.putSerializable("connect_ble_msg", result.getBleScanMessage());
            bundle.putString("connect_ble_address", result.getBleScanMessage().getEdrAddr());
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (manufacturers == 2) {
            AbDevice abDevice = result.getAbDevice();
            historyViewModel.lxDevice.postValue(abDevice);
            // This local shadows the projectType field and only builds the saved string; for
            // example, pid 12 and vid 34 give "12-34".
            String projectType = result.getAbDevice().getCustomPid() + "-" + result.getAbDevice().getCustomVid();
            SPUtils.getInstance().putString("KEY_DEVICE_PROJECT", projectType);
            startActivity(new Intent(getActivity(), LxConnectActivity.class));
            // Bonding is requested after LxConnectActivity is started.
            deviceViewModel.getDeviceRepository().bondDevice(result.getAbDevice());
        }
    }




    /**
     * Does nothing unless the fragment is added. It reuses the existing dialog and shows it only
     * if it is not already showing.
     */
    private void showWaitingDialog() {
        if (isDetached() || !isAdded()) {
            return;
        }
        if (waitingDialog == null) {
            waitingDialog = new WaitingFragmentDialog(true);
        }
        if (!waitingDialog.isShow()) {
            waitingDialog.show(getChildFragmentManager(), WaitingDialog.class.getSimpleName());
        }
    }


    /**
     * Registers the listener and cancels any schedule on scanTimer. It then starts a 10000 ms BLE
     * scan at once and again every 12000 ms, so scans run at 0–10 s, 12–22 s and so on, with a 2 s
     * gap between them.
     */
    private void startScan() {
        LogUtils.e("aaaaaaaa", "zzxxcc------------startScan-----------开始监听开始扫描");
        BluetoothHelper.getInstance().addBluetoothEventListener(bluetoothListener);
        scanTimer.cancel();
        scanTimer.interval(0L, 12000L, t -> BluetoothHelper.getInstance().getBluetoothOp().startBLEScan(10000L));
    }

    /**
     * Undoes startScan in three steps: the listener is removed, the running scan is stopped and
     * the timer is cancelled.
     */
    private void stopScan() {
        LogUtils.e("aaaaaaaa", "zzxxcc------------stopscan-----------移除监听停止扫描");
        BluetoothHelper.getInstance().removeBluetoothEventListener(bluetoothListener);
        BluetoothHelper.getInstance().getBluetoothOp().stopBLEScan();
        scanTimer.cancel();
    }


    /**
     * Shared by startScan, stopScan and onDestroyView, so cancelling it in any of them stops the
     * repeating scan.
     */
    public final RxTimer scanTimer = new RxTimer();

    /**
     * Order matters here. Scanning starts first and keeps running only when there are no records;
     * otherwise it is stopped before the preferences are read and the panels are chosen. The
     * observers are registered last.
     */
    @Override
    public void initView() {

        super.initView();

        StatusBarUtils.setStatusBarDark(getActivity(), false);

        historyViewModel = new ViewModelProvider(this).get(HistoryViewModel.class);
        deviceViewModel = new ViewModelProvider(this).get(DeviceViewModel.class);

        deviceInfoDao = DeviceInfoDatabase.getDatabase(getActivity()).deviceInfoDao();
        // Read once on the calling thread; onResume and onFragmentResume reuse this list without
        // reloading it.
        deviceInfoList = deviceInfoDao.getDeviceBeanList();

        startScan();

        if (CommonUtils.isEmpty(deviceInfoList)) {
            //        记录为空
            showEmptyView();
        } else {

            stopScan();

            // Defaults to false, so without a saved flag the error panel is shown rather than a
            // connection attempt.
            retryConnectFirst = SPUtils.getInstance().getBoolean("KEY_RETRY_CONNECT_FIRST", false);
            projectType = SPUtils.getInstance().getInt("SP_KEY_PROJECT_TYPE", -1);

            showContentView();

            if (retryConnectFirst) {
                showConnectingView();
            } else {
                showErrorView();

            }
        }

        // Bound to the view lifecycle, so the observer goes with the views and initView running
        // again does not add a second one.
        deviceViewModel.getDeviceConnectionState().observe(getViewLifecycleOwner(), state -> {
            // Maps the LX connection state to local codes: 3 becomes 1 and 6 becomes 2, and every
            // other value becomes 0. Example: a raw 1 maps to 0, which shows the error panel just
            // like a raw 6.
            int connectState = state.getStatus();
            int status = 0;
            if (connectState == 3) {
                status = 1;
            } else if (connectState == 6) {
                status = 2;
            }
            updateLxHistoryDeviceMsg(state.getDevice(), status);

        });

        // Any result clears the retry flag, so the next initView opens on the error panel; any
        // status other than 1 also hides the connecting content.
        historyViewModel.connectStatus.observe(getViewLifecycleOwner(), connectStatus -> {
            SPUtils.getInstance().putBoolean("KEY_RETRY_CONNECT_FIRST", false);
            if (connectStatus.getConnectStatus() != 1) {
                binding.connectingLayout.connectingContent.setVisibility(View.GONE);
                binding.errorLayout.errorPanel.setVisibility(View.VISIBLE);
            }
        });

        historyViewModel.deviceConnectState.observe(getViewLifecycleOwner(), state -> {
            requireActivity().runOnUiThread(() -> {
                updateStateUI(state);
            });
        });
    }


    /**
     * Filters each discovery's raw advertising data with the default option and scan strategy 1.
     * Only results of device type 2 or 3 raise a find dialog, with the uid passed as the vid.
     */
    public final BluetoothEventListener bluetoothListener = new BluetoothEventListener() {

        @Override
        public void onBtDiscovery(BluetoothDevice device, BleScanInfo bleScanInfo) {
            BleScanInfo bleScanMessage = BleFilterUtil.isFilterBleDevice(BleScanOption.createDefaultOption().setBleScanStrategy(1), bleScanInfo.getRawData());
            if (bleScanMessage != null) {
                if (bleScanMessage.getDeviceType() == 2 || bleScanMessage.getDeviceType() == 3) {

                    // The AbDevice is null and the manufacturers code is 1, which routes a connect
                    // click to the JlConnectActivity branch.
                    FindScanResult result = new FindScanResult(device, bleScanMessage, null, 1);
                    showFindDialog(result, bleScanMessage.getPid(), bleScanMessage.getUid());
                    LogUtils.e("aaaaaaaa", "zzxxcc------------扫描到杰里耳机");
                }
            }
        }
    };


    /**
     * Removing all handler callbacks also drops any pending 2-second reconnect trigger, so none is
     * posted after the views are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        BluetoothHelper.getInstance().removeBluetoothEventListener(bluetoothListener);
        scanTimer.cancel();
        BluetoothHelper.getInstance().getBluetoothOp().stopBLEScan();
        mainHandler.removeCallbacksAndMessages(null);
    }


    /**
     * Runs the 2-second delayed reconnectTrigger posts on the main thread; onDestroyView clears
     * it.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());


    /**
     * Ignores devices with no stored record, looked up by address through the DAO. Status 1 clears
     * the retry flag and posts reconnectTrigger 1 after 2000 ms. Statuses 0 and 2 clear the flag
     * and show the error panel, and every other status changes nothing.
     */
    private void updateStateUI(DeviceConnectState state) {
        if (isDetached() || !isAdded()) {
            return;
        }
        int status = state.getStatus();
        DeviceInfo deviceBeanByAddress = deviceInfoDao.getDeviceByAddress(state.getDevice().getAddress());


        if (deviceBeanByAddress == null) {

            return;
        }


        switch (status) {
            case 1:
                SPUtils.getInstance().putBoolean("KEY_RETRY_CONNECT_FIRST", false);
                mainHandler.postDelayed(() -> {
                    // This path posts 1; the LX path in updateLxHistoryDeviceMsg posts 2.
                    historyViewModel.reconnectTrigger.postValue(1);
                }, 2 * 1000);

                return;
            case 0:
            case 2:
                SPUtils.getInstance().putBoolean("KEY_RETRY_CONNECT_FIRST", false);
                binding.connectingLayout.connectingContent.setVisibility(View.GONE);
                binding.errorLayout.errorPanel.setVisibility(View.VISIBLE);
                return;
            case 3:
                return;
            default:
                break;
        }
    }

    /**
     * Takes the already mapped code from the LX observer. It has the same branches as
     * updateStateUI, but with no record lookup, and posts reconnectTrigger 2 on success.
     */
    private void updateLxHistoryDeviceMsg(BluetoothDevice device, int connectStatus) {
        Log.d("aaaaaaaa", "updateLxHistoryDeviceMsg =" + connectStatus);
        if (isDetached() || !isAdded()) {
            return;
        }
        switch (connectStatus) {
            case 0:
            case 2:
                SPUtils.getInstance().putBoolean("KEY_RETRY_CONNECT_FIRST", false);
                binding.connectingLayout.connectingContent.setVisibility(View.GONE);
                binding.errorLayout.errorPanel.setVisibility(View.VISIBLE);
                return;
            case 1:
                SPUtils.getInstance().putBoolean("KEY_RETRY_CONNECT_FIRST", false);

                mainHandler.postDelayed(() -> {
                    historyViewModel.reconnectTrigger.postValue(2);
                }, 2 * 1000);

                return;
            case 3:
                return;
            default:
                break;
        }
    }


    /**
     * Passes no request and open=true to showGPSDialog, while the permission-rationale path passes
     * the request and open=false.
     */
    private void showOpenGPSDialog() {


        showGPSDialog(null, true);
    }

    private void showRequireGPSPermissionDialog(PermissionRequest request) {

        showGPSDialog(request, false);
    }

    private void showGPSDialog(PermissionRequest request, boolean open) {
    }

    /**
     * Requests BLUETOOTH_CONNECT with request code 0, which onRequestPermissionsResult handles. It
     * does not return early, so it can also ask the system to enable Bluetooth with code 1, and
     * both prompts can appear together.
     */
    public void requestBluetooth() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            //权限还没有授予，需要在这里写申请权限的代码
            requestPermissions(new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 0);
        }

        //检测蓝牙是否开启
        if (!BluetoothUtils.isBluetoothEnable()) {
            //没打开的话 就打开蓝牙
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);//直接打开
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before the base class creates the view; initView and onFragmentResume set it again.
        StatusBarUtils.setStatusBarDark(getActivity(), false);
        return super.onCreateView(inflater, container, savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Scanning resumes only while there are no records; onPause stops it.
        if (CommonUtils.isEmpty(deviceInfoList)) {
            startScan();
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        StatusBarUtils.setStatusBarDark(getActivity(), false);

        // Only the empty case is refreshed here, from the list loaded in initView.
        if (CommonUtils.isEmpty(deviceInfoList)) {
            //        记录为空
            showEmptyView();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    //授权结果回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 0 from requestBluetooth is checked; an empty results array, such as a
        // cancelled request, counts as a denial and shows a long toast.
        if (requestCode == 0) {
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                //授权失败提示用户开启权限
                Toast.makeText(getActivity(), "权限开启失败", Toast.LENGTH_LONG).show();

            }
        }
    }


    @Override
    public void onPause() {
        // The find dialog is dismissed and scanning stopped before the base pause runs, so no scan
        // hits arrive while paused.
        dismissFindDialog();
        stopScan();
        super.onPause();
    }


    /**
     * Connects the given record through the helper without further permission or location checks.
     */
    public void requestBtPermission(HistoryDevice historyDevice) {
        HistoryConnectHelper.connectHistory(NoneDeviceFragment.this, historyDevice);
    }

    public void onBtDenied() {
        // Builds the message from three strings joined with "%s%s%s", in the order tips,
        // Bluetooth, permission.
        MainThreadToast.showToastShort(CalendarUtil.formatString("%s%s%s", getString(R.string.permissions_tips_02), getString(R.string.permission_bluetooth), getString(R.string.permission)));

    }

    public void onBtNeverAskAgain() {
        MainThreadToast.showToastShort(CalendarUtil.formatString("%s%s%s", getString(R.string.permissions_tips_02), getString(R.string.permission_bluetooth), getString(R.string.permission)));

    }

    public void showRationaleForBtPermission(PermissionRequest request) {
        // Proceeds with the request at once, without showing a rationale.
        request.proceed();
    }

    public void showRationaleForLocationPermission(PermissionRequest request) {
        Log.d("aaaaaaaa", "request =" + request);

        // Routes to showGPSDialog with this request and open=false.
        showRequireGPSPermissionDialog(request);
    }

    public void onLocationDenied() {
        MainThreadToast.showToastShort(getString(R.string.user_denies_permissions));

    }

    public void onLocationNeverAskAgain() {
        MainThreadToast.showToastShort(getString(R.string.user_denies_permissions));

    }

    /**
     * Checks location first, then Bluetooth. When both are on, it marks the record as state 1 and
     * reconnects by device type. With Bluetooth off, it asks for permission and enabling but makes
     * no connection attempt in this call.
     */
    public void reconnectHistory(HistoryDevice historyDevice) {

        if (!PermissionUtil.checkGpsProviderEnable(getContext())) {
            // Calls the provider check a second time only to log its value.
            Log.d("aaaaaaaa", "PermissionUtil.checkGpsProviderEnable(getContext() =" + PermissionUtil.checkGpsProviderEnable(getContext()));
            showOpenGPSDialog();
            return;
        }

        if (BluetoothUtils.isBluetoothEnable()) {

            // State 1 is set before the reconnect so showConnectingView will not start a second
            // one for this record.
            historyDevice.setState(1);
            if (historyDevice.getDevice().getType() == 2) {
                historyViewModel.reconnectHistory(historyDevice);
            } else {
                // Any type other than 2 is rebuilt as an AbDevice from the stored address, pid and
                // uid, then bonded through the device repository.
                AbDevice abDevice = new AbDevice(historyDevice.getDevice().getDeviceAddress(), historyDevice.getDevice().getPid(), historyDevice.getDevice().getUid());
                deviceViewModel.getDeviceRepository().bondDevice(abDevice);
            }
        } else {
            requestBluetooth();
            BluetoothUtils.enableBluetooth(getContext());
        }
    }
}
