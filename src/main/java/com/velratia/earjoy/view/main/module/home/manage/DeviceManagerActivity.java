/*
 * Lists saved devices from the local device DAO and lets the user reconnect one, open a search for
 * it, or long-press it to disconnect or delete it. initView builds the DAO, two view models and
 * the list, then observes three LiveData sources. Two of them close the screen when a connection
 * succeeds, and the others update row state and a waiting dialog. reconnectHistory first drops any
 * current connection, then branches on the record's device type. Type 2 opens ConnectActivity with
 * the record, and type 6 opens LxConnectActivity with the address and bonds the device. The
 * adapter's list and the two dialog fields are shared by these paths; the dialog fields are nulled
 * whenever a dialog is dismissed.
 */
package com.velratia.earjoy.view.main.module.home.manage;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import permissions.dispatcher.PermissionRequest;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jieli.bluetooth.bean.history.HistoryBluetoothDevice;
import com.velratia.earjoy.R;
import com.velratia.earjoy.bean.device.HistoryDevice;
import com.velratia.earjoy.database.device.DeviceInfo;
import com.velratia.earjoy.database.device.DeviceInfoDao;
import com.velratia.earjoy.database.device.DeviceInfoDatabase;
import com.velratia.earjoy.utils.CommonUtils;
import com.velratia.earjoy.utils.SPUtils;
import com.velratia.earjoy.utils.permission.PermissionUtil;
import com.velratia.earjoy.view.base.BaseActivity;
import com.velratia.earjoy.view.main.Jieli.search.SearchDeviceActivity;
import com.velratia.earjoy.view.main.lx.connect.LxConnectActivity;
import com.velratia.earjoy.widget.dialog.HistoryDeviceDialog;
import com.velratia.earjoy.widget.dialog.WaitingDialog;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityDeviceManagerBinding;
import com.chad.library.adapter.base.BaseQuickAdapter;
import unnamed.BluetoothUtils;
import unnamed.CustomDevice;
import unnamed.CustomDeviceInfo;
import unnamed.ScreenUtil;
import unnamed.DeviceRequest;
import unnamed.DeviceViewModel;
import unnamed.DisconnectRequest;
import unnamed.DividerDecoration;
import unnamed.HistoryDeviceAdapter;
import unnamed.HistoryViewModel;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import unnamed.RequestCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import unnamed.MainThreadToast;

public class DeviceManagerActivity extends BaseActivity<ActivityDeviceManagerBinding> {

    public HistoryDeviceAdapter adapter;
    public HistoryViewModel historyViewModel;
    /**
     * Built only in the type-6 reconnect branch, to remove the matching history record from the
     * view model.
     */
    public HistoryBluetoothDevice historyBtDevice;
    public HistoryDeviceDialog deleteDeviceDialog;
    public WaitingDialog waitingDialog;
    public DeviceViewModel deviceViewModel;
    public DeviceInfoDao deviceInfoDao;

    /**
     * Created in a field initializer so the launcher is registered before the activity starts,
     * which the activity result API requires.
     */
    public final ActivityResultLauncher<Intent> bluetoothEnableLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        if (BluetoothUtils.isBluetoothEnable()) {
                            requestBluetoothEnable();
                        }
                    });


    /**
     * Asks the user to turn Bluetooth on when it is off.
     */
    public void requestBluetoothEnable() {
        // Only launches the system enable screen while Bluetooth is off; when it is already on,
        // nothing happens.
        if (!BluetoothUtils.isBluetoothEnable()) {
            bluetoothEnableLauncher.launch(
                    new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
        }
    }

    /**
     * Clearing the field as well as dismissing makes the next showDeleteDeviceDialog build a new
     * dialog for the new row.
     */
    private void dismissDeleteDeviceDialog(){
        if (deleteDeviceDialog != null){
            if (deleteDeviceDialog.isShowing()){
                deleteDeviceDialog.dismiss();
            }
            deleteDeviceDialog = null;
        }
    }

    private void dismissWaitingDialog() {
        if (waitingDialog != null) {
            if (waitingDialog.isShowing()) {
                waitingDialog.dismiss();
            }
            waitingDialog = null;
        }
    }

    @SuppressLint("NonConstantResourceId")
    private void initDeviceList() {
        adapter = new HistoryDeviceAdapter();
        // Only these two child views are registered, so taps on other parts of a row never reach
        // the listener below.
        adapter.addChildClickViewIds(R.id.tv_item_history_device_reconnect);
        adapter.addChildClickViewIds(R.id.tv_item_history_search_device);
        adapter.setOnItemChildClickListener((baseQuickAdapter, view, position) -> {
            HistoryDevice device = adapter.getItem(position);
            if (view.getId() == R.id.tv_item_history_device_reconnect) {
                if (device == null) return;
                // A reconnect tap only acts on rows in state 0; rows in any other state ignore it.
                if (device.getState() == 0) {
                    if (BluetoothUtils.isBluetoothEnable()){
                            reconnectHistory(device);
                    }else {
                        // With Bluetooth off, this both launches the system request and calls the
                        // utility enable; no reconnect is attempted.
                        requestBluetoothEnable();
                        BluetoothUtils.enableBluetooth(DeviceManagerActivity.this);
                    }
                }
            } else if (view.getId() == R.id.tv_item_history_search_device) {
                Intent intent = new Intent(this, SearchDeviceActivity.class);
                Bundle bundle = new Bundle();
                // The search screen receives the row's address under "key_search_device_addr".
                bundle.putString("key_search_device_addr",device.getDevice().getDeviceAddress());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // Adds 20 dp of transparent spacing between rows.
        binding.recyclerView.addItemDecoration(new DividerDecoration(this, RecyclerView.VERTICAL, getResources().getColor(R.color.transparent), ScreenUtil.dp2px(this,20)));
        binding.recyclerView.setAdapter(adapter);
        adapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                HistoryDevice historyDevice = adapter.getItem(position);
                showDeleteDeviceDialog(historyDevice,position);
                // Returning true consumes the long press so it is not also handled as a click.
                return true;
            }
        });

    }

    private void showDeleteDeviceDialog(HistoryDevice historyDevice, int position){
        // The previous dialog is dismissed and nulled first, so a new dialog is always built,
        // bound to this row's device and position.
        dismissDeleteDeviceDialog();
        if (deleteDeviceDialog == null){
            deleteDeviceDialog = new HistoryDeviceDialog(this,()->{
                // A row in state 2 is disconnected instead of deleted: type 6 goes through a
                // DisconnectRequest, other types through the history view model. The row is set to
                // 0 at once, without waiting for the result.
                if (historyDevice.getState() == 2){
                    if (historyDevice.getDevice().getType() == 6) {
                        sendRequestAndWaitSuccess(new DisconnectRequest(), null);
                    }else {
                        historyViewModel.disconnectDevice(BluetoothUtils.getRemoteDevice(historyDevice.getDevice().getDeviceAddress()));
                    }
                    adapter.updateStatus(position,0);
                }else {
                    // Deleting reloads the full list from the DAO; when no records remain, an
                    // empty list is shown.
                    deviceInfoDao.deleteDeviceByAddress(historyDevice.getDevice().getDeviceAddress());
                    MainThreadToast.showToastShort(R.string.remove_history_success);
                    List<DeviceInfo> list = deviceInfoDao.getDeviceBeanList();
                    List<HistoryDevice> histories = new ArrayList<>();
                    if (!CommonUtils.isEmpty(list)) {
                        histories = historyViewModel.convertDeviceHistoryRecordByLocal(list);
                        adapter.setList(histories);
                    } else {
                        adapter.setList(histories);
                    }
                }
            },historyDevice);
        }
        if (!deleteDeviceDialog.isShowing()){
            deleteDeviceDialog.show();
        }
    }

    private void showWaitingDialog() {
        if (waitingDialog == null) {
            waitingDialog = new WaitingDialog(this);
        }
        if (!waitingDialog.isShowing()) {
            waitingDialog.show();
        }
    }


    /**
     * The row's state is read again from the view model instead of taken from status; status only
     * decides whether the row moves to the top.
     */
    private void updateHistoryDeviceMsg(BluetoothDevice device, int status) {
        if (adapter == null) return;
        HistoryDevice historyDevice = adapter.getItemByDevice(device);
        if (historyDevice == null) return;
        historyDevice.setState(historyViewModel.getHistoryDeviceState(device.getAddress()));
        if (status == 1) {
            adapter.getData().remove(historyDevice);
            adapter.getData().add(0, historyDevice);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Unlike updateHistoryDeviceMsg, the given status becomes the row state directly. With status
     * 2, a row at index 3 moves to index 0 and the rows above it shift down by one.
     */
    private void updateLxHistoryDeviceMsg(BluetoothDevice device, int status){
        if (adapter == null) return;
        HistoryDevice historyDevice = adapter.getItemByDevice(device);
        if (historyDevice == null) return;
        historyDevice.setState(status);
        if (status == 2) {
            adapter.getData().remove(historyDevice);
            adapter.getData().add(0, historyDevice);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void initData() {
        super.initData();
        // Returns early when the list has not been built yet; otherwise the list is replaced by
        // the converted DAO records.
        if (adapter == null) return;
        List<DeviceInfo> list = deviceInfoDao.getDeviceBeanList();
        List<HistoryDevice> histories = historyViewModel.convertDeviceHistoryRecordByLocal(list);
        adapter.setList(histories);
    }

    @Override
    public void initVariables() {
        super.initVariables();
    }

    @Override
    public void initView() {
        super.initView();

        deviceInfoDao = DeviceInfoDatabase.getDatabase(this).deviceInfoDao();

        deviceViewModel = new ViewModelProvider(this).get(DeviceViewModel.class);
        historyViewModel = new ViewModelProvider(this).get(HistoryViewModel.class);

        binding.titleBar.setTitle(R.string.device_manager);
        binding.titleBar.hideBottomLine();
        initDeviceList();
        //监听历史记录连接状态
        historyViewModel.historyConnectStatusLiveData.observe(this, earphoneHistoryConnectStatus -> {
            // History connect status 1 closes the screen, 3 is ignored, and any other value shows
            // a failure toast.
            if (earphoneHistoryConnectStatus.getConnectStatus() == 1) {
                finish();
            } else if (earphoneHistoryConnectStatus.getConnectStatus() != 3) {
                MainThreadToast.showToastShort(R.string.history_connect_failed);
            }
        });
        //监听记录蓝牙连接状态
        historyViewModel.bluetoothStateLiveData.observe(this, deviceConnectState -> runOnUiThread(() -> {
            // Bluetooth status 1 closes the screen, 3 is ignored, and other statuses refresh the
            // matching row.
            if (deviceConnectState.getStatus() == 1) {
                finish();
            } else if (deviceConnectState.getStatus() != 3) {
                updateHistoryDeviceMsg(deviceConnectState.getDevice(),deviceConnectState.getStatus());
            }
        }));
        //监听设备连接状态
        deviceViewModel.getDeviceConnectionState().observe(this, deviceConnectState -> {
            int state = deviceConnectState.getStatus();
            // Device states map to row states: 0 gives 0 and hides the waiting dialog, 3 gives 1
            // and shows it, 6 gives 2 and hides it. Any other state gives 0 and leaves the dialog
            // as it is.
            int uiStatus = 0;
            if (state == 0) {
                dismissWaitingDialog();
            } else if (state == 3) {
                uiStatus = 1;
                showWaitingDialog();
            } else if (state == 6) {
                uiStatus = 2;
                dismissWaitingDialog();
            }
            updateLxHistoryDeviceMsg(deviceConnectState.getDevice(),uiStatus);
        });
    }

    @Override
    public void onDestroy() {
        // The waiting dialog is dismissed before super.onDestroy so it does not outlive the
        // activity window.
        dismissWaitingDialog();
        super.onDestroy();
        historyViewModel.release();
    }

    private void showGPSDialog(PermissionRequest request, boolean finish) {
    }

    private void showOpenGPSDialog() {
        showGPSDialog(null, true);
    }

    public void reconnectHistory(HistoryDevice device) {
        // With the GPS provider off, only the GPS dialog path runs and no connection is touched.
        if (!PermissionUtil.checkGpsProviderEnable(this)) {
            showOpenGPSDialog();
        } else {
            // Both kinds of existing connection are dropped before a new one is started, so only
            // the chosen device is being connected.
            BluetoothDevice connectedDevice = historyViewModel.getConnectedDevice();
            if (connectedDevice != null) {
                historyViewModel.disconnectDevice(connectedDevice);
            }
            if (!TextUtils.isEmpty(deviceViewModel.getActiveDeviceAddress())) {
                sendRequestAndWaitSuccess(new DisconnectRequest(), null);
            }
            if (BluetoothUtils.isBluetoothEnable()) {
                // The row is marked 1 before navigating, so it shows as in progress straight away.
                device.setState(1);
                adapter.notifyDataSetChanged();
                if (device.getDevice().getType() == 2) {
                    //历史记录连接（捷理） 跳转连接
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent(this, ConnectActivity.class);
                    bundle.putSerializable("connect_dev", device);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else if (device.getDevice().getType() == 6) {
                    //历史记录连接（乐心）跳转连接
                    historyBtDevice = new HistoryBluetoothDevice();
                    // The address comes from the device connected before this call if there was
                    // one, otherwise from the record. A type-1 history entry with that address is
                    // removed only when the address is not empty.
                    String address = "";
                    if (connectedDevice != null) {
                        address = connectedDevice.getAddress();
                    } else if (device.getDevice() != null) {
                        historyBtDevice = new HistoryBluetoothDevice();
                        address = device.getDevice().getDeviceAddress();
                    }
                    if (!TextUtils.isEmpty(address)) {
                        historyBtDevice.setAddress(address);
                        historyBtDevice.setType(1);
                        historyViewModel.removeHistoryBtDevice(historyBtDevice);
                    }
                    CustomDeviceInfo customDevice = new CustomDevice(device.getDevice().getDeviceAddress(),
                            device.getDevice().getPid(),device.getDevice().getUid());
                    // The project key is written as custom pid, a dash, then custom vid before the
                    // connect screen starts.
                    String deviceProject = customDevice.getCustomPid() + "-" + customDevice.getCustomVid();
                    SPUtils.getInstance().putString("KEY_DEVICE_PROJECT", deviceProject);



                    Intent intent = new Intent(this, LxConnectActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("connect_address", device.getDevice().getDeviceAddress());
                    intent.putExtras(bundle);
                    startActivity(intent);
                    // Bonding is requested after the connect screen is launched, through the
                    // repository of this activity's view model.
                    deviceViewModel.getDeviceRepository().bondDevice(customDevice);
                }
                // Once Bluetooth is on, the screen closes for every device type, even types other
                // than 2 and 6, which open nothing.
                finish();
            } else {
                // With Bluetooth off, no row state changes and the user is only asked to enable
                // it.
                BluetoothUtils.enableBluetooth(this);
            }
        }
    }

    @Override
    public ActivityDeviceManagerBinding getViewBinding() {
        return ActivityDeviceManagerBinding.inflate(getLayoutInflater());
    }

    /**
     * Shows a toast for a success or a timeout, then passes the outcome on to the callback, which
     * may be null.
     */
    private void sendRequestAndWaitSuccess(DeviceRequest request, RequestCallback callback) {
        // Wraps the caller's callback so the toasts are always shown first, then the same outcome
        // is forwarded when a callback was given.
        deviceViewModel.sendRequest(request, new RequestCallback() {
            @Override
            public void onComplete(boolean isSuccess) {
                // The success message is shown only when isSuccess is true.
                if (isSuccess) {
                    MainThreadToast.showToastShort(R.string.history_connect_ok);
                }
                if (callback != null){
                    callback.onComplete(isSuccess);
                }
            }

            @Override
            public void onTimeout() {
                MainThreadToast.showToastShort(R.string.request_timeout);
                if (callback != null){
                    callback.onTimeout();
                }
            }
        });
    }
}
