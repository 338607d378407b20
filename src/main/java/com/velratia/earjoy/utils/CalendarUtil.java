package com.velratia.earjoy.utils;

import java.util.Locale;

/** Text formatting for the pages. */
public class CalendarUtil {
    public static String formatString(String format, Object... args) {
        return String.format(Locale.getDefault(), format, args);
    }
}
