/*
 * Stateless Parcelable: nothing is written or read, so each item comes out of a Parcel as a fresh,
 * empty instance.
 */
package com.velratia.earjoy.bean;

import android.os.Parcel;
import android.os.Parcelable;

/** One element of DeviceConfigBean's option lists; it carries no member that a caller reads. */
public class ValueBean implements Parcelable {
    public ValueBean() {
    }

    protected ValueBean(Parcel in) {
    }

    public static final Creator<ValueBean> CREATOR = new Creator<ValueBean>() {
        @Override
        public ValueBean createFromParcel(Parcel in) {
            return new ValueBean(in);
        }

        @Override
        public ValueBean[] newArray(int size) {
            return new ValueBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A field added later must be written here and read in the Parcel constructor, in the same
     * order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
