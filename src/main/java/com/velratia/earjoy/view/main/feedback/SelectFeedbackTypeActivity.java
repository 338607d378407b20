/*
 * Shows a list of feedback types and returns the one the user taps to the calling activity.
 * Results of the presenter's load arrive in setDataSuccess and loadFail. A non-empty list fills
 * the adapter, while an empty result or any failure falls back to three built-in types from
 * setLocalData. With no network, a no-network layout appears whose reload button checks the
 * connection again before asking the presenter to reload. The pick goes back as a RESULT_OK intent
 * carrying the bean under "problem_type".
 */
package com.velratia.earjoy.view.main.feedback;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.velratia.earjoy.R;
import com.velratia.earjoy.utils.CommonUtils;
import com.velratia.earjoy.utils.ToastUtil;
import com.velratia.earjoy.view.base.BaseActivity;
import com.velratia.earjoy.view.main.feedback.bean.FeedbackTypeBean;

import java.util.ArrayList;
import java.util.List;

import unnamed.FeedbackTypeAdapter;
import unnamed.FeedbackTypePresenter;
import unnamed.FeedbackTypeView;
import unnamed.NetworkUtils;
import unnamed.SelectFeedbackTypeBinding;

public class SelectFeedbackTypeActivity extends BaseActivity<SelectFeedbackTypeBinding> implements FeedbackTypeView {
    public FeedbackTypeAdapter adapter;
    public FeedbackTypePresenter presenter;

    public List<FeedbackTypeBean> feedbackTypes;


    @Override
    public SelectFeedbackTypeBinding getViewBinding() {
        return SelectFeedbackTypeBinding.inflate(this.getLayoutInflater());

    }

    @Override
    public void initView() {
        super.initView();
        presenter = new FeedbackTypePresenter(this);
        // The first load below is still requested when offline; if it fails, loadFail's fallback
        // hides this layout again and shows the built-in list.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtil.show(R.string.loading_no_net_view_text_hint);
            binding.noNetworkLayout.setVisibility(View.VISIBLE);
        }
        binding.reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays on the no-network layout with a toast until the connection is back; only
                // then is the layout hidden and the list reloaded.
                if (!NetworkUtils.isNetworkAvailable(SelectFeedbackTypeActivity.this)) {
                    ToastUtil.show(R.string.loading_no_net_view_text_hint);
                    return;
                }
                binding.noNetworkLayout.setVisibility(View.GONE);
                presenter.refreshData();
            }
        });

        presenter.refreshData();
        binding.titleBar.setTitle(R.string.feedback_type);
        binding.titleBar.hideBottomLine();
        adapter = new FeedbackTypeAdapter();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        binding.recyclerView.setLayoutManager(linearLayoutManager);
        binding.recyclerView.setAdapter(adapter);
        // The caller reads the chosen bean from the "problem_type" extra of the result, and the
        // activity closes right after, so one tap picks exactly one type.
        adapter.setOnItemClickListener((quickAdapter, view, position) -> {
            FeedbackTypeBean feedbackTypeBean = adapter.getItem(position);
            Intent intent = new Intent();
            intent.putExtra("problem_type", feedbackTypeBean);
            setResult(Activity.RESULT_OK, intent);
            finish();
        });
    }

    // Built-in feedback types, used when the server list is empty or fails to load
    private void setLocalData() {
        // A new list on each call, so repeated fallbacks replace the three entries rather than
        // adding more.
        feedbackTypes = new ArrayList<>();
        FeedbackTypeBean feedbackTypeBean1 = new FeedbackTypeBean();
        feedbackTypeBean1.setLabel(getString(R.string.feedback_type_one));
        feedbackTypeBean1.setType("7");
        feedbackTypes.add(feedbackTypeBean1);

        FeedbackTypeBean feedbackTypeBean2 = new FeedbackTypeBean();
        feedbackTypeBean2.setLabel(getString(R.string.feedback_type_two));
        feedbackTypeBean2.setType("8");
        feedbackTypes.add(feedbackTypeBean2);

        FeedbackTypeBean feedbackTypeBean3 = new FeedbackTypeBean();
        feedbackTypeBean3.setLabel(getString(R.string.feedback_type_three));
        feedbackTypeBean3.setType("1");
        feedbackTypes.add(feedbackTypeBean3);
        // Also clears the no-network layout, so the fallback list is visible even when the first
        // load ran offline.
        binding.noNetworkLayout.setVisibility(View.GONE);
        binding.recyclerView.setVisibility(View.VISIBLE);
        adapter.setList(feedbackTypes);
    }

    @Override
    public void initData() {
        super.initData();
    }


    @Override
    public void setDataSuccess(List<FeedbackTypeBean> list, boolean isRefresh, boolean firstLoad) {
        // isRefresh and firstLoad are ignored: a non-empty list replaces the adapter contents in
        // full, and a null or empty one falls through to the local data.
        if (!CommonUtils.isEmpty(list)) {
            binding.noNetworkLayout.setVisibility(View.GONE);
            binding.recyclerView.setVisibility(View.VISIBLE);
            adapter.setList(list);
        } else {
            setLocalData();
        }
    }

    @Override
    public void loadFail(int errorCode, String error) {
        // Every error code and message leads to the same built-in list, so a failed load does not
        // leave the screen empty.
        setLocalData();
    }
}
