package com.velratia.earjoy.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;

/** An image loaded from a URL (device pictures, covers). */
public class NetImageView extends AppCompatImageView {
    public NetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The device picture on the home and device pages. */
    public void showHomeImg(String url) {
        showImg(url);
    }

    public void showImg(String url) {
        // Glide.with(this) ties the load to this view's lifecycle, and a new load replaces any
        // pending one on this view.
        Glide.with(this).load(url).into(this);
    }

    public void showRoundImg(String url) {
        Glide.with(this).load(url).transform(new CircleCrop()).into(this);
    }
}
