/*
 * Read-only view of one backend answer about a project. There are no setters and no constructor,
 * so only reflective deserialization fills the fields. An absent flag stays false, an absent
 * number stays 0 and an absent string stays null.
 */
package com.velratia.earjoy.bean;

/** What the backend knows of a device project ("pid-uid"): capabilities, picture and EQ (hex of 10 gains). */
public class ProjectInfo {
    /**
     * A boolean, not a numeric code. exceptionMsg is the text that goes with it.
     */
    private boolean exceptionCode;
    private String exceptionMsg;
    private boolean supportTranslation;
    private boolean supportAi;
    private boolean supportDoubleHeadset;
    private boolean supportSimultaneousInterpretation;
    private boolean supportHeadsetMobile;
    /**
     * 0 when the answer leaves it out, which is not the glasses value 2.
     */
    private int projectType;
    private boolean useDeviceEq;
    private int equalizerModelNum;
    private boolean showCustomEq;
    private String imageUrl;
    /**
     * Null when absent, so callers must check it before decoding the hex.
     */
    private String equalizer;

    public boolean isExceptionCode() {
        return exceptionCode;
    }

    public String getExceptionMsg() {
        return exceptionMsg;
    }

    public boolean isSupportTranslation() {
        return supportTranslation;
    }

    public boolean isSupportAi() {
        return supportAi;
    }

    public boolean isSupportDoubleHeadset() {
        return supportDoubleHeadset;
    }

    public boolean isSupportSimultaneousInterpretation() {
        return supportSimultaneousInterpretation;
    }

    public boolean isSupportHeadsetMobile() {
        return supportHeadsetMobile;
    }

    /** 2 = glasses. */
    public int getProjectType() {
        return projectType;
    }

    public boolean isUseDeviceEq() {
        return useDeviceEq;
    }

    public int getEqualizerModelNum() {
        return equalizerModelNum;
    }

    public boolean isShowCustomEq() {
        return showCustomEq;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getEqualizer() {
        return equalizer;
    }
}
