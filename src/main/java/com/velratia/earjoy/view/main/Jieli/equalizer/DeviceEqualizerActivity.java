/*
 * Shows and edits the equalizer of the connected earbud device, using a three-column grid of
 * preset modes and a horizontal row of band seek bars. initData registers the RCSP event listener,
 * asks the device for its EQ info, builds the preset grid, attaches its click listener and then
 * builds the band row; this order matters because each step uses the adapter or field set by the
 * one before it. Picking a preset or moving a band goes through saveCustomEqInfo, which sends the
 * setting to the device when one is connected or caches it through EqCacheUtil otherwise. The
 * selection shown in both views always comes from EqCacheUtil.getCurrentCacheEqInfo.
 */
package com.velratia.earjoy.view.main.Jieli.equalizer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.jieli.bluetooth.bean.device.eq.EqInfo;
import com.velratia.earjoy.R;
import com.velratia.earjoy.utils.EqCacheUtil;
import com.velratia.earjoy.utils.Utils;
import com.velratia.earjoy.view.base.BaseActivity;
import com.velratia.earjoy.widget.dialog.WaitingDialog;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityEqualizerBinding;
import unnamed.BleException;
import unnamed.DeviceConnectionManager;
import unnamed.EqBandAdapter;
import unnamed.EqListAdapter;
import unnamed.EqViewModel;
import unnamed.OperationCallback;
import unnamed.RcspEventCallback;
import unnamed.ReconnectManager;
import unnamed.MainThreadToast;

/*******************************************************************
 * FileName: DeviceEqualizerActivity
 * Description: 设备均衡器
 ********************************************************************/
public class DeviceEqualizerActivity extends BaseActivity<ActivityEqualizerBinding> {
    /**
     * Address from the launching intent; it stays null when the extra is missing or malformed, and
     * it is passed to the view model and list adapter as given.
     */
    public String deviceAddress;
    public WaitingDialog waitingDialog;
    public EqBandAdapter seekBarAdapter;
    public EqListAdapter adapter;
    public EqViewModel viewModel;
    /**
     * The EQ setting currently shown, shared by the preset grid, the band row and the save path.
     */
    public EqInfo eqInfo;

    /**
     * Process-wide connection manager; the activity only adds and removes its listener and never
     * owns the connection.
     */
    public final DeviceConnectionManager rcspManager = DeviceConnectionManager.getInstance();
    public final RcspEventCallback eventCallback = new RcspEventCallback() {
        @Override
        public void onConnection(BluetoothDevice device, int status) {

            // Connection changes during an automatic reconnect are ignored, and only status 1
            // triggers a refresh.
            if (ReconnectManager.getInstance().isReconnecting()) return;
            if (status == 1) {
                handleDeviceConnected();
            }
        }

        @Override
        public void onSwitchConnectedDevice(BluetoothDevice device) {
            // 在此切换了设备
            handleDeviceConnected();
        }

        @Override
        public void onHighAndBassChange(BluetoothDevice device, int high, int bass) {
            super.onHighAndBassChange(device, high, bass);
            Log.d("DeviceEqualizerActivity", "onHighAndBassChange---> 低音：" + bass + "" + high);
        }
    };

    /**
     * 设备连接处理
     */
    private void handleDeviceConnected() {
        rcspManager.getEqInfo(rcspManager.getUsingDevice(), null);
        // requestEqInfo refreshes the grid and selection from the device's answer.
        requestEqInfo();
    }

    @Override
    public ActivityEqualizerBinding getViewBinding() {
        return ActivityEqualizerBinding.inflate(getLayoutInflater());
    }

    @Override
    public void initVariables() {
        super.initVariables();
        Intent intent = getIntent();
        // Without an intent there is no device address to work with, so the screen closes at once.
        if (null == intent) {
            finish();
            return;
        }
        String address = intent.getStringExtra("key_search_device_addr");
        // checkBluetoothAddress returns false for null or badly formed strings, leaving
        // deviceAddress null.
        if (BluetoothAdapter.checkBluetoothAddress(address)) {
            setTargetDevAddress(address);
        }
    }


    @Override
    public void initView() {
        super.initView();
        viewModel = new ViewModelProvider(this).get(EqViewModel.class);
        binding.titleBar.setTitle(getString(R.string.home_equalizer));
        binding.titleBar.hideBottomLine();
    }

    @Override
    public void initData() {
        super.initData();
        // Registered here and removed in onDestroy, so events only arrive while the screen exists.
        rcspManager.addBTRcspEventCallback(eventCallback);
        // The success callback uses adapter, which initEqList creates right after this request is
        // sent.
        requestEqInfo();
        initEqList();
        setListener();
        initRv();
    }

    private void interceptCustomEq(boolean isBluetoothDevice) {
    }

    private void showWaitingDialog() {
        if (waitingDialog == null) {
            waitingDialog = new WaitingDialog(this);
            waitingDialog.setCancelable(false);
        }
        if (!waitingDialog.isShowing()) {
            waitingDialog.show();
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

    private void requestEqInfo() {
        if (rcspManager.isDeviceConnected()) {
            rcspManager.getEqInfo(rcspManager.getUsingDevice(), new OperationCallback<Boolean>() {
                @Override
                public void onSuccess(BluetoothDevice device, Boolean message) {
                    // Rebuilds the grid for the address of the device that answered, not the
                    // address from the intent.
                    adapter.setList(viewModel.getEqListData(DeviceEqualizerActivity.this, device.getAddress()));
                    Log.d("aaaaaaaaaaaaaaaaaa", "viewModel.getEqListData(DeviceEqualizerActivity.this,device.getAddress()) =" + viewModel.getEqListData(DeviceEqualizerActivity.this, device.getAddress()));
                    setAdapterSelect();
                }

                @Override
                public void onError(BluetoothDevice device, BleException error) {
                }
            });
        }
    }

    private void initEqList() {
        // The first list uses the intent address, which may be null.
        List<EqInfo> list = viewModel.getEqListData(this, deviceAddress);

        Log.d("aaaaaaaaaaaaaaaaaaaa", "list =" + list.size());
        adapter = new EqListAdapter(this, deviceAddress, list);

        // Presets are laid out three per row; the item decoration below uses the same span count
        // of 3.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        binding.rvEqMode.setLayoutManager(layoutManager);
        binding.rvEqMode.setAdapter(adapter);
        Utils.addUnifyItemDecoration(binding.rvEqMode, 3);
        setAdapterSelect();
    }

    private void setAdapterSelect() {
        // Selection follows the cached current EQ, not the data passed to the device callback.
        eqInfo = EqCacheUtil.getCurrentCacheEqInfo();
        Log.d("aaaaaaaaaaaaaaaaaaaaaaaaaa", "" + eqInfo.getMode());
        adapter.select(eqInfo.getMode());
        // During initEqList the band adapter does not exist yet, so only the grid is updated;
        // initRv later applies the same eqInfo to the bands.
        if (seekBarAdapter != null) {
            updateEqInfo(eqInfo);
        }
    }

    private void initRv() {
        // Band changes act only when forceUpdate is true; the changed band set then becomes the
        // current EQ, is saved or sent, and its mode is highlighted in the grid.
        seekBarAdapter = new EqBandAdapter(this, new ArrayList<>(), (position, eqBand, forceUpdate) -> {
            if (forceUpdate) {
                eqInfo = eqBand;
                saveCustomEqInfo(eqBand);
                adapter.select(eqBand.getMode());
            }
        });
        binding.rvEqBands.setAdapter(seekBarAdapter);
        binding.rvEqBands.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        seekBarAdapter.updateSeekBar(eqInfo);
        // The custom panel starts hidden and is hidden again on every preset click.
        binding.customPanel.setVisibility(View.GONE);
        updateEqInfo(eqInfo);
    }

    private void updateEqInfo(EqInfo eqInfo) {
        // A null setting leaves the band row and the field unchanged.
        if (eqInfo == null) return;
        this.eqInfo = eqInfo;
        // Storing the argument in the field first keeps the band row and later saves in agreement
        // with what was last shown.
        seekBarAdapter.select(this.eqInfo.getMode());
        seekBarAdapter.updateSeekBar(this.eqInfo);
    }


    private void setListener() {
        adapter.setOnItemClickListener((adapter, view, position) -> {
            // Works on a copy so changing its value before sending leaves the grid's own item
            // untouched.
            EqInfo item = this.adapter.getItem(position).copy();
            this.adapter.select(item.getMode());
            binding.customPanel.setVisibility(View.GONE);
            setEqInfo(item);
        });
    }


    private void setEqInfo(EqInfo eqInfo) {
        if (rcspManager.isDeviceConnected()) {
            if (eqInfo.getMode() == 0) {
                eqInfo.setValue(new byte[]{});
            }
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
            if (eqInfo.getMode() == 6) {
                eqInfo.setValue(new byte[]{});
            }
            if (eqInfo.getMode() == 7) {
                eqInfo.setValue(new byte[]{});
            }
            if (eqInfo.getMode() == 8) {
                eqInfo.setValue(new byte[]{});
            }
            Log.d("aaaaaaaaaaaaaaaaaaaaaaaaaa", "setEqInfo mEqInfo =" + eqInfo.getMode());
        }
        // While no device is connected, saveCustomEqInfo caches the choice.
        saveCustomEqInfo(eqInfo);
        // The band row then shows the chosen preset whether or not it was sent.
        updateEqInfo(eqInfo);
    }

    private void saveCustomEqInfo(EqInfo eqInfo) {
        if (rcspManager.isDeviceConnected()) {
            Log.d("aaaaaaaaaaaaaaaaaaaaaaaaaa", "saveCustomEqInfo eqInfo =" + eqInfo);
            // The outcome only produces a toast; eqInfo and the views were already updated before
            // the device answers.
            rcspManager.configEqInfo(rcspManager.getUsingDevice(), eqInfo, new OperationCallback<Boolean>() {
                @Override
                public void onSuccess(BluetoothDevice device, Boolean message) {
                    MainThreadToast.showToastShort("mode :" + eqInfo.getMode() + getString(R.string.save_success));
                }

                @Override
                public void onError(BluetoothDevice device, BleException error) {
                    MainThreadToast.showToastShort(getString(R.string.save_error));
                }
            });
        } else {
            // The cached value is what setAdapterSelect later reads as the current EQ.
            EqCacheUtil.saveEqValue(eqInfo);
        }
    }

    private void setTargetDevAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops the shared manager from calling back into a
        // finished activity.
        rcspManager.removeBTRcspEventCallback(eventCallback);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
