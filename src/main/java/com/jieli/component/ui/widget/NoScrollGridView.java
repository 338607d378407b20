/*
 * Grid view whose rows take all the height they need instead of scrolling: onMeasure swaps the
 * height spec for a very large AT_MOST bound, and the public measuring flag is raised on each
 * measure pass and lowered when layout begins.
 */
package com.jieli.component.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

@SuppressWarnings("unused")
public class NoScrollGridView extends GridView {

    public boolean measuring;

    public NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unused")
    public NoScrollGridView(Context context) {
        super(context);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        this.measuring = false;
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        this.measuring = true;
        // Shifting right by 2 keeps the size inside the 30 bits MeasureSpec leaves for size.
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @SuppressWarnings("unused")
    public boolean isMeasure() {
        return measuring;
    }
}
