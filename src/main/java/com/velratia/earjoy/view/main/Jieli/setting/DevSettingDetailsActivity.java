/*
 * Screen for choosing one function for a single key and action of the earbuds. It reads the
 * KeyBean in initVariables and finishes if it is missing, builds one row per entry of the
 * key_functions array in initView, and on a tap sends the chosen function id to the device in use.
 * Only the success callback moves the mark and updates keyBean; a failure leaves the list as it
 * was and shows a toast.
 */
package com.velratia.earjoy.view.main.Jieli.setting;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.velratia.earjoy.R;
import com.velratia.earjoy.bean.setting.KeyBean;
import com.velratia.earjoy.utils.ProductUtil;
import com.velratia.earjoy.view.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.BleException;
import unnamed.DevSettingDetailsBinding;
import unnamed.DeviceConnectionManager;
import unnamed.FunctionAdapter;
import unnamed.FunctionItem;
import unnamed.OperationCallback;
import unnamed.MainThreadToast;

/**
 * Lists the functions the key and action of the given KeyBean ("key_bean") can take; tapping one
 * sets it on the earbuds, and the row is marked once they confirm.
 */
public class DevSettingDetailsActivity extends BaseActivity<DevSettingDetailsBinding> {
    /**
     * Null only when the intent lacked it, in which case the screen is already finishing.
     */
    public KeyBean keyBean;
    public FunctionAdapter adapter;
    public final DeviceConnectionManager bluetoothClient = DeviceConnectionManager.getInstance();

    @Override
    public DevSettingDetailsBinding getViewBinding() {
        return DevSettingDetailsBinding.inflate(getLayoutInflater());
    }

    @Override
    public void initVariables() {
        super.initVariables();
        Intent intent = getIntent();
        keyBean = intent == null ? null : intent.getParcelableExtra("key_bean");
        if (keyBean == null) {
            // finish() does not stop onCreate, so initView still runs and must test keyBean
            // itself.
            finish();
        }
    }

    @Override
    public void initView() {
        super.initView();
        if (keyBean == null) {
            return;
        }
        binding.titleBar.setTitle(keyBean.getKeyName() + " · " + keyBean.getAction());
        binding.titleBar.hideBottomLine();
        List<Object> list = new ArrayList<>();
        // The row count is the array length and each row's funcId is its index, so a keyBean
        // funcId of 2 marks the third row, and one outside 0 to length-1 marks none.
        String[] functions = getResources().getStringArray(R.array.key_functions);
        for (int i = 0; i < functions.length; i++) {
            FunctionItem item = new FunctionItem();
            // Only the last argument changes per row; the others are the same for every row.
            item.setFunction(ProductUtil.getKeySettingsName(this, 0, 0, 0, 3, i));
            item.setFuncId(i);
            item.setSelected(i == keyBean.getFuncId());
            list.add(item);
        }
        adapter = new FunctionAdapter();
        adapter.setOnItemClickListener(itemClickListener);
        adapter.setNewInstance(list);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        binding.recyclerView.setAdapter(adapter);
    }

    public final OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
            FunctionItem item = adapter.getItem(position);
            bluetoothClient.configKeySettings(bluetoothClient.getUsingDevice(), keyBean.getKeyId(), keyBean.getActionId(),
                    item.getFuncId(), new OperationCallback<Boolean>() {
                        @Override
                        public void onSuccess(BluetoothDevice device, Boolean result) {
                            // getSelectPos gives -1 when no row is marked, and then there is
                            // nothing to unmark.
                            int selected = adapter.getSelectPos();
                            if (selected != -1) {
                                adapter.getItem(selected).setSelected(false);
                            }
                            item.setSelected(true);
                            // Keeps keyBean's function id and name in step with what the device
                            // now has.
                            keyBean.setFuncId(item.getFuncId()).setFunction(item.getFunction());
                            // A full refresh redraws both the old and the new marked row.
                            adapter.notifyDataSetChanged();
                            MainThreadToast.showToastShort(R.string.request_succeeded);
                        }

                        @Override
                        public void onError(BluetoothDevice device, BleException error) {
                            MainThreadToast.showToastShort(R.string.request_failed);
                        }
                    });
        }
    };
}
