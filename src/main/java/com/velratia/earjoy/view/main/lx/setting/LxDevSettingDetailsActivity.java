/*
 * Shows a selectable list of function names handed over by the launching screen and, when a row is
 * tapped, asks the device view model to assign that function to the key type also handed over.
 * Intent extras are read in initVariables, and the list is built from them in initView. A tap
 * sends the row position as the function code. The selection mark moves to the tapped row only
 * after the device reports success, and success, failure and timeout each show a toast.
 */
package com.velratia.earjoy.view.main.lx.setting;

import android.content.Intent;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.velratia.earjoy.R;
import com.velratia.earjoy.view.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import com.chad.library.adapter.base.BaseQuickAdapter;
import unnamed.DeviceViewModel;
import unnamed.FunctionAdapter;
import unnamed.FunctionItem;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import unnamed.KeySettingCallback;
import unnamed.LxDevSettingDetailsBinding;
import unnamed.ViewUtils;

public class LxDevSettingDetailsActivity extends BaseActivity<LxDevSettingDetailsBinding> {

    public String[] functions;
    public Integer keyType;
    public int  settingValue;
    public String selectedFunction;
    public FunctionAdapter adapter;

    public DeviceViewModel viewModel;



    @Override
    public void initVariables() {
        super.initVariables();
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
                // These keys must match the ones the caller writes into its bundle; settingValue
                // and keyType fall back to -1 when the extra is absent.
                functions = intent.getStringArrayExtra("LX_SETTING_STRING");
                settingValue = intent.getIntExtra("LX_SETTING",  -1);
                keyType = intent.getIntExtra("LX_KEY_TYPE", -1);
                selectedFunction = intent.getStringExtra("LX_SETTING_NAME");


    }

    @Override
    public void initView() {
        super.initView();
        // The provider is given this activity as owner, so the view model is scoped to this
        // screen's lifecycle.
        viewModel= new ViewModelProvider(this).get(DeviceViewModel.class);
        binding.titleBar.hideBottomLine();
        initFuncList();
        setListener();
    }

    private void setListener() {

    }

    private void initFuncList() {
        List<Object> list = new ArrayList<>();

        for (int i = 0; i < functions.length; i++) {
            FunctionItem item = new FunctionItem();
            item.setFunction(functions[i]);
            // Initial selection is found by comparing text, so the row whose name equals the
            // passed name starts checked.
            if (selectedFunction.equals(functions[i])) {
                item.setSelected(true);
            }
            // The id is the array index, which is also the code the device uses for that function.
            item.setFuncId(i);
            list.add(item);
        }
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter and its click listener are created once; a repeated call only swaps in the
        // new list.
        if (adapter == null) {
            adapter = new FunctionAdapter();
            adapter.setOnItemClickListener(itemClickListener);
        }
        adapter.setNewInstance(list);
        binding.recyclerView.setAdapter(adapter);
    }

    public final OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
           if(adapter!=null){
               // The row position equals the index into functions, so it is sent as the function
               // code; for example, tapping the fourth row with key type 3 sends (3, 3).
               updateKeyFunction((byte) keyType.intValue(),position);

           }
        }
    };

    @Override
    public LxDevSettingDetailsBinding getViewBinding() {
        return LxDevSettingDetailsBinding.inflate(getLayoutInflater());
    }


    private void updateKeyFunction(byte keyType, int keyFunction) {
                // The list is left untouched until the callback reports success, so the checkmark
                // only reflects a setting the device accepted.
                viewModel.setKeySetting(keyType, (byte) keyFunction, new KeySettingCallback() {
            @Override
            public void onComplete(boolean success) {
                if (success){
                   if(adapter!=null){
                       // getSelectPos returns -1 when no row is checked; otherwise the old row is
                       // unchecked first so only one stays selected.
                       if (adapter.getSelectPos() != -1) {
                           FunctionItem item = adapter.getItem(adapter.getSelectPos());
                           if (item != null) {
                               item.setSelected(false);
                           }
                       }
                       if (keyFunction != -1) {
                           FunctionItem item = adapter.getItem(keyFunction);
                           if (item != null) {
                               item.setSelected(true);

                           }
                       }
                       // A full redraw is used because up to two rows changed state.
                       adapter.notifyDataSetChanged();
                   }
                    ViewUtils.showToast(LxDevSettingDetailsActivity.this,R.string.request_succeeded);
                }else {
                    ViewUtils.showToast(LxDevSettingDetailsActivity.this,R.string.request_failed);
                }
            }

            @Override
            public void onTimeout() {
                // A timeout leaves the current selection as it was.
                ViewUtils.showToast(LxDevSettingDetailsActivity.this,R.string.request_timeout);
            }
        });

    }

    @Override
    public void initData() {
        super.initData();

    }
}
