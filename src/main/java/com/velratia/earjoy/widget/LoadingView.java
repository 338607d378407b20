/*
 * Shows one of three states over a page, or hides itself entirely. Each show call first hides all
 * three child views, makes this view visible, and then shows the chosen one, so at most one state
 * is visible. The retry button on the no-network state calls the callback, if one has been set.
 */
package com.velratia.earjoy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import unnamed.LoadingViewBinding;

/** Covers a page while it has nothing to show: loading, no data, or no network (with a retry). */
public class LoadingView extends FrameLayout {
    public interface CallBack {
        void onRetry();
    }

    private final LoadingViewBinding views;
    private CallBack callBack;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        views = LoadingViewBinding.inflate(LayoutInflater.from(context), this, true);
        // A tap before setLoadingViewCallBack is called does nothing.
        views.loadingRetry.setOnClickListener(v -> {
            if (callBack != null) {
                callBack.onRetry();
            }
        });
    }

    public void setLoadingViewCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public void showLoadingView() {
        show(views.loadingProgress);
    }

    public void showNoDataView() {
        show(views.loadingNoData);
    }

    public void showNoNetView() {
        show(views.loadingNoNet);
    }

    private void show(View state) {
        hideAllView();
        setVisibility(View.VISIBLE);
        state.setVisibility(View.VISIBLE);
    }

    public void hide() {
        // Only the container is hidden; the last state stays set until the next show call resets
        // it.
        setVisibility(View.GONE);
    }

    public void hideAllView() {
        views.loadingProgress.setVisibility(View.GONE);
        views.loadingNoData.setVisibility(View.GONE);
        views.loadingNoNet.setVisibility(View.GONE);
    }
}
