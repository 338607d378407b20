package com.velratia.earjoy.bean.sleep;

/** A track shown in the sleep page's banner. */
public class SleepBannerBean {
    /**
     * A number here, while SleepTabItemBean carries its id as text.
     */
    private int id;
    private String musicUrl;
    private String imageUrl;

    public int getId() {
        return id;
    }

    public String getMusicUrl() {
        return musicUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
