/*
 * Subclasses supply the binding and override only the hooks they need, all of which are empty by
 * default. Network subscriptions added through addNetDisposable live until onDestroy, where they
 * are disposed.
 */
package com.velratia.earjoy.view.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.viewbinding.ViewBinding;

import com.velratia.earjoy.utils.LanguageUtil;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base of every screen: inflates the binding, then runs initVariables, initView and initData.
 */
public abstract class BaseActivity<T extends ViewBinding> extends AppCompatActivity {
    public T binding;
    private final CompositeDisposable netDisposables = new CompositeDisposable();

    public abstract T getViewBinding();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and before the binding is inflated, so any locale it sets is
        // in place before views are built.
        LanguageUtil.setLanguage(this);
        super.onCreate(savedInstanceState);
        binding = getViewBinding();
        setContentView(binding.getRoot());
        initVariables();
        initView(savedInstanceState);
        initData();
    }

    public void initVariables() {
    }

    /**
     * Forwards to initView(), so a subclass may override either; overriding this one without
     * calling super skips the no-argument version.
     */
    public void initView(Bundle savedInstanceState) {
        initView();
    }

    public void initView() {
    }

    public void initData() {
    }

    /** Moves the content below the status bar. */
    public void setViewMarginTop() {
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        View root = binding.getRoot();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) root.getLayoutParams();
        // The top margin becomes the system status bar height, or 0 when that dimension is not
        // found; the cast expects margin layout params on the root.
        params.topMargin = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
        root.setLayoutParams(params);
    }

    public void addNetDisposable(Disposable disposable) {
        netDisposables.add(disposable);
    }

    public String getPageName() {
        return getClass().getSimpleName();
    }

    public Lifecycle getViewLifecycle() {
        return getLifecycle();
    }

    @Override
    public void onDestroy() {
        // clear disposes every subscription added so far.
        netDisposables.clear();
        super.onDestroy();
    }
}
