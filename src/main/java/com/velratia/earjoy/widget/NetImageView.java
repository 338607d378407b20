package com.velratia.earjoy.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;

/** An image view that shows a picture from a URL. */
public class NetImageView extends AppCompatImageView {
    public NetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The picture at url, cut to a circle. */
    public void showRoundImg(String url) {
        Glide.with(this).load(url).circleCrop().into(this);
    }
}
