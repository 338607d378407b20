package com.velratia.earjoy.utils;

import java.util.Locale;

/** Text formats of times and messages. */
public class CalendarUtil {

    public static String formatString(String format, Object... args) {
        // Uses the default locale, so digits follow whatever LanguageUtil set.
        return String.format(Locale.getDefault(), format, args);
    }

    /** Seconds as "mm:ss", e.g. 59 → "00:59". */
    public static String formatSeconds(int seconds) {
        // Locale.US keeps ASCII digits; minutes are not capped, e.g. 3725 → "62:05".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
