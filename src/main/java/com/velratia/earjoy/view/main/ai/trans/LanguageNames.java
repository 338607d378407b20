package com.velratia.earjoy.view.main.ai.trans;

/** A language's name in English and in Chinese. */
public class LanguageNames {
    /**
     * Gson fills these by field name from trans_languages.json, so renaming a field breaks
     * parsing.
     */
    private String en;
    private String zh;

    public String getEn() {
        return en;
    }

    public void setEn(String en) {
        this.en = en;
    }

    public String getZh() {
        return zh;
    }

    public void setZh(String zh) {
        this.zh = zh;
    }
}
