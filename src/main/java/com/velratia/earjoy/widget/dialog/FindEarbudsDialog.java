/*
 * Fills the shared two-button dialog with the found device's name as content, plus a connect
 * button and a cancel button. pid and uid are kept public for the caller to read. Both buttons
 * dismiss, and every dismissal reports onDismiss, so a connect tap yields both onConnectClick and
 * onDismiss.
 */
package com.velratia.earjoy.widget.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velratia.earjoy.R;

/** Earbuds found nearby (name; project pid and uid): connect or close. */
public class FindEarbudsDialog extends Jl_Dialog {
    public interface OnDialogEventListener {
        void onDismiss();

        void onConnectClick();
    }

    public final int pid, uid;
    private final OnDialogEventListener listener;

    public FindEarbudsDialog(String name, int pid, int uid, OnDialogEventListener listener) {
        this.content = name;
        this.pid = pid;
        this.uid = uid;
        this.listener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Set before super.onCreateView, which inflates the layout and applies these fields.
        title = getString(R.string.find_earbuds_title);
        left = getString(R.string.cancel);
        right = getString(R.string.find_earbuds_connect);
        rightColor = getResources().getColor(R.color.base_purple);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void onLeftClick(View view) {
        dismiss();
    }

    @Override
    protected void onRightClick(View view) {
        dismiss();
        listener.onConnectClick();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Runs for any dismissal, including the button taps and a cancel by Back.
        super.onDismiss(dialog);
        listener.onDismiss();
    }
}
