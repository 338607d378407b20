/*
 * Inflates its title row and line into itself, wires the back button to finish the hosting
 * activity, and exposes setters for the title and the line.
 */
package com.velratia.earjoy.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.StringRes;

import unnamed.TitleBarBinding;

/** The screens' title bar: a back button that closes the screen, the title, and a bottom line. */
public class TitleBar extends LinearLayout {
    private final TitleBarBinding views;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Vertical, so the inflated title row and bottom line stack on top of each other.
        setOrientation(VERTICAL);
        views = TitleBarBinding.inflate(LayoutInflater.from(context), this, true);
        views.titleBack.setOnClickListener(v -> {
            // Only an Activity context can be finished; with any other context, the back button
            // does nothing.
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        });
    }

    public void setTitle(@StringRes int resId) {
        views.titleText.setText(resId);
    }

    public void setTitle(String title) {
        views.titleText.setText(title);
    }

    public void hideBottomLine() {
        views.titleLine.setVisibility(View.GONE);
    }
}
