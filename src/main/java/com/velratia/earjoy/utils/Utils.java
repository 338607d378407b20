package com.velratia.earjoy.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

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
}
