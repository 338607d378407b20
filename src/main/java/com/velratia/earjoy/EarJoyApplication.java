/*
 * Startup publishes this instance first, so code that runs afterwards can call getInstance. It
 * then adds AppManager to every activity's lifecycle and applies the saved dark-mode flag and
 * language.
 */
package com.velratia.earjoy;

import android.app.Application;

import androidx.appcompat.app.AppCompatDelegate;

import com.velratia.earjoy.utils.LanguageUtil;
import com.velratia.earjoy.utils.SPUtils;

import unnamed.AppManager;

/**
 * The process-wide context behind the context-free singletons; applies the saved night mode and
 * language at start.
 */
public class EarJoyApplication extends Application {
    /**
     * Null until onCreate runs. Android creates the Application before any activity, so code
     * running in activities sees it set.
     */
    private static EarJoyApplication instance;

    public static EarJoyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(AppManager.getInstance());
        // Night mode is forced only when the flag is true. A false or missing flag leaves the
        // default night mode unchanged; it does not force light mode.
        if (SPUtils.getInstance().getBoolean("THEME_DARK", false)) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }
        LanguageUtil.setLanguage(this);
    }
}
