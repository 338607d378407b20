package com.velratia.earjoy.bean.adconfig;

/** The ad of a page slot: its picture and the page it opens. */
public class AdConfigInfoBean {
    private String imageUrl;
    private String linkUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    @Override
    public String toString() {
        // Both fields are printed as they stand, and a null shows as "null".
        return "AdConfigInfoBean{imageUrl=" + imageUrl + ", linkUrl=" + linkUrl + "}";
    }
}
