/*
 * Holds one language entry as Gson reads it from the bundled language list and writes it back as
 * JSON when the user picks it, so the field names must match the JSON keys in both directions.
 */
package com.velratia.earjoy.view.main.ai.trans;

import com.google.gson.Gson;

/**
 * A translation language: its names, transId (1..11 can be dictated and translated by iFlytek, others
 * go the GPT way), the dictation language, the voice that speaks it and the translation key.
 */
public class TransLanguageData {
    /**
     * Names used both for display and for matching the current choice through AiLangUtil.getValue.
     */
    private LanguageNames langLau;
    private int transId;
    private String voiceName;
    private String iatLanguage;
    private String defaultName;
    /**
     * Set on the entry that is currently chosen; it is serialized along with the rest.
     */
    private boolean select;
    private String langKey;

    /**
     * Serializes every field, including select, with a new Gson instance.
     */
    public static String toJson(TransLanguageData data) {
        return new Gson().toJson(data);
    }

    public LanguageNames getLangLau() {
        return langLau;
    }

    public void setLangLau(LanguageNames langLau) {
        this.langLau = langLau;
    }

    public int getTransId() {
        return transId;
    }

    public void setTransId(int transId) {
        this.transId = transId;
    }

    public String getVoiceName() {
        return voiceName;
    }

    public void setVoiceName(String voiceName) {
        this.voiceName = voiceName;
    }

    public String getIatLanguage() {
        return iatLanguage;
    }

    public void setIatLanguage(String iatLanguage) {
        this.iatLanguage = iatLanguage;
    }

    public String getDefaultName() {
        return defaultName;
    }

    public void setDefaultName(String defaultName) {
        this.defaultName = defaultName;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public String getLangKey() {
        return langKey;
    }

    public void setLangKey(String langKey) {
        this.langKey = langKey;
    }
}
