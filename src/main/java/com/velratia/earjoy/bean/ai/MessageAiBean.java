package com.velratia.earjoy.bean.ai;

/** One chat message sent to the AI: role ("user") and content. */
public class MessageAiBean {
    /**
     * Both fields stay null until set, and the role value is not checked here.
     */
    private String role;
    private String content;

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
