/*
 * Subclasses supply the binding and loadData; initView and the visibility hooks are empty by
 * default. Within one view lifetime the order is provideViewBinding, initView, loadData, then the
 * hooks in onResume. Network subscriptions are tied to the view, not the fragment, and are
 * disposed in onDestroyView.
 */
package com.velratia.earjoy.view.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewbinding.ViewBinding;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base of every page: the binding is made in onCreateView, initView then loadData run once the view
 * exists, and the visibility hooks run when the page is resumed (the pager resumes only the shown
 * page).
 */
public abstract class BaseFragment<T extends ViewBinding> extends Fragment {
    public T binding;
    /**
     * True until the first onResume and never reset, so a fragment whose view is rebuilt from the
     * back stack counts as already seen.
     */
    private boolean firstVisible = true;
    private final CompositeDisposable netDisposables = new CompositeDisposable();

    public abstract T provideViewBinding(ViewGroup container);

    public abstract void loadData();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // container is the @Nullable parent given to onCreateView, passed through unchanged.
        binding = provideViewBinding(container);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        loadData();
    }

    public void initView() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is read before it is cleared, so the first resume calls onFragmentFirstVisible
        // and then onFragmentResume(true); later resumes call onFragmentResume(false) and
        // onFragmentResume().
        boolean first = firstVisible;
        if (first) {
            firstVisible = false;
            onFragmentFirstVisible();
        }
        onFragmentResume(first);
        onFragmentResume();
    }

    public void onFragmentFirstVisible() {
    }

    public void onFragmentResume(boolean isFirstVisible) {
    }

    public void onFragmentResume() {
    }

    /** Puts a new instance of className into the container, replacing what it held. */
    public void replaceFragmentReload(@IdRes int containerId, String className, Bundle args) {
        FragmentManager manager = getChildFragmentManager();
        Fragment fragment = manager.getFragmentFactory().instantiate(requireContext().getClassLoader(), className);
        fragment.setArguments(args);
        // commitAllowingStateLoss does not throw after state has been saved, but the replacement
        // may then be lost on restore.
        manager.beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
    }

    public String getPageName() {
        return getClass().getSimpleName();
    }

    public void addNetDisposable(Disposable disposable) {
        netDisposables.add(disposable);
    }

    public Lifecycle getViewLifecycle() {
        // getViewLifecycleOwner throws IllegalStateException while there is no view, so call this
        // only between onCreateView and onDestroyView.
        return getViewLifecycleOwner().getLifecycle();
    }

    @Override
    public void onDestroyView() {
        netDisposables.clear();
        super.onDestroyView();
    }
}
