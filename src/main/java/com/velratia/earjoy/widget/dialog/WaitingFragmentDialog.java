/*
 * Loading dialog fragment that inflates a waiting layout, gives its window a themed background and
 * can be made non-cancelable. A shown flag guards show() against adding the same instance twice.
 * The flag is set when show() commits and cleared only when the dialog is dismissed, so until then
 * further show() calls do nothing.
 */
package com.velratia.earjoy.widget.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.velratia.earjoy.R;

import androidx.core.content.res.ResourcesCompat;

public class WaitingFragmentDialog extends DialogFragment {
    private boolean isShow;
    /**
     * Applied when first created; a fragment the manager recreates (no-argument constructor)
     * keeps the cancelable setting DialogFragment saved with its state.
     */
    private final boolean isCancelable;

    /**
     *
     * @param isCancelable 是否可被点击返回
     */
    public WaitingFragmentDialog(boolean isCancelable) {
        this.isCancelable = isCancelable;
    }

    /**
     * Defaults to non-cancelable.
     */
    public WaitingFragmentDialog() {
        this(false);
    }

    /**
     * Creates a non-cancelable dialog with an empty argument bundle;
     * the parameters are not used.
     */
    public static WaitingFragmentDialog newInstance(String num, String title) {
        WaitingFragmentDialog f = new WaitingFragmentDialog();

        Bundle args = new Bundle();
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_waiting, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Dialog dialog = getDialog();
        // The background is resolved against the activity theme, so the activity must be attached;
        // requireActivity throws otherwise.
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.bg_waiting_dialog, requireActivity().getTheme());
        dialog.getWindow().setBackgroundDrawable(drawable);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applied in onCreate so it takes effect before the dialog is built; on recreation the
        // restored setting stays.
        if (savedInstanceState == null) {
            setCancelable(isCancelable);
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Clearing the flag here lets show() work again for this instance.
        isShow = false;
        super.onDismiss(dialog);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void show(@NonNull FragmentManager manager, String tag) {
        if (isShow) {
            return;
        }

        isShow = true;

        // Appending the instance hash code stores instances that share a tag under different
        // names, e.g. tag "waiting" with hash 1234 becomes "waiting1234".
        String fragment_tag = tag + this.hashCode();
        Fragment fragment = manager.findFragmentByTag(fragment_tag);
        FragmentTransaction ft = manager.beginTransaction();
        // If the manager already holds a fragment under that name, it is shown again rather than
        // added a second time.
        if (fragment != null) {
            ft.show(fragment);
        } else {
            ft.add(this, fragment_tag);
        }

        // Committing with state loss allowed lets show() run after the host saved its state
        // without throwing.
        ft.commitAllowingStateLoss();
    }

    public boolean isShow() {
        return isShow;
    }
}
