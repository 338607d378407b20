/*
 * Drives an equalizer screen with a three-column grid of preset cards and a horizontal row of
 * per-band sliders, both kept in step with the device. initView builds the preset list, merging
 * stored custom settings into presets by name, then observes the device's current EQ setting,
 * sends a command request and creates the sliders seeded from the first preset. Choosing a preset
 * sends a preset request whose mode is the card's list position. Dragging a slider or pressing
 * reset stores a custom setting and sends a custom request with mode 0. The reset button is shown
 * only when the gains match neither a flat curve nor any listed preset.
 */
package com.velratia.earjoy.view.main.lx.equalizer;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.velratia.earjoy.R;
import com.velratia.earjoy.utils.Utils;
import com.velratia.earjoy.view.base.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.ActivityEqualizerBinding;
import unnamed.CommandRequest;
import unnamed.DeviceEqSetting;
import unnamed.DeviceRequest;
import unnamed.EqConstants;
import unnamed.EqPresets;
import unnamed.EqRequestFactory;
import unnamed.EqSeekBarAdapter;
import unnamed.EqSetting;
import unnamed.EqState;
import unnamed.EqualizerViewModel;
import unnamed.RequestCallback;

public class LxEqualizerActivity extends BaseActivity<ActivityEqualizerBinding> {

    public EqualizerViewModel equalizerViewModel;
    /**
     * List shown by presetAdapter; replaced on every customEqSettingsChanged call and searched by
     * the click listener to find the request mode.
     */
    public List<EqSetting> eqPresets;
    public EqPresetAdapter presetAdapter;
    public EqSeekBarAdapter seekBarAdapter;
    /**
     * Stays null when the intent address fails the Bluetooth format check.
     */
    public String targetAddress;


    private void customEqSettingsChanged(List<EqSetting> customEqSettings) {
        // A fresh list on each call, built from EqPresets for the current target address.
        List<EqSetting> eqSettings = new ArrayList<EqSetting>() {{
            addAll(EqPresets.allPresetEqSettings(LxEqualizerActivity.this, getTargetAddress(LxEqualizerActivity.this)));
        }};
        for (EqSetting presetEqSetting : eqSettings) {
            for (EqSetting customEqSetting : customEqSettings) {
                // Only entries without a name resource (nameResId 0) count as custom. One whose
                // name equals a preset's resolved label gives its gains to that preset, so a
                // stored custom entry named exactly like a preset card overrides that card's
                // curve.
                if (customEqSetting.getNameResId() == 0) {
                    String customName = customEqSetting.getName();
                    String presetName = LxEqualizerActivity.this.getResources().getString(presetEqSetting.getNameResId());
                    if (presetName.equals(customName)) {
                        presetEqSetting.setGains(customEqSetting.getGains());
                        presetEqSetting = customEqSetting;
                    }
                }
            }

        }
        // eqPresets must be filled before initRv, because getFirstPresetGains reads its first entry.
        this.eqPresets = eqSettings;
        presetAdapter.setEqSettings(eqSettings);

        // The listener is set again on every rebuild and replaces the previous one.
        presetAdapter.setOnItemClickListener(eqSetting -> {
            byte[] gains = eqSetting.getGains();
            presetAdapter.setCurrentEqSetting(gains);
            binding.btnReset.setVisibility(View.GONE);


            // The mode is the card's position in eqPresets, so the third card sends mode 2; a
            // setting not in the list gives indexOf -1, which becomes byte -1.
            int index = eqPresets.indexOf(eqSetting);

            EqState eqState = new EqState();
            eqState.setFreqs(EqConstants.FREQS);
            eqState.setValue(gains);
            seekBarAdapter.updateSeekBar(eqState);
            byte mode = (byte) index;
            showOrGoneResetBtn(eqState);
            sendRequestAndWaitSuccess(EqRequestFactory.PresetEqRequest(mode, gains), null);
        });
    }

    @SuppressLint("NewApi")
    private void eqSettingChanged(DeviceEqSetting deviceEqSetting) {
        customEqSettingsChanged(equalizerViewModel.getEqSettings());
        if (deviceEqSetting != null) {
            EqState eqState = new EqState();
            eqState.setMode(0);
            eqState.setFreqs(EqConstants.FREQS);
            eqState.setValue(deviceEqSetting.getGains());
            showOrGoneResetBtn(eqState);
            presetAdapter.setEqSettings(this.eqPresets);
            seekBarAdapter.updateSeekBar(eqState);
            presetAdapter.setCurrentEqSetting(deviceEqSetting.getGains());
        }
    }

    private void initRv() {
        seekBarAdapter = new EqSeekBarAdapter(new ArrayList<>(), (index, eqState, fromUser) -> {
            // Callbacks with fromUser false are ignored, so only user changes store a custom
            // setting and send a request.
            if (fromUser) {
                EqSetting eqSetting = new EqSetting(this.getResources().getString(R.string.function_equalizer_preset_custom), eqState.getValue());
                equalizerViewModel.insertEqSetting(eqSetting);
                saveCustomEqInfo(eqState);
            }
        });
        binding.rvEqSeekBars.setAdapter(seekBarAdapter);
        binding.rvEqSeekBars.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        EqState eqState = new EqState();
        eqState.setFreqs(EqConstants.FREQS);
        eqState.setValue(getFirstPresetGains());
        seekBarAdapter.updateSeekBar(eqState);


        binding.btnReset.setOnClickListener(v -> resetEqInfo());


    }

    private void resetEqInfo() {
        EqState customEqState = new EqState();
        customEqState.setFreqs(EqConstants.FREQS);
        // The flat curve is all zeros, with the same length as a fresh EqState's value.
        byte[] flatGains = new byte[customEqState.getValue().length];
        customEqState.setValue(flatGains);
        seekBarAdapter.updateSeekBar(customEqState);
        presetAdapter.setCurrentEqSetting(customEqState.getValue());

        EqSetting customSetting = new EqSetting(this.getResources().getString(R.string.function_equalizer_preset_custom), customEqState.getValue());
        equalizerViewModel.insertEqSetting(customSetting);
        saveCustomEqInfo(customEqState);
    }

    private void saveCustomEqInfo(EqState eqState) {
        showOrGoneResetBtn(eqState);
        // Custom requests always use mode 0, while preset requests use the card's list index.
        sendRequestAndWaitSuccess(EqRequestFactory.CustomEqRequest((byte) 0, eqState.getValue()), null);
    }

    private void setEqRecyclerView() {
        presetAdapter = new EqPresetAdapter(this);

        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        binding.rvEqPresets.setLayoutManager(staggeredGridLayoutManager);
        binding.rvEqPresets.setAdapter(presetAdapter);
        Utils.addUnifyItemDecoration(binding.rvEqPresets, 3);
    }


    @Override
    public void initVariables() {
        super.initVariables();
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        String address = intent.getStringExtra("lx_key_search_device_addr");
        // checkBluetoothAddress rejects null and malformed strings, which leaves targetAddress
        // null.
        if (BluetoothAdapter.checkBluetoothAddress(address)) {
            setTargetDevAddress(address);
        }
    }

    @Override
    public void initView() {
        super.initView();
        equalizerViewModel = new ViewModelProvider(this).get(EqualizerViewModel.class);
        binding.titleBar.setTitle(R.string.home_equalizer);
        binding.titleBar.hideBottomLine();
        binding.knobs.setVisibility(View.GONE);
        setEqRecyclerView();
        // setEqRecyclerView must run before this, because this call uses presetAdapter.
        customEqSettingsChanged(equalizerViewModel.getEqSettings());
        equalizerViewModel.getDeviceEqSetting().observe(this, deviceEqSetting -> {

            eqSettingChanged(deviceEqSetting);

        });
        // Uses the overload without a callback, unlike sendRequestAndWaitSuccess.
        equalizerViewModel.sendRequest(new CommandRequest((byte) 4));
        initRv();

    }

    private byte[] getFirstPresetGains() {
        // Throws IndexOutOfBoundsException if eqPresets is empty.
        EqSetting eqSetting = this.eqPresets.get(0);
        return eqSetting.getGains();
    }

    public static String getTargetAddress(LxEqualizerActivity activity) {
        return activity.targetAddress;
    }

    private void showOrGoneResetBtn(EqState eqState) {
        // A fixed 10-element zero array is the flat reference; Arrays.toString compares contents,
        // so a value of any other length never matches it or, for the same reason, a preset array
        // of a different length.
        byte[] zeroGains = new byte[10];
        byte[] currentGains = eqState.getValue();
        String current = Arrays.toString(currentGains);

        if (current.equals(Arrays.toString(zeroGains)) ||
                current.equals(Arrays.toString(EqPresets.ELECTRONIC_GAINS)) ||
                current.equals(Arrays.toString(EqPresets.TREBLE_GAINS)) ||
                current.equals(Arrays.toString(EqPresets.BASS_GAINS)) ||
                current.equals(Arrays.toString(EqPresets.CLASSICAL_GAINS)) ||
                current.equals(Arrays.toString(EqPresets.VOCAL_GAINS)) ||
                current.equals(Arrays.toString(EqPresets.POP_GAINS)) ||
                current.equals(Arrays.toString(EqPresets.JAZZ_GAINS)) ||
                current.equals(Arrays.toString(EqPresets.ROCK_GAINS))) {
            binding.btnReset.setVisibility(View.GONE);
        } else {
            binding.btnReset.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wraps the caller's callback so a null one is allowed; both current callers pass null, so
     * completion and timeout results are ignored.
     */
    private void sendRequestAndWaitSuccess(DeviceRequest request, RequestCallback callback) {
        equalizerViewModel.sendRequest(request, new RequestCallback() {
            @Override
            public void onComplete(boolean isSuccess) {
                if (callback != null) {
                    callback.onComplete(isSuccess);
                }
            }

            @Override
            public void onTimeout() {
                if (callback != null) {
                    callback.onTimeout();
                }
            }
        });
    }


    @Override
    public ActivityEqualizerBinding getViewBinding() {
        return ActivityEqualizerBinding.inflate(getLayoutInflater());
    }

    private void setTargetDevAddress(String address) {
        this.targetAddress = address;
    }
}
