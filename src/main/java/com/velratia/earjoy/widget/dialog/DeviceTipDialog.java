/*
 * Tip dialog offering retry or going on without binding, each button calling its listener method
 * and then dismissing. The layout and handlers are set up in onCreate.
 */
package com.velratia.earjoy.widget.dialog;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.velratia.earjoy.R;

public class DeviceTipDialog extends BaseDialog {
    private static DeviceTipDialog dialog;
    /**
     * Static, so the listener is shared by all instances: building a new dialog replaces the
     * callback that every earlier instance will invoke.
     */
    private static DialogButtonListener mListener;

    public DeviceTipDialog(FragmentActivity context, DialogButtonListener listener) {
        super(context);
        mListener = listener;
    }


    public interface DialogButtonListener{
        void noBind();
        void retry();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_device_tip);
        findViewById(R.id.bt_retry).setOnClickListener(v -> {
            if (mListener != null) {
                mListener.retry();
            }
            dismiss();
        });

        findViewById(R.id.bt_no_binding).setOnClickListener(v -> {
            if (mListener != null) {
                mListener.noBind();
            }
            dismiss();
        });

    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        // Content set as a View also lets an outside tap cancel the dialog.
        setCanceledOnTouchOutside(true);
    }



    @Override
    public void dismiss() {
        super.dismiss();
    }
}
