package com.velratia.earjoy.utils;

import android.content.Context;

import com.velratia.earjoy.view.main.ai.trans.LanguageNames;

/** Names of the translation languages in the language the app shows. */
public class AiLangUtil {
    /** The Chinese name under a Chinese locale, else the English one. */
    public static String getValue(Context context, LanguageNames langLau) {
        // Only the first locale counts; zh-TW and zh-HK also report "zh" and get the Chinese name.
        String language = context.getResources().getConfiguration().getLocales().get(0).getLanguage();
        return language.equals("zh") ? langLau.getZh() : langLau.getEn();
    }
}
