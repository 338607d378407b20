/*
 * Shows a connected earbud's key mappings in two lists, one for single-click entries and one for
 * double-click entries, and opens a detail screen when an entry is tapped. Each resume asks the
 * view model to refresh the ADV info. The observed result goes through updateDeviceSettings, which
 * turns the raw key settings into grouped KeyBean rows with header rows; updateKeySettingsList
 * then splits them by action text into the two adapters. The view model can also signal the screen
 * to close through isShouldFinish.
 */
package com.velratia.earjoy.view.main.Jieli.setting;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jieli.bluetooth.bean.history.HistoryBluetoothDevice;
import com.jieli.bluetooth.bean.response.ADVInfoResponse;
import com.velratia.earjoy.R;
import com.velratia.earjoy.bean.device.HistoryDevice;
import com.velratia.earjoy.bean.setting.KeyBean;
import com.velratia.earjoy.database.device.DeviceInfoDatabase;
import com.velratia.earjoy.utils.ProductUtil;
import com.velratia.earjoy.view.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.chad.library.adapter.base.BaseQuickAdapter;
import unnamed.DeviceConnectionManager;
import unnamed.KeySettingBinding;
import unnamed.KeyListAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import unnamed.ScreenUtil;
import unnamed.AdvInfoViewModel;

public class KeySettingActivity extends BaseActivity<KeySettingBinding> {

    /**
     * Read from the launching intent's extras; it stays null when that extra is absent.
     */
    public HistoryDevice historyDevice;
    public AdvInfoViewModel deviceViewModel;
    public final DeviceConnectionManager bluetoothClient = DeviceConnectionManager.getInstance();
    public KeyListAdapter singleListAdapter;
    public KeyListAdapter doubleListAdapter;
    /**
     * Rebuilt as new lists on every update and then handed to the matching adapter.
     */
    public List singleKeyList;
    public List doubleKeyList;

    @Override
    public KeySettingBinding getViewBinding() {
        return KeySettingBinding.inflate(getLayoutInflater());
    }

    @Override
    public void initVariables() {
        super.initVariables();
        Intent intent = getIntent();
        // With no intent the activity closes at once and initVariables stops before reading any
        // extras.
        if (intent == null) {
            finish();
            return;
        }
        historyDevice = (HistoryDevice) intent.getSerializableExtra("key_earphone_history_record");
    }

    @Override
    public void initView() {
        super.initView();
        // The adapters and observers are created here, so this has to run before the first ADV
        // update reaches updateDeviceSettings.
        deviceViewModel = new ViewModelProvider(this).get(AdvInfoViewModel.class);
        // The stored image for the connected device's address is used when present; an empty or
        // null result falls back to the default headset icon.
        String img = DeviceInfoDatabase.getDatabase(this).deviceInfoDao().getDeviceImg(deviceViewModel.getConnectedDevice().getAddress());
        if (TextUtils.isEmpty(img)) {
            binding.deviceImageView.setBackgroundResource(R.mipmap.ic_home_headset);
        } else {
            binding.deviceImageView.showHomeImg(img);
        }
        deviceViewModel.advInfo.observe(this, this::updateDeviceSettings);
        deviceViewModel.isShouldFinish.observe(this, isShouldFinish -> {
            if (isShouldFinish) finish();
        });

        binding.titleBar.setTitle(getString(R.string.home_set));
        binding.titleBar.hideBottomLine();

        initKeySettingSingleList();
        initKeySettingDoubleList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on each resume lets changes made on the detail screen show here when the user
        // returns, through the advInfo observer.
        deviceViewModel.updateDeviceADVInfo();
    }

    @Override
    public void initData() {
        super.initData();

    }

    public final OnItemClickListener singleListClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            KeyBean keyBean = singleListAdapter.getItem(position);
            // Header rows and missing items are ignored, so only real key entries open the detail
            // screen, with the bean passed as a Parcelable under "key_bean".
            if (keyBean != null && !keyBean.isHeader()) {
                Intent intent = new Intent(KeySettingActivity.this, DevSettingDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("key_bean", keyBean);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    };

    private void initKeySettingSingleList() {
        singleListAdapter = new KeyListAdapter();
        singleListAdapter.setOnItemClickListener(singleListClickListener);
        binding.singleKeyListView.setLayoutManager(new LinearLayoutManager(this));
        binding.singleKeyListView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Adds a 3 dp gap below every row; header rows are spaced the same way.
                outRect.bottom = ScreenUtil.dp2px(KeySettingActivity.this, 3);
            }
        });
        binding.singleKeyListView.setAdapter(singleListAdapter);
    }

    public final OnItemClickListener doubleListClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            // Mirrors the single-list listener but reads from the double-click adapter, so
            // positions refer to that list only.
            KeyBean keyBean = doubleListAdapter.getItem(position);
            if (keyBean != null && !keyBean.isHeader()) {
                Intent intent = new Intent(KeySettingActivity.this, DevSettingDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("key_bean", keyBean);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    };

    private void initKeySettingDoubleList() {
        doubleListAdapter = new KeyListAdapter();
        doubleListAdapter.setOnItemClickListener(doubleListClickListener);
        binding.doubleKeyListView.setLayoutManager(new LinearLayoutManager(this));
        binding.doubleKeyListView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.bottom = ScreenUtil.dp2px(KeySettingActivity.this, 3);
            }
        });
        binding.doubleKeyListView.setAdapter(doubleListAdapter);
    }

    private void updateDeviceSettings(@Nullable ADVInfoResponse advInfo) {
        if (advInfo != null) {
            HistoryBluetoothDevice device = bluetoothClient.getAddrManager().findHistoryBluetoothDevice(deviceViewModel.getConnectedDevice());
            // When the device has no history record, the version becomes -1, which takes the non-3
            // grouping path in getKeyListFromADVInfo.
            updateKeySettingsList(getKeyListFromADVInfo(advInfo, device == null ? -1 : device.getAdvVersion()));
        } else {
            // A null info clears the screen the same way an empty list does, hiding both lists.
            updateKeySettingsList(null);
        }
    }

    private List<KeyBean> getKeyListFromADVInfo(ADVInfoResponse response, int advVersion) {
        if (response == null) return null;
        List<ADVInfoResponse.KeySettings> keySettingsList = response.getKeySettingsList();

        if (keySettingsList == null) return null;
        List<KeyBean> keyList = new ArrayList<>();
        Map<Integer, ArrayList<KeyBean>> keyListMap = new HashMap<>();
        for (ADVInfoResponse.KeySettings settings : keySettingsList) {
            // Entries with key number 0 are skipped before any name lookup.
            if (settings.getKeyNum() == 0) continue;
            String keyName = ProductUtil.getKeySettingsName(this, response.getVid(), response.getUid(), response.getPid(), 1, settings.getKeyNum());
            String key;
            int resId;
            int groupKey;
            // ADV version 3 groups the settings by earbud key, other versions by action
            if (advVersion == 3) {
                groupKey = settings.getKeyNum();
                key = ProductUtil.getKeySettingsName(this, response.getVid(), response.getUid(), response.getPid(), 2, settings.getAction());
                // The icon follows the key number, as the label below does: 1 is left, anything
                // else is right. The same holds in the other branch.
                resId = settings.getKeyNum() == 1 ? R.mipmap.ic_earbuds_click_left : R.mipmap.ic_earbuds_click_right;
                // In this branch the name looked up before the branch is replaced by the left or
                // right label.
                keyName = settings.getKeyNum() == 1 ? getString(R.string.text_left) : getString(R.string.text_right);
            } else {
                groupKey = settings.getAction();
                key = ProductUtil.getKeySettingsName(this, response.getVid(), response.getUid(), response.getPid(), 1, settings.getKeyNum());
                resId = settings.getKeyNum() == 1 ? R.mipmap.ic_earbuds_click_left : R.mipmap.ic_earbuds_click_right;
            }
            // Entries that share a group key are collected in one list. For example, with version
            // 3 the settings (key 1, action 1) and (key 1, action 2) both land under group 1,
            // while (key 2, action 1) starts group 2.
            ArrayList<KeyBean> beans = keyListMap.get(groupKey);
            if (beans == null) {
                beans = new ArrayList<>();
            }
            KeyBean keyBean = new KeyBean();
            // This action text is later compared with fixed strings in updateKeySettingsList, so
            // the click-type routing depends on the exact text ProductUtil returns for type 2.
            String action = ProductUtil.getKeySettingsName(this, response.getVid(), response.getUid(), response.getPid(), 2, settings.getAction());
            keyBean.setResId(resId);
            keyBean.setAction(action).setActionId(settings.getAction())
                    .setKey(key).setKeyName(keyName).setKeyId(settings.getKeyNum())
                    .setFuncId(settings.getFunction())
                    .setFunction(ProductUtil.getKeySettingsName(this, response.getVid(), response.getUid(), response.getPid(), 3, settings.getFunction()))
                    .setShowIcon(true);
            beans.add(keyBean);
            keyListMap.put(groupKey, beans);
        }

        // HashMap iteration order is unspecified, so the order of the groups in the result is not
        // fixed by the group keys.
        for (ArrayList<KeyBean> beanList : keyListMap.values()) {
            KeyBean header = new KeyBean();
            header.setHeader(true);
            // The header label comes from the first bean in the group: the key name for version 3,
            // otherwise the action name. The header then precedes the group's beans in the flat
            // list.
            if (!beanList.isEmpty()) {
                KeyBean keyBean = beanList.get(0);
                String group = advVersion == 3 ? ProductUtil.getKeySettingsName(this, response.getVid(), response.getUid(), response.getPid(), 1, keyBean.getKeyId())
                        : ProductUtil.getKeySettingsName(this, response.getVid(), response.getUid(), response.getPid(), 2, keyBean.getActionId());
                header.setAction(group);
                keyList.add(header);
                keyList.addAll(beanList);
            }
        }
        return keyList;
    }

    private void updateKeySettingsList(@Nullable List<KeyBean> devKeyList) {
        singleKeyList = new ArrayList();
        doubleKeyList = new ArrayList();
        // A null input is treated as empty, so the empty branch also covers a missing response or
        // one with no key settings list.
        List<KeyBean> keySettingsList = devKeyList == null ? new ArrayList<KeyBean>() : devKeyList;
        if (keySettingsList.size() == 0) {
            // Only the views are hidden here; the adapters keep whatever list they were last
            // given.
            binding.singleKeyListView.setVisibility(View.GONE);
            binding.doubleKeyListView.setVisibility(View.GONE);
        } else {
            binding.singleKeyListView.setVisibility(View.VISIBLE);
            binding.doubleKeyListView.setVisibility(View.VISIBLE);
            for (KeyBean settings : keySettingsList) {
                // Header rows carry an action but no key, so this check drops them, and only real
                // entries reach the two lists.
                if (TextUtils.isEmpty(settings.getAction()) || TextUtils.isEmpty(settings.getKey())) continue;
                // An entry goes to the single-click list when its action text matches one of two
                // fixed strings. Entries matching neither pair appear in neither list.
                if (settings.getAction().equals("Single click") || settings.getAction().equals("\u5355\u51fb\u8bbe\u5907")) {
                    singleKeyList.add(settings);
                } else if (settings.getAction().equals("Double click") || settings.getAction().equals("\u53cc\u51fb\u8bbe\u5907")) {
                    doubleKeyList.add(settings);
                }
            }
            // setList replaces each adapter's contents with the freshly built list.
            singleListAdapter.setList(singleKeyList);
            doubleListAdapter.setList(doubleKeyList);
        }
    }
}
