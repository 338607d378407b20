package com.velratia.earjoy.bean.sleep;

import com.velratia.earjoy.net.base.BaseResponse;

import java.util.List;

/** The server's answer with the sleep categories. */
public class ResponseTabBean extends BaseResponse<List<SleepTabItemBean>> {
    /**
     * Returns BaseResponse's data field unchanged, typed as the categories.
     */
    public List<SleepTabItemBean> getData() {
        return data;
    }
}
