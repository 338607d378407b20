/*
 * Keeps the current EQ and the preset table as Gson JSON in SPUtils. Reading presets builds a
 * seven-entry default table until savePresetEqInfo has stored one. saveEqValue reads the presets
 * to fill in the gains of a value that carries only a mode.
 */
package com.velratia.earjoy.utils;

import com.google.gson.Gson;
import com.jieli.bluetooth.bean.device.eq.EqInfo;
import com.jieli.bluetooth.bean.device.eq.EqPresetInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The last EQ the earbuds reported (or that was set while they were away) and their preset table
 * (index = mode, 6 = custom), kept in SPUtils.
 */
public class EqCacheUtil {
    public static final byte[] EQ_NANDIAO = {6, 5, 3, 1, 0, 0, 0, 0, 0, 0};
    public static final byte[] EQ_DIANZIYUE = {4, 3, 0, -2, -1, 1, 0, 3, 4, 5};
    public static final byte[] EQ_GUDIAN = {4, 3, 2, 1, -1, -1, 0, 2, 3, 4};
    private static final String KEY_CURRENT = "SP_KEY_EQ_CURRENT";
    private static final String KEY_PRESETS = "SP_KEY_EQ_PRESETS";

    public static EqInfo getCurrentCacheEqInfo() {
        // SPUtils gives "" for a missing key, which Gson parses to null, so a blank EqInfo is
        // returned.
        EqInfo info = new Gson().fromJson(SPUtils.getInstance().getString(KEY_CURRENT), EqInfo.class);
        return info == null ? new EqInfo() : info;
    }

    /** Saves the EQ; an empty value (mode only) stands for the mode's preset gains. */
    public static void saveEqValue(EqInfo eqInfo) {
        EqInfo info = eqInfo.copy();
        List<EqInfo> presets = getPresetEqInfo().getEqInfos();
        // For example, mode 1 with no gains is saved with EQ_NANDIAO's ten values; a mode at or
        // beyond the table's size keeps its empty value.
        if ((info.getValue() == null || info.getValue().length == 0) && info.getMode() < presets.size()) {
            info.setValue(presets.get(info.getMode()).getValue());
        }
        SPUtils.getInstance().putString(KEY_CURRENT, new Gson().toJson(info));
    }

    public static EqPresetInfo getPresetEqInfo() {
        EqPresetInfo info = new Gson().fromJson(SPUtils.getInstance().getString(KEY_PRESETS), EqPresetInfo.class);
        if (info != null) {
            return info;
        }
        List<EqInfo> presets = new ArrayList<>();
        // Modes 0, 4, 5 and 6 default to ten zero gains; the named arrays are cloned so the preset
        // entries do not share the constants.
        byte[][] gains = {new byte[10], EQ_NANDIAO, EQ_DIANZIYUE, EQ_GUDIAN, new byte[10], new byte[10], new byte[10]};
        for (int mode = 0; mode < gains.length; mode++) {
            presets.add(new EqInfo(mode, gains[mode].clone()));
        }
        return new EqPresetInfo(presets);
    }

    public static void savePresetEqInfo(EqPresetInfo presetInfo) {
        SPUtils.getInstance().putString(KEY_PRESETS, new Gson().toJson(presetInfo));
    }
}
