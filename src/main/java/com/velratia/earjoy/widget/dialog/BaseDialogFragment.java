/*
 * Base for dialog fragments that keeps a shown flag in step with the fragment lifecycle and offers
 * screen-size helpers. The flag goes true when show() is called and again on each resume. It goes
 * false on dismiss, on the dialog's dismiss callback and when the view is destroyed, so isShow()
 * reflects the latest of these events. Show and dismiss both commit with state loss allowed, so
 * they can run after the host has saved its state.
 */
package com.velratia.earjoy.widget.dialog;

import android.content.DialogInterface;
import android.util.DisplayMetrics;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public abstract class BaseDialogFragment extends DialogFragment {
    protected static String TAG = "BaseDialogFragment";

    private boolean isShow = false;

    /**
     * Returns null while no context is attached, before attach or after detach, which the size
     * getters turn into 0.
     */
    private DisplayMetrics getDisplayMetrics() {
        if (getContext() == null) {
            return null;
        }

        if (getContext().getResources() == null) {
            return null;
        }

        return getContext().getResources().getDisplayMetrics();
    }

    @Override
    public void dismiss() {
        setShow(false);
        // Allowing state loss means a dismiss that comes after the host saved its state does not
        // throw.
        super.dismissAllowingStateLoss();
    }

    public int getScreenHeight() {
        DisplayMetrics displayMetrics = getDisplayMetrics();

        int screenHeight;
        if (displayMetrics == null) {
            screenHeight = 0;
        } else {
            screenHeight = displayMetrics.heightPixels;
        }

        return screenHeight;
    }

    public int getScreenWidth() {
        DisplayMetrics displayMetrics = getDisplayMetrics();

        int screenWidth;
        if (displayMetrics == null) {
            screenWidth = 0;
        } else {
            screenWidth = displayMetrics.widthPixels;
        }

        return screenWidth;
    }

    @Override
    public void onDestroyView() {
        setShow(false);
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        setShow(false);
        super.onDismiss(dialog);
    }

    @Override
    public void onResume() {
        setShow(true);
        super.onResume();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        setShow(true);

        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    private void setShow(boolean show) {
        isShow = show;
    }

    public boolean isShow() {
        return isShow;
    }

}
