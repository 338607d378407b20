package com.velratia.earjoy.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.velratia.earjoy.R;

/** A spinner shown while the app waits for the device or the network. */
public class WaitingDialog extends Dialog {
    /**
     * The ProgressBar is the whole content. The custom_dialog style sets how the window around it
     * looks.
     */
    public WaitingDialog(Context context) {
        super(context, R.style.custom_dialog);
        setContentView(new ProgressBar(context));
    }
}
