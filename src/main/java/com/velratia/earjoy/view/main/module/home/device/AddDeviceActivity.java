/*
 * Lists nearby earbuds from two scanners and opens the right connect screen for the one tapped. JL
 * devices come from BluetoothHelper's BLE discovery callbacks, filtered by their raw advertising
 * data, and are wrapped with manufacturer 1. LX devices come from ScanViewModel.foundDevice and
 * are wrapped with manufacturer 2. Both scans start in onResume. addResult keeps one row per
 * Bluetooth address, and connect branches on the manufacturer value.
 */
package com.velratia.earjoy.view.main.module.home.device;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.velratia.earjoy.R;
import com.velratia.earjoy.utils.HealthUtil;
import com.velratia.earjoy.utils.SPUtils;
import com.velratia.earjoy.utils.bluetooth.BluetoothEventListener;
import com.velratia.earjoy.utils.bluetooth.BluetoothHelper;
import com.velratia.earjoy.view.base.BaseActivity;
import com.velratia.earjoy.view.main.Jieli.connect.JlConnectActivity;
import com.velratia.earjoy.view.main.lx.connect.LxConnectActivity;

import unnamed.AbDevice;
import unnamed.ActivityAddDeviceBinding;
import unnamed.BleFilterUtil;
import unnamed.BleScanInfo;
import unnamed.BleScanOption;
import unnamed.BluetoothUtils;
import unnamed.FindScanResult;
import unnamed.ScanViewModel;

/**
 * Scans for earbuds of both families (JL through the Bluetooth helper, LX through the scan view
 * model) and lists them; a tap hands the chosen one to its connect screen.
 */
public class AddDeviceActivity extends BaseActivity<ActivityAddDeviceBinding> {
    public ScanViewModel scanViewModel;
    /**
     * Rows start empty and grow only through addResult. A row's name comes from the LX device for
     * manufacturer 2 and from HealthUtil for any other value.
     */
    public final BaseQuickAdapter<FindScanResult, BaseViewHolder> adapter =
            new BaseQuickAdapter<FindScanResult, BaseViewHolder>(R.layout.item_function) {
                @Override
                protected void convert(@NonNull BaseViewHolder holder, FindScanResult result) {
                    holder.setText(R.id.function_name, result.getManufacturers() == 2
                            ? result.getAbDevice().getName() : HealthUtil.getDeviceName(result.getDevice()));
                }
            };

    public final BluetoothEventListener bluetoothListener = new BluetoothEventListener() {
        @Override
        public void onBtDiscovery(BluetoothDevice device, BleScanInfo bleScanInfo) {
            // An advertisement that fails the filter gives null and is dropped, as is a message of
            // any device type other than 2 or 3.
            BleScanInfo message = BleFilterUtil.isFilterBleDevice(BleScanOption.createDefaultOption().setBleScanStrategy(1), bleScanInfo.getRawData());
            if (message != null && (message.getDeviceType() == 2 || message.getDeviceType() == 3)) {
                // No LX device is attached to this row; manufacturer 1 sends it down the JL branch
                // in connect.
                addResult(new FindScanResult(device, message, null, 1));
            }
        }
    };

    @Override
    public ActivityAddDeviceBinding getViewBinding() {
        return ActivityAddDeviceBinding.inflate(getLayoutInflater());
    }

    @Override
    public void initView() {
        super.initView();
        binding.titleBar.setTitle(R.string.add_device);
        binding.titleBar.hideBottomLine();
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        binding.recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((baseQuickAdapter, view, position) -> connect(adapter.getItem(position)));
        scanViewModel = new ViewModelProvider(this).get(ScanViewModel.class);
        // The BluetoothDevice is built from the LX device's address, so addResult can compare both
        // kinds of row by address.
        scanViewModel.foundDevice.observe(this, device ->
                addResult(new FindScanResult(BluetoothUtils.getRemoteDevice(device.getAddress()), null, device, 2)));
    }

    @Override
    public void onResume() {
        super.onResume();
        BluetoothHelper.getInstance().addBluetoothEventListener(bluetoothListener);
        // The BLE scan is given 10000 ms, and each resume starts it again.
        BluetoothHelper.getInstance().getBluetoothOp().startBLEScan(10000L);
        scanViewModel.startScan();
    }

    @Override
    public void onPause() {
        // Removes the listener added in onResume, so JL discoveries stop reaching this page while
        // it is paused.
        BluetoothHelper.getInstance().removeBluetoothEventListener(bluetoothListener);
        BluetoothHelper.getInstance().getBluetoothOp().stopBLEScan();
        super.onPause();
    }

    /** Each device once, by address. */
    private void addResult(FindScanResult result) {
        // A linear search by address: a device already listed by either scanner is not added
        // again, for example on a second advertisement from the same address.
        for (FindScanResult shown : adapter.getData()) {
            if (shown.getDevice().getAddress().equals(result.getDevice().getAddress())) {
                return;
            }
        }
        adapter.addData(result);
    }

    /** JL: the connect screen with the scan message; LX: the project key, then the connect screen bonds it. */
    private void connect(FindScanResult result) {
        if (result.getManufacturers() == 1) {
            Bundle bundle = new Bundle();
            // The JL connect screen receives the device, the scan message and its EDR address
            // under these keys.
            bundle.putParcelable("connect_dev", result.getDevice());
            bundle.putSerializable("connect_ble_msg", result.getBleScanMessage());
            bundle.putString("connect_ble_address", result.getBleScanMessage().getEdrAddr());
            startActivity(new Intent(this, JlConnectActivity.class).putExtras(bundle));
        } else {
            AbDevice device = result.getAbDevice();
            // Stored as customPid-customVid; for example, 12 and 34 give "12-34".
            SPUtils.getInstance().putString("KEY_DEVICE_PROJECT", device.getCustomPid() + "-" + device.getCustomVid());
            // Handed to the view model before the LX connect screen opens with the device's
            // address.
            scanViewModel.select(device);
            startActivity(new Intent(this, LxConnectActivity.class).putExtra("connect_address", device.getAddress()));
        }
        // The list closes in both branches after the connect screen is started.
        finish();
    }
}
