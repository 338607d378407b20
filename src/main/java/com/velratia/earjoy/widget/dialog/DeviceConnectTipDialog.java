/*
 * Modal tip dialog with a single agree button that reports the press through a callback. Content
 * is inflated and wired in the constructor, while the window is centred and widened to full width
 * in onCreate. With back cancel and outside-touch cancel both turned off, the agree button is the
 * dialog's own way to close.
 */
package com.velratia.earjoy.widget.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.velratia.earjoy.R;

public class DeviceConnectTipDialog extends Dialog {
    private Context mContext;


    public DeviceConnectTipDialog(Context context, OnDialogClickListener listener) {
        super(context, R.style.custom_dialog);
        mContext = context;
        initView(context, listener);
    }


    private void adjustWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;   //设置dialog横向充满屏幕
        setCancelable(false);
    }

    @SuppressLint("StringFormatInvalid")
    private void initView(Context context, OnDialogClickListener listener) {
        setContentView(R.layout.device_connect_tip);
        setCanceledOnTouchOutside(false);

        Button btnAgree = findViewById(R.id.btn_agree);

        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first and the listener is told afterwards; with a null
                // listener the press only closes it.
                dismiss();
                if (listener != null) {
                    listener.onAgree();
                }
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adjustWindow();
    }


    public interface OnDialogClickListener {
        void onAgree();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int action = event.getAction();
        // A back key-up seen here returns false without reaching Dialog's own handling; every
        // other key goes to Dialog.
        if (action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
