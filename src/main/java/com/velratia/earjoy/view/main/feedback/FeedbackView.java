/*
 * Callbacks through which FeedbackPresenter reports the outcome of sending feedback.
 */
package com.velratia.earjoy.view.main.feedback;

import unnamed.BaseView;

public interface FeedbackView extends BaseView {
    void feedbackSuccess();

    void loadFail(String error);
}
