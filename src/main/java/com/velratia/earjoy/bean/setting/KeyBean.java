/*
 * One row of the key-settings list, able to pass between components as a Parcel. Setters return
 * this for chaining, except setResId and setHeader, which return void and so need statements of
 * their own. The Parcel constructor reads the fields in exactly the order writeToParcel writes
 * them.
 */
package com.velratia.earjoy.bean.setting;

import android.os.Parcel;
import android.os.Parcelable;

/** One row of the key settings: a key and action with its function, or a group header. */
public class KeyBean implements Parcelable {
    private String action;
    private int actionId;
    private String key;
    private String keyName;
    private int keyId;
    private int funcId;
    private String function;
    private boolean showIcon;
    private int resId;
    private boolean header;

    public KeyBean() {
    }

    /**
     * Reads must match writeToParcel's order one for one. A Parcel carries no field names, so
     * swapping two reads of the same type silently swaps their values, and a type mismatch
     * misreads every field after it.
     */
    protected KeyBean(Parcel in) {
        action = in.readString();
        actionId = in.readInt();
        key = in.readString();
        keyName = in.readString();
        keyId = in.readInt();
        funcId = in.readInt();
        function = in.readString();
        // Each boolean travels as one byte: 1 for true, 0 for false. Any nonzero byte reads back
        // as true.
        showIcon = in.readByte() != 0;
        resId = in.readInt();
        header = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(action);
        dest.writeInt(actionId);
        dest.writeString(key);
        dest.writeString(keyName);
        dest.writeInt(keyId);
        dest.writeInt(funcId);
        dest.writeString(function);
        dest.writeByte((byte) (showIcon ? 1 : 0));
        dest.writeInt(resId);
        dest.writeByte((byte) (header ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // 0, because no file descriptors are among the contents.
        return 0;
    }

    public static final Creator<KeyBean> CREATOR = new Creator<KeyBean>() {
        @Override
        public KeyBean createFromParcel(Parcel in) {
            return new KeyBean(in);
        }

        @Override
        public KeyBean[] newArray(int size) {
            return new KeyBean[size];
        }
    };

    public String getAction() {
        return action;
    }

    public KeyBean setAction(String action) {
        this.action = action;
        return this;
    }

    public int getActionId() {
        return actionId;
    }

    public KeyBean setActionId(int actionId) {
        this.actionId = actionId;
        return this;
    }

    public String getKey() {
        return key;
    }

    public KeyBean setKey(String key) {
        this.key = key;
        return this;
    }

    public String getKeyName() {
        return keyName;
    }

    public KeyBean setKeyName(String keyName) {
        this.keyName = keyName;
        return this;
    }

    public int getKeyId() {
        return keyId;
    }

    public KeyBean setKeyId(int keyId) {
        this.keyId = keyId;
        return this;
    }

    public int getFuncId() {
        return funcId;
    }

    public KeyBean setFuncId(int funcId) {
        this.funcId = funcId;
        return this;
    }

    public String getFunction() {
        return function;
    }

    public KeyBean setFunction(String function) {
        this.function = function;
        return this;
    }

    public boolean isShowIcon() {
        return showIcon;
    }

    public KeyBean setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
        return this;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }
}
