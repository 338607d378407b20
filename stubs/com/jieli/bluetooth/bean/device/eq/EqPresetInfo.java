// Jieli SDK stand-in (stubs/): the earbuds' equalizer presets, one EqInfo per mode (index = mode).
package com.jieli.bluetooth.bean.device.eq;

import java.util.List;

public class EqPresetInfo {
    private final List<EqInfo> eqInfos;

    public EqPresetInfo(List<EqInfo> eqInfos) {
        this.eqInfos = eqInfos;
    }

    public List<EqInfo> getEqInfos() {
        return eqInfos;
    }
}
