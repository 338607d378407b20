package com.velratia.earjoy.bean.ai.xf;

/** A candidate of a dictated word. */
public class IatCwBean {
    /**
     * The candidate's text.
     */
    private String w;

    public String getW() {
        return w;
    }
}
