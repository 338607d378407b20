/*
 * Shows the talk-button state as text in one text view. recording() and tooShort() set their tip
 * and show the dialog if it is hidden. wantToCancel() only swaps the text, and setVoiceText()
 * writes recognised speech into the same view.
 */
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

    /**
     * Returns whatever the text view holds, so after recording() or tooShort() this is the tip
     * text, not speech.
     */
    public String getVoiceText() {
        return views.tvVoiceText.getText().toString();
    }

    /** While held: shown with the listening tip. */
    public void recording() {
        views.tvVoiceText.setText(R.string.str_recorder_dialog_tip);
        if (!isShowing()) {
            show();
        }
    }

    public void wantToCancel() {
        views.tvVoiceText.setText(R.string.str_recorder_want_cancel);
    }

    public void tooShort() {
        views.tvVoiceText.setText(R.string.str_recorder_short);
        if (!isShowing()) {
            show();
        }
    }
}
