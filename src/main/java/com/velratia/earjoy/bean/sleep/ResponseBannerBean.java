package com.velratia.earjoy.bean.sleep;

import com.velratia.earjoy.net.base.BaseResponse;

import java.util.List;

/** The server's answer with the banner tracks. */
public class ResponseBannerBean extends BaseResponse<List<SleepBannerBean>> {
    /**
     * Returns BaseResponse's data field unchanged, typed as the banner tracks.
     */
    public List<SleepBannerBean> getData() {
        return data;
    }
}
