/*
 * Wraps a list of TransLanguageData in one field with a plain getter and setter that store the
 * reference as given.
 */
package com.velratia.earjoy.view.main.ai.trans;

import java.util.List;

public class TransLanguageList {
    private List<TransLanguageData> data;

    public List<TransLanguageData> getData() {
        return data;
    }

    public void setData(List<TransLanguageData> data) {
        this.data = data;
    }
}
