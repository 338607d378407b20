package com.velratia.earjoy.widget.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** The web view of the statement pages. */
public class X5WebView extends WebView {
    /**
     * Layout inflation calls this two-argument constructor, so it is the one a layout file needs.
     */
    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
