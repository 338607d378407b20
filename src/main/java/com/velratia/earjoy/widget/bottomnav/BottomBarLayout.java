/*
 * Links its children to a ViewPager in both directions. A tapped child switches the pager to its
 * index without animation, and every page change marks the matching child as selected and tells
 * the listener. Call setViewPager after the children are added. While a listener is set, a
 * selected child must be a BottomBarItem because of the cast in select.
 */
package com.velratia.earjoy.widget.bottomnav;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

/** The bottom tab bar: its BottomBarItem children select the pager's pages, and follow them. */
public class BottomBarLayout extends LinearLayout {
    public interface OnItemSelectedListener {
        void onItemSelected(BottomBarItem item, int previousPosition, int currentPosition);
    }

    private ViewPager viewPager;
    private OnItemSelectedListener listener;
    /**
     * Starts at 0, so selecting page 0 during setViewPager does not call the listener.
     */
    private int current;

    public BottomBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        for (int i = 0; i < getChildCount(); i++) {
            int position = i;
            getChildAt(i).setOnClickListener(v -> viewPager.setCurrentItem(position, false));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        // Marks the pager's current page at once; a listener set after this call does not hear it.
        select(pager.getCurrentItem());
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private void select(int position) {
        int previous = current;
        current = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
        if (listener != null && previous != position) {
            listener.onItemSelected((BottomBarItem) getChildAt(position), previous, position);
        }
    }
}
