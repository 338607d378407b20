package com.velratia.earjoy.widget.dialog;

import android.app.Dialog;

import androidx.fragment.app.FragmentActivity;

/** Base of the plain dialogs that belong to an activity. */
public class BaseDialog extends Dialog {
    public BaseDialog(FragmentActivity activity) {
        super(activity);
    }
}
