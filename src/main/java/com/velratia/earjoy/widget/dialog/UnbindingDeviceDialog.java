/*
 * Uses the shared two-button dialog, set up through its Builder; neither button closes it. Cancel
 * hands the dialog to onDismiss so the listener can close it, and confirm calls onOk without the
 * dialog. With no listener set, both taps do nothing.
 */
package com.velratia.earjoy.widget.dialog;

import android.view.View;

/** Asks to confirm unbinding the device: title, cancel (left) and confirm (right). */
public class UnbindingDeviceDialog extends Jl_Dialog {
    public interface OnClickListener {
        void onOk();

        void onDismiss(UnbindingDeviceDialog dialog);
    }

    private OnClickListener listener;

    @Override
    protected void onLeftClick(View view) {
        if (listener != null) {
            listener.onDismiss(this);
        }
    }

    @Override
    protected void onRightClick(View view) {
        if (listener != null) {
            listener.onOk();
        }
    }

    public static class Builder extends OptionBuilder<Builder, UnbindingDeviceDialog> {
        public Builder() {
            super(new UnbindingDeviceDialog());
        }

        public Builder setOnClickListener(OnClickListener listener) {
            dialog.listener = listener;
            return this;
        }
    }
}
