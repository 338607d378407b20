/*
 * Maps a noise-control mode number to its label and icon. Both static helpers test 1 and 2 and
 * send every other value, unknown ones included, to the off resources. Instances only hold the
 * mode, name and icon set on them.
 */
package com.velratia.earjoy.bean;

import android.content.Context;

import com.velratia.earjoy.R;

/** A noise-control mode as the home page shows it: 0 off, 1 noise cancelling, 2 transparency. */
public class VoiceModeItem {
    private int mode;
    private String name;
    private int resource;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setResource(int resource) {
        this.resource = resource;
    }

    public static String getVoiceModeName(Context context, int mode) {
        // Example: mode 2 gives anc_trans, and mode 5 falls through to anc_off.
        return context.getString(mode == 1 ? R.string.anc_on : mode == 2 ? R.string.anc_trans : R.string.anc_off);
    }

    /** The mode's icon, checked or not. */
    public static int getVoiceModeResource(int mode, boolean checked) {
        if (mode == 1) {
            return checked ? R.drawable.ic_anc_on_checked : R.drawable.ic_anc_on_unchecked;
        }
        if (mode == 2) {
            return checked ? R.drawable.ic_anc_trans_checked : R.drawable.ic_anc_trans_unchecked;
        }
        return checked ? R.drawable.ic_anc_off_checked : R.drawable.ic_anc_off_unchecked;
    }
}
