/*
 * A two-button dialog in the custom_dialog style: cancel only dismisses it, while OK dismisses it
 * and then calls the listener passed in.
 */
package com.velratia.earjoy.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;

import com.velratia.earjoy.R;

import unnamed.DialogAddDeviceTipBinding;

/** Says no earbuds are added yet and offers to add them. */
public class AddDeviceTipDialog extends Dialog {
    public interface OnClickListListener {
        void onOk();
    }

    public AddDeviceTipDialog(Context context, OnClickListListener listener) {
        super(context, R.style.custom_dialog);
        DialogAddDeviceTipBinding views = DialogAddDeviceTipBinding.inflate(LayoutInflater.from(context));
        setContentView(views.getRoot());
        views.addDeviceCancel.setOnClickListener(v -> dismiss());
        views.addDeviceOk.setOnClickListener(v -> {
            // Dismissed first, so the dialog is already closing when onOk runs; the listener must
            // not be null.
            dismiss();
            listener.onOk();
        });
    }
}
