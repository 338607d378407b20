package com.velratia.earjoy.widget.bottomnav;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** One tab of the bottom bar: its label, drawn in the selected colour while its page shows. */
public class BottomBarItem extends AppCompatTextView {
    public BottomBarItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
