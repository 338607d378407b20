/*
 * Lets the user pick the app language from a vertical list and then restarts the app in it. The
 * list shows the three string ids in languageOptions. A tap passes the clicked position back
 * through that same array to updateLanguage, which maps the id to a locale code, hands it to
 * LanguageUtil and relaunches the splash screen in a fresh task.
 */
package com.velratia.earjoy.view.main.module.mine;

import android.content.Intent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velratia.earjoy.R;
import com.velratia.earjoy.utils.LanguageUtil;
import com.velratia.earjoy.view.base.BaseActivity;
import com.velratia.earjoy.view.main.splash.SplashActivity;

import unnamed.LanguageAdapter;
import unnamed.LanguageBinding;

public class LanguageActivity extends BaseActivity<LanguageBinding> {

    /**
     * Order here is the on-screen order, so tapping position 1 yields language_english and hence
     * the code en.
     */
    public int[] languageOptions = {R.string.language_chinese, R.string.language_english, R.string.language_traditional};

    @Override
    public void initView() {
        super.initView();

        LanguageUtil.setLanguage(this);

        binding.titleBar.setTitle(R.string.text_select_language);
        binding.titleBar.hideBottomLine();

        LanguageAdapter languageAdapter = new LanguageAdapter(this);
        languageAdapter.setData(languageOptions);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.setAdapter(languageAdapter);

        languageAdapter.setOnItemClickListener(position -> updateLanguage(languageOptions[position]));
    }

    /**
     * The parameter holds a string resource id from languageOptions; an id matching none of the
     * three options leaves language null when it is passed on.
     */
    private void updateLanguage(int languageName) {
        String language = null;
        if (languageName == R.string.language_english) {
            language = "en";
        } else if (languageName == R.string.language_chinese) {
            language = "zh";
        } else if (languageName == R.string.language_traditional) {
            language = "zh-rTW";
        }

        LanguageUtil.changeLanguage(this, language, "");

        recreate();

        Intent intent = new Intent(this, SplashActivity.class);
        // Clearing the task drops this screen and everything beneath it, so no older screen stays
        // on the back stack and the app starts again from the splash.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

        finish();
    }

    @Override
    public LanguageBinding getViewBinding() {
        return LanguageBinding.inflate(getLayoutInflater());
    }

    @Override
    public void initData() {
        super.initData();
    }
}
