/*
 * Lets the user pick a light or dark theme from a list and restarts the app with it. A tap maps
 * the clicked position back through themeOptions to updateTheme. updateTheme stores the choice in
 * two preference keys, sets AppCompat's default night mode and relaunches the splash screen in a
 * cleared task.
 */
package com.velratia.earjoy.view.main.module.mine;

import android.content.Intent;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velratia.earjoy.R;
import com.velratia.earjoy.utils.SPUtils;
import com.velratia.earjoy.view.base.BaseActivity;
import com.velratia.earjoy.view.main.splash.SplashActivity;

import unnamed.ThemeAdapter;
import unnamed.ThemeBinding;

public class ThemeActivity extends BaseActivity<ThemeBinding> {

    /**
     * List order: position 0 is light and position 1 is dark.
     */
    public int[] themeOptions = {R.string.theme_light, R.string.theme_dark};

    @Override
    public void initView() {
        super.initView();

        binding.titleBar.setTitle(R.string.title_theme);
        binding.titleBar.hideBottomLine();

        ThemeAdapter themeAdapter = new ThemeAdapter(this);
        themeAdapter.setData(themeOptions);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.setAdapter(themeAdapter);

        themeAdapter.setOnItemClickListener(position -> updateTheme(themeOptions[position]));
    }

    /**
     * An id matching neither option stores nothing and leaves the night mode unchanged, yet the
     * restart below still runs.
     */
    private void updateTheme(int themeName) {
        if (themeName == R.string.theme_light) {
            SPUtils.getInstance().putString("THEMES", "light");
            SPUtils.getInstance().putBoolean("THEME_DARK", false);
            // setDefaultNightMode is process-wide, so it applies to every AppCompat activity, not
            // only this one.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else if (themeName == R.string.theme_dark) {
            SPUtils.getInstance().putString("THEMES", "dark");
            SPUtils.getInstance().putBoolean("THEME_DARK", true);
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }

        recreate();

        Intent intent = new Intent(this, SplashActivity.class);
        // Clearing the task removes all screens so that none is left showing the old theme; the
        // app comes back through the splash.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

        finish();
    }

    @Override
    public ThemeBinding getViewBinding() {
        return ThemeBinding.inflate(getLayoutInflater());
    }

    @Override
    public void initData() {
        super.initData();
    }
}
