package com.velratia.earjoy.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velratia.earjoy.bean.adconfig.AdConfigData;
import com.velratia.earjoy.net.base.BaseCacheUtils;

import java.util.ArrayList;
import java.util.List;

import unnamed.DateUtils;
import unnamed.JsonUtils;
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
        // Example: 25 characters with maxLength 10 give ("0..9", "0"), ("10..19", "1"), ("20..24",
        // "2"). Empty text gives an empty list. maxLength must be above 0, or start never moves
        // and the loop never ends.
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
                // Every side gets the gap, so neighbouring cells end up 8 dp apart and the outer
                // cells 4 dp from the list's edge.
                outRect.set(gap, gap, gap, gap);
            }
        });
    }

    /**
     * Whether the page of slot may ask for its interstitial ad now: the slot is in the cached ad
     * configuration, fewer ads than its daily number were shown today (the day key holds the day of the
     * count key) and its interval has passed since the last one (interval key, ms).
     */
    public static boolean requestAd(int slot, String dayKey, String countKey, String intervalKey) {
        String json = BaseCacheUtils.getCacheData("SP_KEY_INTERSTITIAL_CONFIG");
        // Without a cached configuration no slot may show an ad.
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        // The first entry with this slot decides. A slot missing from the list gets false.
        for (AdConfigData config : JsonUtils.parseArray(json, AdConfigData.class)) {
            if (config.getPosition() == slot) {
                SPUtils sp = SPUtils.getInstance();
                // The count is reset whenever the stored day is not today. This method never
                // writes the day key, so the reset repeats until the day key is set elsewhere.
                if (!DateUtils.getToDayStr().equals(sp.getString(dayKey))) {
                    sp.putInt(countKey, 0);
                }
                // The interval is in seconds and the stored time in ms: 30 s needs 30000 ms since
                // the last ad. With no stored time (0), the interval test passes.
                return sp.getInt(countKey, 0) < config.getDayTimes()
                        && System.currentTimeMillis() - sp.getLong(intervalKey, 0) >= config.getIntervalSeconds() * 1000;
            }
        }
        return false;
    }
}
