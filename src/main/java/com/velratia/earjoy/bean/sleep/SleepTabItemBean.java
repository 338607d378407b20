package com.velratia.earjoy.bean.sleep;

/** A sleep music category; the id is a number in text form. */
public class SleepTabItemBean {
    /**
     * Parse it before using it as a number. A non-numeric id fails to parse.
     */
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
