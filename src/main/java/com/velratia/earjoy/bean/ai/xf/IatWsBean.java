package com.velratia.earjoy.bean.ai.xf;

import java.util.List;

/** A word of a dictation result, with its candidates. */
public class IatWsBean {
    /**
     * Null unless filled, since no initializer sets it.
     */
    private List<IatCwBean> cw;

    public List<IatCwBean> getCw() {
        return cw;
    }
}
