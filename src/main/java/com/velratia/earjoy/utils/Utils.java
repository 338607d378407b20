package com.velratia.earjoy.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class Utils {
    /** The installed versionName, e.g. "1.2.0"; "" if the package cannot be read. */
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The same gap (8dp) around every cell of a grid of spanCount columns. */
    public static void addUnifyItemDecoration(RecyclerView recyclerView, int spanCount) {
        int gap = (int) (8 * recyclerView.getResources().getDisplayMetrics().density);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                       @NonNull RecyclerView.State state) {
                outRect.set(gap / 2, gap / 2, gap / 2, gap / 2);
            }
        });
        recyclerView.setPadding(gap / 2, gap / 2, gap / 2, gap / 2);
        recyclerView.setClipToPadding(false);
    }
}
