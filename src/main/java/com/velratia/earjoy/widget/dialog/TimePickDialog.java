/*
 * Two number pickers for hour and minute. Confirm closes the dialog and reports both values as
 * read at the tap; cancel closes it and reports onCancel.
 */
package com.velratia.earjoy.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;

import com.velratia.earjoy.R;

import unnamed.DialogTimePickBinding;

/** Picks hours and minutes. */
public class TimePickDialog extends Dialog {
    public interface OnDialogClickListener {
        void onSelect(int hour, int minute);

        void onCancel();
    }

    public TimePickDialog(Context context, OnDialogClickListener listener) {
        super(context, R.style.custom_dialog);
        DialogTimePickBinding views = DialogTimePickBinding.inflate(LayoutInflater.from(context));
        setContentView(views.getRoot());
        // Hours span 0 to 23 and minutes 0 to 59, so a reported pair is always a valid 24-hour
        // time.
        views.timePickHour.setMinValue(0);
        views.timePickHour.setMaxValue(23);
        views.timePickMinute.setMinValue(0);
        views.timePickMinute.setMaxValue(59);
        views.timePickCancel.setOnClickListener(v -> {
            dismiss();
            listener.onCancel();
        });
        views.timePickConfirm.setOnClickListener(v -> {
            dismiss();
            listener.onSelect(views.timePickHour.getValue(), views.timePickMinute.getValue());
        });
    }
}
