package com.velratia.earjoy.bean.update;

import com.google.gson.Gson;

/** The latest app version: its name ("vX.Y.Z"), whether this install needs it, and the package URL. */
public class VersionData {
    /**
     * Includes the leading "v", e.g. "v1.2.3", so strip it before comparing the parts.
     */
    private String version;
    private boolean needUpdate;
    private String url;

    public String getVersion() {
        return version;
    }

    public boolean isNeedUpdate() {
        return needUpdate;
    }

    public String getUrl() {
        return url;
    }

    public static String toJson(VersionData data) {
        // Null fields are left out of the JSON, as Gson does by default.
        return new Gson().toJson(data);
    }
}
