/*
 * Shows the translation languages bundled as a raw JSON resource in a list, lets the user tap one,
 * and saves it for the caller. initView reads the extras, parses the JSON with Gson, marks the
 * entry whose displayed name equals key_title, and binds the list. A tap goes to choose, which
 * stores the entry and closes the screen. The displayed name comes from AiLangUtil.getValue, so
 * marking and showing use the same text.
 */
package com.velratia.earjoy.view.main.ai.trans;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.Gson;
import com.velratia.earjoy.R;
import com.velratia.earjoy.utils.AiLangUtil;
import com.velratia.earjoy.utils.SPUtils;
import com.velratia.earjoy.view.base.BaseActivity;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import unnamed.SelectTransBinding;

/**
 * Picks a translation language (key_type 1 the phone side's "from", 2 the other side's "to") from the
 * list in res/raw/trans_languages.json; the one named key_title is marked. The choice is stored as
 * TransLanguageData JSON under language_from_new_now / language_to_new_now, which the caller reads again
 * when it resumes.
 */
public class SelectTransActivity extends BaseActivity<SelectTransBinding> {
    /**
     * Holds 1 or 2 from key_type, or 1 when the extra is absent; it sets both the titles and which
     * preferences key choose writes.
     */
    private int type;

    @Override
    public SelectTransBinding getViewBinding() {
        return SelectTransBinding.inflate(getLayoutInflater());
    }

    @Override
    public void initView() {
        super.initView();
        // Missing extras become an empty bundle, so each lookup below falls back to its default.
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        type = extras.getInt("key_type", 1);
        String title = extras.getString("key_title", "");
        binding.titleBar.setTitle(type == 1 ? R.string.trans_select_from : R.string.trans_select_to);
        binding.tvOther.setText(getString(type == 1 ? R.string.trans_other_to : R.string.trans_other_from, extras.getString("key_other_title", "")));
        TransLanguageList list = new Gson().fromJson(new InputStreamReader(getResources().openRawResource(R.raw.trans_languages),
                StandardCharsets.UTF_8), TransLanguageList.class);
        for (TransLanguageData language : list.getData()) {
            // Matches by displayed name, not by transId, so the mark depends on key_title being
            // exactly that same text.
            language.setSelect(AiLangUtil.getValue(this, language.getLangLau()).equals(title));
        }
        BaseQuickAdapter<TransLanguageData, BaseViewHolder> adapter = new BaseQuickAdapter<TransLanguageData, BaseViewHolder>(R.layout.item_function, list.getData()) {
            @Override
            protected void convert(@NonNull BaseViewHolder holder, TransLanguageData language) {
                holder.setText(R.id.function_name, AiLangUtil.getValue(SelectTransActivity.this, language.getLangLau()));
                holder.getView(R.id.function_name).setSelected(language.isSelect());
            }
        };
        // The adapter holds this same list, so the clicked position indexes it directly.
        adapter.setOnItemClickListener((baseQuickAdapter, view, position) -> choose(list.getData().get(position)));
        binding.rvLanguage.setLayoutManager(new LinearLayoutManager(this));
        binding.rvLanguage.setAdapter(adapter);
    }

    private void choose(TransLanguageData language) {
        // Marked so that the stored JSON carries select as true.
        language.setSelect(true);
        SPUtils.getInstance().putString(type == 1 ? "language_from_new_now" : "language_to_new_now", TransLanguageData.toJson(language));
        finish();
    }
}
