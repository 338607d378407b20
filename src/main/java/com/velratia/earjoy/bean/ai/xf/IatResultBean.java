package com.velratia.earjoy.bean.ai.xf;

import java.util.List;

/** One dictation result: ls marks the last, pgs "apd" appends and "rpl" replaces, ws the words. */
public class IatResultBean {
    /**
     * Keep collecting results until one arrives with ls true.
     */
    private boolean ls;
    private String pgs;
    private List<IatWsBean> ws;

    public boolean isLs() {
        return ls;
    }

    public String getPgs() {
        return pgs;
    }

    public List<IatWsBean> getWs() {
        return ws;
    }
}
