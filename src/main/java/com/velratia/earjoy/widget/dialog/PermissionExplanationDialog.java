/*
 * Explains the microphone need before the request and passes the answer on: each button closes the
 * dialog, then calls onOk or onRefuse. Closing with Back calls neither, so the listener hears
 * nothing in that case.
 */
package com.velratia.earjoy.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;

import com.velratia.earjoy.R;

import unnamed.DialogPermissionExplanationBinding;

/** Tells why the microphone is needed before it is asked for: allow or refuse. */
public class PermissionExplanationDialog extends Dialog {
    public interface OnClickListListener {
        void onOk();

        void onRefuse();
    }

    public PermissionExplanationDialog(Context context, OnClickListListener listener) {
        super(context, R.style.custom_dialog);
        DialogPermissionExplanationBinding views = DialogPermissionExplanationBinding.inflate(LayoutInflater.from(context));
        setContentView(views.getRoot());
        views.btnAllow.setOnClickListener(v -> {
            dismiss();
            listener.onOk();
        });
        views.btnRefuse.setOnClickListener(v -> {
            dismiss();
            listener.onRefuse();
        });
    }
}
