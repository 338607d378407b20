/*
 * Holds the first-start consent question. It cannot be cancelled by Back or an outside touch, so
 * it ends only through agree or disagree, each of which closes the dialog and then calls its
 * method.
 */
package com.velratia.earjoy.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;

import com.velratia.earjoy.R;

import unnamed.DialogPrivacyPolicyBinding;

/** The consent asked on first start: the privacy text, agree and disagree. */
public class PrivacyPolicyDialog extends Dialog {
    public interface OnDialogClickListener {
        void onAgree();

        void onDisagree();
    }

    public PrivacyPolicyDialog(Activity activity, OnDialogClickListener listener) {
        super(activity, R.style.custom_dialog);
        DialogPrivacyPolicyBinding views = DialogPrivacyPolicyBinding.inflate(LayoutInflater.from(activity));
        setContentView(views.getRoot());
        setCancelable(false);
        views.privacyAgree.setOnClickListener(v -> {
            dismiss();
            listener.onAgree();
        });
        views.privacyDisagree.setOnClickListener(v -> {
            dismiss();
            listener.onDisagree();
        });
    }
}
