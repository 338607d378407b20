// Jieli SDK stand-in (stubs/, the SDK is not served): an equalizer setting, mode 0-8 (6 = custom)
// and one signed gain per band; an empty value asks the earbuds for the mode's own gains.
package com.jieli.bluetooth.bean.device.eq;

import java.util.Arrays;

public class EqInfo {
    private int mode;
    private byte[] value = new byte[10];

    public EqInfo() {
    }

    public EqInfo(int mode, byte[] value) {
        this.mode = mode;
        this.value = value;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public byte[] getValue() {
        return value;
    }

    public void setValue(byte[] value) {
        this.value = value;
    }

    /** Number of bands. */
    public int getCount() {
        return 10;
    }

    public EqInfo copy() {
        return new EqInfo(mode, value == null ? null : value.clone());
    }

    @Override
    public String toString() {
        return "EqInfo{mode=" + mode + ", value=" + Arrays.toString(value) + '}';
    }
}
