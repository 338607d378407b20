package com.velratia.earjoy.bean.adconfig;

/** How often a page slot may show its interstitial ad: at most dayTimes a day, intervalSeconds apart. */
public class AdConfigData {
    private int position;
    private int dayTimes;
    /**
     * The minimum gap between two showings, in seconds, not milliseconds.
     */
    private long intervalSeconds;

    public int getPosition() {
        return position;
    }

    public int getDayTimes() {
        return dayTimes;
    }

    public long getIntervalSeconds() {
        return intervalSeconds;
    }
}
