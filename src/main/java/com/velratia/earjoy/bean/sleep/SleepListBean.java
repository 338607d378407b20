/*
 * Read-only track data with no setters or constructor, so only reflective deserialization fills
 * it. Absent strings stay null and an absent id stays 0.
 */
package com.velratia.earjoy.bean.sleep;

/** A track of a sleep category. */
public class SleepListBean {
    private int id;
    private String name;
    private String musicUrl;
    private String imageUrl;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMusicUrl() {
        return musicUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
