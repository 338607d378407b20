/*
 * Reuses the log-out layout to confirm an action on a remembered device: the title is the device
 * name, and the text depends on the device's state. Cancel only closes the dialog; confirm closes
 * it, then calls onConfirm.
 */
package com.velratia.earjoy.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;

import com.velratia.earjoy.R;
import com.velratia.earjoy.bean.device.HistoryDevice;

import unnamed.DialogLogOutBinding;

/** Asks to disconnect a connected remembered device, or to delete the record of another; confirm runs the action. */
public class HistoryDeviceDialog extends Dialog {
    public interface OnConfirmListener {
        void onConfirm();
    }

    public HistoryDeviceDialog(Context context, OnConfirmListener listener, HistoryDevice device) {
        super(context, R.style.custom_dialog);
        DialogLogOutBinding views = DialogLogOutBinding.inflate(LayoutInflater.from(context));
        setContentView(views.getRoot());
        // A state of 2 picks the disconnect tip; any other value picks the delete tip.
        boolean connected = device.getState() == 2;
        views.dialogTitle.setText(device.getDevice().getDeviceName());
        views.dialogContent.setText(connected ? R.string.history_disconnect_tips : R.string.history_delete_tips);
        views.dialogCancel.setOnClickListener(v -> dismiss());
        views.dialogConfirm.setOnClickListener(v -> {
            dismiss();
            listener.onConfirm();
        });
    }
}
