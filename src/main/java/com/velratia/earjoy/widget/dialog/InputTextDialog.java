/*
 * Adds a text input to the shared two-button dialog, which is configured through its Builder. The
 * input is filled with the given text when the view is made, and each edit is reported to the
 * listener. Both buttons pass the dialog itself back, so the listener decides whether to dismiss
 * it; neither button closes it on its own.
 */
package com.velratia.earjoy.widget.dialog;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;


/** Asks for a text: title, an input holding the given text, cancel (left) and confirm (right). */
public class InputTextDialog extends Jl_Dialog {
    public interface OnInputTextListener {
        /** Confirm: the text entered and the text given at the start. */
        void onInputFinish(InputTextDialog dialog, String text, String oldText);

        void onInputText(InputTextDialog dialog, String text);

        void onDismiss(InputTextDialog dialog);
    }

    private String inputText;
    private OnInputTextListener listener;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the parent has inflated the layout and applied the title and buttons, so
        // views is set here.
        views.dialogJlInput.setVisibility(View.VISIBLE);
        updateEditText();
        // Attached after the first fill, so the initial text does not trigger onInputText.
        views.dialogJlInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    listener.onInputText(InputTextDialog.this, s.toString());
                }
            }
        });
    }

    /** Puts the given text back into the input. */
    public void updateEditText() {
        // Before the view exists this does nothing, and onViewCreated fills the input later. Once
        // the view exists, setting the text fires the watcher, and the cursor moves to the end.
        if (views != null) {
            views.dialogJlInput.setText(inputText);
            views.dialogJlInput.setSelection(views.dialogJlInput.length());
        }
    }

    @Override
    protected void onLeftClick(View view) {
        if (listener != null) {
            listener.onDismiss(this);
        }
    }

    @Override
    protected void onRightClick(View view) {
        if (listener != null) {
            // oldText is the text from setInputText, so the listener can tell whether it changed.
            listener.onInputFinish(this, views.dialogJlInput.getText().toString(), inputText);
        }
    }

    public static class Builder extends OptionBuilder<Builder, InputTextDialog> {
        public Builder() {
            super(new InputTextDialog());
        }

        public Builder setInputText(String text) {
            dialog.inputText = text;
            return this;
        }

        public Builder setOnInputTextListener(OnInputTextListener listener) {
            dialog.listener = listener;
            return this;
        }
    }
}
