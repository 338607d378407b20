/*
 * changeLanguage stores the code and applies it at once through setLanguage. setLanguage sets the
 * JVM default locale and updates the given context's resources. Nothing happens while no code is
 * stored.
 */
package com.velratia.earjoy.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

/** Applies the language chosen in the app ("en", "zh" or "zh-rTW", stored as CURRENT_LANGUAGE). */
public class LanguageUtil {
    public static void setLanguage(Context context) {
        String language = SPUtils.getInstance().getString("CURRENT_LANGUAGE");
        if (TextUtils.isEmpty(language)) {
            return;
        }
        // Only zh-rTW maps to a country locale; any other stored code becomes a language-only
        // Locale.
        Locale locale = language.equals("zh-rTW") ? Locale.TAIWAN : new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public static void changeLanguage(Context context, String language, String country) {
        // For example, zh with TW stores "zh-rTW", the one form setLanguage maps to Taiwan.
        SPUtils.getInstance().putString("CURRENT_LANGUAGE", TextUtils.isEmpty(country) ? language : language + "-r" + country);
        setLanguage(context);
    }
}
