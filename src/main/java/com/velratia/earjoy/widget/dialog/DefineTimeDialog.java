/*
 * Builds one button per fixed length at construction and wires the custom entry. A fixed choice
 * closes the dialog and reports its minutes. The custom entry keeps the dialog open, so the
 * listener can pick a length and show it with updateSelectedTimeUIByDefine().
 */
package com.velratia.earjoy.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;

import com.velratia.earjoy.R;

import unnamed.DialogDefineTimeBinding;

/** The sleep timer's choices: a few fixed lengths or a custom one picked by the listener. */
public class DefineTimeDialog extends Dialog {
    public interface OnDialogClickListener {
        void onSelectTime(int minutes);

        void onCustomTime();
    }

    private static final int[] MINUTES = {15, 30, 60, 90};
    private final DialogDefineTimeBinding views;

    public DefineTimeDialog(Context context, OnDialogClickListener listener) {
        super(context, R.style.custom_dialog);
        views = DialogDefineTimeBinding.inflate(LayoutInflater.from(context));
        setContentView(views.getRoot());
        // Four buttons, for 15, 30, 60 and 90 minutes, each capturing its own value in its lambda.
        for (int minutes : MINUTES) {
            Button option = new Button(context);
            option.setText(context.getString(R.string.sleep_timer_minutes, minutes));
            option.setOnClickListener(v -> {
                dismiss();
                listener.onSelectTime(minutes);
            });
            views.defineTimeOptions.addView(option);
        }
        // Does not dismiss: the dialog stays up while the listener gets a custom length.
        views.defineTimeCustom.setOnClickListener(v -> listener.onCustomTime());
    }

    /** Shows the custom length chosen as the selected choice. */
    public void updateSelectedTimeUIByDefine(int minutes) {
        views.defineTimeCustom.setText(getContext().getString(R.string.sleep_timer_minutes, minutes));
        views.defineTimeCustom.setTextColor(getContext().getResources().getColor(R.color.base_purple));
    }
}
