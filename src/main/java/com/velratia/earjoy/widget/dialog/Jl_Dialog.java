/*
 * A DialogFragment that draws a title, a content text or a caller's view, and two text buttons
 * from its fields, hiding each text that is null. A Builder sets the fields, or subclasses set
 * them through OptionBuilder, before the view exists. onCreateView inflates the layout and calls
 * updateDialog() to apply them, and onStart sizes and colours the window. Button taps go to
 * onLeftClick/onRightClick, which subclasses override; by default these pass the click to the set
 * listener without dismissing.
 */
package com.velratia.earjoy.widget.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.velratia.earjoy.R;

import unnamed.DialogJlBinding;

/**
 * A dialog of a title, a content text (or a view of the caller's), and up to two buttons; only what
 * is set shows. width is the share of the screen width.
 */
public class Jl_Dialog extends BaseDialogFragment {
    public interface OnViewClickListener {
        void onClick(View view, DialogFragment dialog);
    }

    /**
     * Fraction of getScreenWidth(): 0.8 on a 1080-pixel width gives an 864-pixel window, with the
     * product truncated to int.
     */
    protected float width = 0.8f;
    protected boolean cancel = true;
    protected String title, content, left, right;
    /**
     * Boxed so that null can mean: use the panel colour for the background, or keep the layout's
     * colour for a button.
     */
    protected Integer backgroundColor, leftColor, rightColor;
    protected View containerView;
    protected OnViewClickListener leftClickListener, rightClickListener;
    protected DialogJlBinding views;

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        views = DialogJlBinding.inflate(inflater, container, false);
        updateDialog();
        return views.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window exists only once the dialog is made, so sizing happens here rather than in
        // onCreateView; the height wraps the content.
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            window.setLayout((int) (getScreenWidth() * width), ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(backgroundColor != null ? backgroundColor : getResources().getColor(R.color.panel_background)));
        }
    }

    /** Shows the current texts, colours and listeners (once the view exists). */
    public void updateDialog() {
        // Applied even without a view, so calling this early still takes the cancel flag.
        setCancelable(cancel);
        if (views == null) {
            return;
        }
        // A caller's view brings its own title and buttons.
        show(views.dialogJlTitle, containerView == null ? title : null, null);
        show(views.dialogJlContent, content, null);
        show(views.dialogJlLeft, left, leftColor);
        show(views.dialogJlRight, right, rightColor);
        // Listeners are set again on each call and always route through the overridable methods,
        // so subclasses take over without touching the buttons.
        views.dialogJlLeft.setOnClickListener(v -> onLeftClick(v));
        views.dialogJlRight.setOnClickListener(v -> onRightClick(v));
        // Emptied first so that repeated calls do not stack the caller's view.
        views.dialogJlContainer.removeAllViews();
        if (containerView != null) {
            // A view still attached to a parent, as after an earlier view creation, is detached
            // first, since addView throws IllegalStateException for a view that already has a
            // parent.
            if (containerView.getParent() != null) {
                ((ViewGroup) containerView.getParent()).removeView(containerView);
            }
            views.dialogJlContainer.addView(containerView);
        }
    }

    /**
     * Default: calls leftClickListener with this dialog, or does nothing when none is set; it
     * never dismisses.
     */
    protected void onLeftClick(View view) {
        if (leftClickListener != null) {
            leftClickListener.onClick(view, this);
        }
    }

    protected void onRightClick(View view) {
        if (rightClickListener != null) {
            rightClickListener.onClick(view, this);
        }
    }

    private static void show(TextView view, String text, Integer color) {
        // Visibility depends on null only: an empty string still shows an empty view.
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
        view.setText(text);
        if (color != null) {
            view.setTextColor(color);
        }
    }

    /** The setters InputTextDialog and UnbindingDeviceDialog share. */
    @SuppressWarnings("unchecked")
    public static class OptionBuilder<B extends OptionBuilder<B, D>, D extends Jl_Dialog> {
        /**
         * B is the concrete builder, so each setter returns that subclass and its own setters can
         * follow in one chain; the unchecked casts hold because each subclass passes itself as B.
         */
        protected final D dialog;

        /**
         * Setters write straight into this dialog, so they only show if made before the view is
         * created or followed by updateDialog().
         */
        protected OptionBuilder(D dialog) {
            this.dialog = dialog;
        }

        public B setWidth(float width) {
            dialog.width = width;
            return (B) this;
        }

        public B setCancelable(boolean cancelable) {
            dialog.cancel = cancelable;
            return (B) this;
        }

        public B setTitle(String title) {
            dialog.title = title;
            return (B) this;
        }

        public B setLeftText(String text) {
            dialog.left = text;
            return (B) this;
        }

        public B setRightText(String text) {
            dialog.right = text;
            return (B) this;
        }

        public B setLeftColor(int color) {
            dialog.leftColor = color;
            return (B) this;
        }

        public B setRightColor(int color) {
            dialog.rightColor = color;
            return (B) this;
        }

        public D create() {
            return dialog;
        }
    }

    public static class Builder {
        /**
         * One dialog per Builder, made at once. build() returns that same instance each time, so
         * later setter calls change a dialog already handed out.
         */
        private final Jl_Dialog dialog = new Jl_Dialog();

        public Builder width(float width) {
            dialog.width = width;
            return this;
        }

        public Builder cancel(boolean cancel) {
            dialog.cancel = cancel;
            return this;
        }

        public Builder title(String title) {
            dialog.title = title;
            return this;
        }

        public Builder content(String content) {
            dialog.content = content;
            return this;
        }

        public Builder backgroundColor(int color) {
            dialog.backgroundColor = color;
            return this;
        }

        public Builder containerView(View view) {
            dialog.containerView = view;
            return this;
        }

        public Builder left(String text) {
            dialog.left = text;
            return this;
        }

        public Builder leftColor(int color) {
            dialog.leftColor = color;
            return this;
        }

        public Builder leftClickListener(OnViewClickListener listener) {
            dialog.leftClickListener = listener;
            return this;
        }

        public Builder right(String text) {
            dialog.right = text;
            return this;
        }

        public Builder rightColor(int color) {
            dialog.rightColor = color;
            return this;
        }

        public Builder rightClickListener(OnViewClickListener listener) {
            dialog.rightClickListener = listener;
            return this;
        }

        public Jl_Dialog build() {
            return dialog;
        }
    }
}
