/*
 * Shows the function currently assigned to each of eight earbud gestures (single, double and
 * triple click and long press, left and right) and opens the details screen to change one of them.
 * The view model's key settings map links a key type 1–8 to a function index into functionNames.
 * That map drives both the value labels and the extras sent when a gesture is tapped. TWS
 * connection state and which side is main decide which side's gesture controls are enabled.
 */
package com.velratia.earjoy.view.main.lx.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.velratia.earjoy.R;
import com.velratia.earjoy.database.device.DeviceInfoDatabase;
import com.velratia.earjoy.view.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import unnamed.DeviceViewModel;
import unnamed.LxKeySettingBinding;
import unnamed.ViewUtils;

public class LxKeySettingActivity extends BaseActivity<LxKeySettingBinding> {


    public DeviceViewModel viewModel;

    // maps each key view id to the key type reported by the device
    public final Map<Integer, Integer> keyTypeByViewId = new HashMap<Integer, Integer>() {{
        // The same numbers 1–8 pick the value label in getTextViewFromKeyType, so both mappings
        // must change together.
        put(R.id.cl_once_click_left, 1);
        put(R.id.cl_once_click_right, 2);
        put(R.id.cl_double_click_left, 3);
        put(R.id.cl_double_click_right, 4);
        put(R.id.cl_three_click_left, 5);
        put(R.id.cl_three_click_right, 6);
        put(R.id.cl_long_press_left, 7);
        put(R.id.cl_long_press_right, 8);
    }};

    public String[] functionNames;



    @Override
    public void initVariables() {
        super.initVariables();
        if(getIntent()==null){
            finish();
        }
    }

    @Override
    public void initView() {
        super.initView();
        viewModel= new ViewModelProvider(this).get(DeviceViewModel.class);

        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_home_headset);
        DeviceInfoDatabase database = DeviceInfoDatabase.getDatabase(this);
        // The stored image is looked up by the active device's address; a null or empty result
        // falls back to the bundled headset bitmap.
        String imgStr = database.deviceInfoDao().getDeviceImg(viewModel.getActiveDeviceAddress());
        if (TextUtils.isEmpty(imgStr)) {
            binding.img.setImageBitmap(bitmap);
        } else {
            binding.img.showHomeImg(imgStr);
        }
        // Each array index must equal the function code the device reports. Map values index into
        // this array directly, and the details screen sends a row position back as the code, so
        // the order cannot be changed on its own.
        functionNames = new String[10];
        functionNames[0] = getString(R.string.function_key_function_none);
        functionNames[1] = getString(R.string.function_key_function_recall);
        functionNames[2] = getString(R.string.function_key_function_voice_assistant);
        functionNames[3] = getString(R.string.function_key_function_previous);
        functionNames[4] = getString(R.string.function_key_function_next);
        functionNames[5] = getString(R.string.function_key_function_volume_up);
        functionNames[6] = getString(R.string.function_key_function_volume_down);
        functionNames[7] = getString(R.string.function_key_function_play_pause);
        functionNames[8] = getString(R.string.function_key_function_game_mode);
        functionNames[9] = getString(R.string.function_key_function_anc_mode);
        binding.titleBar.setTitle(getString(R.string.home_set));
        binding.titleBar.hideBottomLine();
        setClickEvents();



    }

    private void setClickEvents() {
        this.binding.clOnceClickLeft.setOnClickListener(view->{
            clickKeyFunction(view);
        });
        this.binding.clOnceClickRight.setOnClickListener(view->{
            clickKeyFunction(view);
        });
        this.binding.clDoubleClickLeft.setOnClickListener(view->{
            clickKeyFunction(view);
        });
        this.binding.clDoubleClickRight.setOnClickListener(view->{
            clickKeyFunction(view);
        });
        this.binding.clThreeClickLeft.setOnClickListener(view->{
            clickKeyFunction(view);
        });
        this.binding.clThreeClickRight.setOnClickListener(view->{
            clickKeyFunction(view);
        });
        this.binding.clLongPressLeft.setOnClickListener(view->{
            clickKeyFunction(view);
        });
        this.binding.clLongPressRight.setOnClickListener(view->{
            clickKeyFunction(view);
        });

    }

    private void clickKeyFunction(View view) {
        // keySettings is null until the view model holds a value; until then, or for an unmapped
        // view, a tap does nothing.
        Integer keyType = keyTypeByViewId.get(view.getId());
        Map<Integer, Integer> keySettings = viewModel.getDeviceKeySettings().getValue();
        
        if (keyType != null && keySettings != null) {
            Integer keyFunc = keySettings.get(keyType);

            if (keyFunc != null) {
                // Example: tapping cl_double_click_left gives key type 3. If the map holds 3→7,
                // the details screen opens with the play/pause name preselected, LX_SETTING 7 and
                // LX_KEY_TYPE 3.
                Intent intent = new Intent(this, LxDevSettingDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putStringArray("LX_SETTING_STRING", functionNames);
                String settingName = functionNames[keyFunc.intValue()];

                bundle.putInt("LX_SETTING", keyFunc.intValue());
                bundle.putString("LX_SETTING_NAME", settingName);
                bundle.putInt("LX_KEY_TYPE", keyType);
                intent.putExtras(bundle);
                
                startActivity(intent);
            }
        }
    }

    /**
     * Returns null for key types outside 1–8, and keySettingsChanged skips those entries.
     */
    private TextView getTextViewFromKeyType(int keyType) {
        switch(keyType){   
            case 1:{return  this.binding.tvOnceClickLeftValue;}
            case 2:{return this.binding.tvOnceClickRightValue;}
            case 3:{return this.binding.tvDoubleClickLeftValue;}
            case 4:{return this.binding.tvDoubleClickRightValue;}
            case 5:{return this.binding.tvThreeClickLeftValue;}
            case 6:{return this.binding.tvThreeClickRightValue;}
            case 7:{return this.binding.tvLongPressLeftValue;}
            case 8:{return this.binding.tvLongPressRightValue;}
            default:return null;  
        }
        
       
    }

    @Override
    public void initData() {
        super.initData();
        // Every change to the settings map rewrites the labels, so a successful change on the
        // details screen shows up here once the view model publishes it.
        viewModel.getDeviceKeySettings().observe(this, deviceKeySettings -> {
            keySettingsChanged(deviceKeySettings);
        });
        viewModel.getDeviceTwsConnected().observe(this, isTwsConnected -> {
            // Each observer reads the other LiveData's current value, so whichever input changes,
            // both are combined into one state.
            this.updateDeviceKeyStatus(isTwsConnected, this.viewModel.getDeviceLeftIsMainSide().getValue());
        });
        viewModel.getDeviceLeftIsMainSide().observe(this, leftIsMain -> {
            this.updateDeviceKeyStatus(this.viewModel.getDeviceTwsConnected().getValue(), leftIsMain);
        });

    }

    /**
     * A null TWS state disables both sides. TWS connected, or an unknown main side, enables both.
     * Otherwise only the main side is enabled; for example, (false, true) enables left and
     * disables right.
     */
    private void updateDeviceKeyStatus(Boolean isTwsConnected, Boolean isLeftMain) {
        Boolean isRight = false,isLeft = false;
        
        if (isTwsConnected != null) {
            if (isTwsConnected || isLeftMain == null) {
                isLeft = true;
                isRight = true;
            } else {
                // isLeftMain is unboxed only here, where the branch above has already ruled out
                // null.
                isRight = !isLeftMain;
                isLeft = isLeftMain;
            }
        }
        
        ViewGroup[] leftKeys = {
            this.binding.clOnceClickLeft,
            this.binding.clDoubleClickLeft,
            this.binding.clThreeClickLeft,
            this.binding.clLongPressLeft
        };
        
        ViewGroup[] rightKeys = {
            this.binding.clOnceClickRight,
            this.binding.clDoubleClickRight,
            this.binding.clThreeClickRight,
            this.binding.clLongPressRight
        };

        // Four gesture rows per side, in matching order in the two arrays.
        for (int i = 0; i < 4; i++) {
            ViewUtils.enableControls(isLeft, leftKeys[i]);
            ViewUtils.enableControls(isRight, rightKeys[i]);
        }
    }

    private void keySettingsChanged(Map<Integer, Integer> keySettings) {
        
        
        if (keySettings != null) {
            
            // Each entry's value is used directly as an index into functionNames to get the label
            // text.
            keySettings.entrySet().forEach(entry -> {
                
                TextView tv = getTextViewFromKeyType(entry.getKey());
                
                if (tv != null) {
                    int keyFuncIndex = entry.getValue();
                    String keyFunc = functionNames[keyFuncIndex];
                    tv.setText(keyFunc);
                }
            });
        }
    }
    @Override
    public LxKeySettingBinding getViewBinding() {
        return LxKeySettingBinding.inflate(getLayoutInflater());
    }
    @Override
    public void onResume() {
        super.onResume();
        
    }

}
