package com.velratia.earjoy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import unnamed.LoadingViewBinding;

/** Covers a page while it has nothing to show: the no-network state offers a retry. */
public class LoadingView extends FrameLayout {
    public interface CallBack {
        void onRetry();
    }

    private final LoadingViewBinding views;
    private CallBack callBack;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        views = LoadingViewBinding.inflate(LayoutInflater.from(context), this, true);
        views.loadingRetry.setOnClickListener(v -> {
            if (callBack != null) {
                callBack.onRetry();
            }
        });
    }

    public void setLoadingViewCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public void showNoNetView() {
        setVisibility(View.VISIBLE);
        views.loadingNoNet.setVisibility(View.VISIBLE);
    }

    public void hideAllView() {
        views.loadingNoNet.setVisibility(View.GONE);
    }
}
