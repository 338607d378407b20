/*
 * Picks a GIF and a tip from the mode and the project type, and loads the GIF with Glide. The
 * dialog cannot be cancelled, so it stays up until OK, which closes it and reports the no-more
 * checkbox.
 */
package com.velratia.earjoy.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.velratia.earjoy.R;

import unnamed.DialogPhoneEarModelTipBinding;

/**
 * How a translation mode is used, shown when it opens: mode 1 phone and earbuds (glasses for project
 * type 2), -1 two earbuds. Closing tells whether "don't show again" was ticked.
 */
public class PhoneEarModelShowTipDialog extends Dialog {
    public interface OnDialogClickListener {
        void onCancel(boolean isChecked);
    }

    public PhoneEarModelShowTipDialog(Context context, int projectType, int mode, OnDialogClickListener listener) {
        super(context, R.style.custom_dialog);
        DialogPhoneEarModelTipBinding views = DialogPhoneEarModelTipBinding.inflate(LayoutInflater.from(context));
        setContentView(views.getRoot());
        // mode -1 wins over the project type; otherwise project type 2 picks the glasses set and
        // any other type the phone set. Example: mode 1 with type 2 gives the glasses GIF and the
        // phone-glasses tip, and any mode other than -1 acts like 1.
        int gif = mode == -1 ? R.drawable.ic_trans_two_ear_model : projectType == 2 ? R.drawable.ic_trans_glasses_dialog : R.drawable.ic_trans_phone_model;
        Glide.with(context).asGif().load(gif).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(views.ivModel);
        views.tvTip.setText(mode == -1 ? R.string.trans_tip_two_ear : projectType == 2 ? R.string.trans_tip_phone_glasses : R.string.trans_tip_phone_ear);
        setCancelable(false);
        views.btnOk.setOnClickListener(v -> {
            dismiss();
            listener.onCancel(views.cbNoMore.isChecked());
        });
    }
}
