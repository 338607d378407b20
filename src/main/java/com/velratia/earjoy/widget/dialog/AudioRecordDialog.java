package com.velratia.earjoy.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;

import com.velratia.earjoy.R;

import unnamed.DialogAudioRecordBinding;

/** Shown while the user holds the talk button: a microphone and the text heard so far. */
public class AudioRecordDialog extends Dialog {
    private final DialogAudioRecordBinding views;

    public AudioRecordDialog(Context context) {
        super(context, R.style.custom_dialog);
        views = DialogAudioRecordBinding.inflate(LayoutInflater.from(context));
        setContentView(views.getRoot());
    }

    public void setVoiceText(String text) {
        views.tvVoiceText.setText(text);
    }

    public String getVoiceText() {
        return views.tvVoiceText.getText().toString();
    }
}
