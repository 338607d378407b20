package com.velratia.earjoy.view.main.feedback.bean;

import java.io.Serializable;

/** A feedback category: the label shown and the type sent with the feedback. */
public class FeedbackTypeBean implements Serializable {
    /**
     * Serializable so the picker can return it as the problem_type extra; label is shown and type
     * is sent.
     */
    private String label;
    private String type;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
