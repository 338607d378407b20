/*
 * Confirms logging out or off with the caller's title and text. Each button closes the dialog
 * before calling its method, and a Back press closes it without calling either.
 */
package com.velratia.earjoy.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;

import com.velratia.earjoy.R;

import unnamed.DialogLogOutBinding;

/** Asks to confirm logging out or off: a title, a text, cancel and confirm. */
public class LogOutAndLogOffDialog extends Dialog {
    public interface OnDialogClickListener {
        void onAgree();

        void onDisagree();
    }

    public LogOutAndLogOffDialog(Context context, String title, String content, OnDialogClickListener listener) {
        super(context, R.style.custom_dialog);
        DialogLogOutBinding views = DialogLogOutBinding.inflate(LayoutInflater.from(context));
        setContentView(views.getRoot());
        views.dialogTitle.setText(title);
        views.dialogContent.setText(content);
        views.dialogCancel.setOnClickListener(v -> {
            dismiss();
            listener.onDisagree();
        });
        views.dialogConfirm.setOnClickListener(v -> {
            dismiss();
            listener.onAgree();
        });
    }
}
