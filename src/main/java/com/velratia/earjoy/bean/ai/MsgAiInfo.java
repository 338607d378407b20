package com.velratia.earjoy.bean.ai;

/** The AI's chat reply. */
public class MsgAiInfo {
    /**
     * There is no setter, so this stays null unless it is filled from the reply.
     */
    private String result;

    public String getResult() {
        return result;
    }
}
