/*
 * Shows an ad picture. The constructor wires the close button, and loadProduct() loads the
 * picture, sets its tap action and shows the dialog.
 */
package com.velratia.earjoy.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;

import com.bumptech.glide.Glide;
import com.velratia.earjoy.R;
import com.velratia.earjoy.bean.adconfig.AdConfigInfoBean;

import unnamed.DialogInterstitialAdBinding;

/** A page's interstitial ad: its picture opens its link; the close button dismisses it. */
public class InterstitialAdFullDialog extends Dialog {
    private final DialogInterstitialAdBinding views;

    public InterstitialAdFullDialog(Context context) {
        super(context, R.style.custom_dialog);
        views = DialogInterstitialAdBinding.inflate(LayoutInflater.from(context));
        setContentView(views.getRoot());
        // Close only dismisses; the link is not opened.
        views.adClose.setOnClickListener(v -> dismiss());
    }

    public void loadProduct(AdConfigInfoBean bean) {
        Glide.with(getContext()).load(bean.getImageUrl()).into(views.adImage);
        // A tap opens the link only when it is not empty and closes the dialog either way; each
        // loadProduct() call replaces this handler.
        views.adImage.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(bean.getLinkUrl())) {
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(bean.getLinkUrl())));
            }
            dismiss();
        });
        show();
    }
}
