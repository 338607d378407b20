package com.velratia.earjoy.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.util.Pair;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ScreenUtil;

public class Utils {
    /** The installed versionName, e.g. "1.2.0"; "" if the package cannot be read. */
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** text cut into pieces of at most maxLength characters, each paired with its index as a string id. */
    public static List<Pair<String, String>> splitLongText(String text, int maxLength) {
        List<Pair<String, String>> pieces = new ArrayList<>();
        for (int start = 0; start < text.length(); start += maxLength) {
            pieces.add(new Pair<>(text.substring(start, Math.min(text.length(), start + maxLength)), String.valueOf(pieces.size())));
        }
        return pieces;
    }

    /** The same gap (4 dp) around every cell of a grid of span columns. */
    public static void addUnifyItemDecoration(RecyclerView recyclerView, int span) {
        int gap = ScreenUtil.dp2px(recyclerView.getContext(), 4);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.set(gap, gap, gap, gap);
            }
        });
    }
}
