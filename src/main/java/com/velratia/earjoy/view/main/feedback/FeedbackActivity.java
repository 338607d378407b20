/*
 * Collects a feedback type and text and hands them to FeedbackPresenter, which answers through the
 * FeedbackView callbacks below. The type comes back from SelectFeedbackTypeActivity as a
 * Serializable extra. Submit checks the text, disables itself, and then waits for one of two
 * callbacks: feedbackSuccess closes the screen, and loadFail enables the button again.
 */
package com.velratia.earjoy.view.main.feedback;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.velratia.earjoy.R;
import com.velratia.earjoy.utils.ToastUtil;
import com.velratia.earjoy.view.base.BaseActivity;
import com.velratia.earjoy.view.main.feedback.bean.FeedbackTypeBean;

import unnamed.FeedbackBinding;

/**
 * Feedback form: the type is picked in SelectFeedbackTypeActivity, the text is written here, and
 * submit sends both to the backend.
 */
public class FeedbackActivity extends BaseActivity<FeedbackBinding> implements FeedbackView {
    /**
     * Null until a type is picked; in that case submit sends an empty type string.
     */
    public FeedbackTypeBean feedbackType;
    private FeedbackPresenter presenter;
    /**
     * Registered as a field initializer, before the activity is created, as the result API
     * requires. A cancelled pick, or one that returns no data, keeps the previous type.
     */
    private final ActivityResultLauncher<Intent> selectType = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                    feedbackType = (FeedbackTypeBean) result.getData().getSerializableExtra("problem_type");
                    binding.feedbackType.setText(feedbackType.getLabel());
                }
            });

    @Override
    public FeedbackBinding getViewBinding() {
        return FeedbackBinding.inflate(getLayoutInflater());
    }

    @Override
    public void initView() {
        super.initView();
        binding.titleBar.setTitle(R.string.feedback);
        presenter = new FeedbackPresenter(this);
        binding.feedbackType.setOnClickListener(v -> selectType.launch(new Intent(this, SelectFeedbackTypeActivity.class)));
        binding.feedbackSubmit.setOnClickListener(v -> {
            // Trimmed, so text made only of spaces counts as empty and is not sent.
            String content = binding.feedbackContent.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                ToastUtil.show(R.string.feedback_empty);
                return;
            }
            // Stays disabled until the server answers, so a second tap cannot send the same
            // feedback twice.
            binding.feedbackSubmit.setEnabled(false);
            presenter.refreshData(feedbackType == null ? "" : feedbackType.getType(), content);
        });
    }

    @Override
    public void feedbackSuccess() {
        ToastUtil.show(R.string.feedback_success);
        finish();
    }

    @Override
    public void loadFail(String error) {
        // Re-enabled so the user can try again; a fixed failure text is shown rather than the
        // error string.
        binding.feedbackSubmit.setEnabled(true);
        ToastUtil.show(R.string.feedback_fail);
    }
}
