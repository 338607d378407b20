/*
 * Parcelable holder for a device's capability settings: integer flags plus nested groups for EQ,
 * light and custom keys, each group a show flag with lists of ValueBean entries. writeToParcel and
 * the Parcel constructor walk the same fields in the same order, and each nested DTO's CREATOR
 * rebuilds its part in turn, so both sides must be edited together. The plain fields are public
 * and also exposed through getters and setters; workModeNew is reachable only through those and is
 * not carried in the parcel.
 */
package com.velratia.earjoy;

import android.os.Parcel;
import android.os.Parcelable;

import com.velratia.earjoy.bean.ValueBean;

import java.util.List;

/**
 * 设备配置信息
 */
@SuppressWarnings({"unused", "MismatchedReadAndWriteOfArray"})
public class DeviceConfigBean implements Parcelable {
    // Integer capability values; the Parcel constructor reads them back in exactly this
    // declaration order, matching the writeInt calls.
    public int chip;
    public int deviceType;
    public int electric;
    public int anc;
    public int location;
    public int earDetection;
    public int reset;
    public int ota;
    public int clear;
    public int isEditName;
    public EqDTO eq;
    public LightDTO light;
    public KeyCustomDTO keyCustom;
    // Raw List fields; the getters and setters type them as List<ValueBean>, and writeTypedList
    // and createTypedArrayList rely on each element being a ValueBean.
    public List work_mode;
    public List mic_channel;
    // Not written to or read from the parcel, so an instance rebuilt through CREATOR has this
    // null; WorkModeBean is not Parcelable.
    public WorkModeBean workModeNew;

    // Only constructor, so every instance is built from a Parcel. It reads in the order
    // writeToParcel writes: ten ints, the three nested objects, then the two lists. Reordering
    // either side shifts every later read onto the wrong bytes. A nested object or list written as
    // null comes back as null.
    public DeviceConfigBean(Parcel in) {
        chip = in.readInt();
        deviceType = in.readInt();
        electric = in.readInt();
        anc = in.readInt();
        location = in.readInt();
        earDetection = in.readInt();
        reset = in.readInt();
        ota = in.readInt();
        clear = in.readInt();
        isEditName = in.readInt();
        // The class loader is used to load the class named in the parcel and find its CREATOR.
        eq = in.readParcelable(EqDTO.class.getClassLoader());
        light = in.readParcelable(LightDTO.class.getClassLoader());
        keyCustom = in.readParcelable(KeyCustomDTO.class.getClassLoader());
        work_mode = in.createTypedArrayList(ValueBean.CREATOR);
        mic_channel = in.createTypedArrayList(ValueBean.CREATOR);
    }

    // Used by Parcel and Bundle to rebuild instances; newArray only allocates, leaving every slot
    // null.
    public static final Creator<DeviceConfigBean> CREATOR = new Creator<DeviceConfigBean>() {
        @Override
        public DeviceConfigBean createFromParcel(Parcel in) {
            return new DeviceConfigBean(in);
        }

        @Override
        public DeviceConfigBean[] newArray(int size) {
            return new DeviceConfigBean[size];
        }
    };

    // Returns 0, marking no file descriptors among the written contents.
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(chip);
        dest.writeInt(deviceType);
        dest.writeInt(electric);
        dest.writeInt(anc);
        dest.writeInt(location);
        dest.writeInt(earDetection);
        dest.writeInt(reset);
        dest.writeInt(ota);
        dest.writeInt(clear);
        dest.writeInt(isEditName);
        // writeParcelable records the class name before the object so the reading side can pick
        // the matching CREATOR; flags are passed down unchanged.
        dest.writeParcelable(eq, flags);
        dest.writeParcelable(light, flags);
        dest.writeParcelable(keyCustom, flags);
        // writeTypedList writes the size and then each element without class names, which is why
        // the reader must name ValueBean.CREATOR explicitly.
        dest.writeTypedList(work_mode);
        dest.writeTypedList(mic_channel);
    }

    public int getChip() {
        return chip;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getElectric() {
        return electric;
    }

    public int getAnc() {
        return anc;
    }

    public int getLocation() {
        return location;
    }

    public int getEarDetection() {
        return earDetection;
    }

    public int getReset() {
        return reset;
    }

    public int getOta() {
        return ota;
    }

    public int getClear() {
        return clear;
    }

    public int getIsEditName() {
        return isEditName;
    }

    public EqDTO getEq() {
        return eq;
    }

    public LightDTO getLight() {
        return light;
    }

    public KeyCustomDTO getKeyCustom() {
        return keyCustom;
    }

    // Returns the raw field as List<ValueBean> without copying, so changes through the returned
    // list alter this bean.
    public List<ValueBean> getWork_mode() {
        return work_mode;
    }

    public List<ValueBean> getMic_channel() {
        return mic_channel;
    }

    public WorkModeBean getWork_mode_new() {
        return workModeNew;
    }

    public void setChip(int chip) {
        this.chip = chip;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setElectric(int electric) {
        this.electric = electric;
    }

    public void setAnc(int anc) {
        this.anc = anc;
    }

    public void setLocation(int location) {
        this.location = location;
    }

    public void setEarDetection(int earDetection) {
        this.earDetection = earDetection;
    }

    public void setReset(int reset) {
        this.reset = reset;
    }

    public void setOta(int ota) {
        this.ota = ota;
    }

    public void setClear(int clear) {
        this.clear = clear;
    }

    public void setIsEditName(int isEditName) {
        this.isEditName = isEditName;
    }

    public void setEq(EqDTO eq) {
        this.eq = eq;
    }

    public void setLight(LightDTO light) {
        this.light = light;
    }

    public void setKeyCustom(KeyCustomDTO keyCustom) {
        this.keyCustom = keyCustom;
    }

    public void setWork_mode(List<ValueBean> work_mode) {
        this.work_mode = work_mode;
    }

    public void setMic_channel(List<ValueBean> mic_channel) {
        this.mic_channel = mic_channel;
    }

    public void setWork_mode_new(WorkModeBean workModeNew) {
        this.workModeNew = workModeNew;
    }

    // Parcelable group of a show flag and a ValueBean list; its constructor and writeToParcel keep
    // show first, then function.
    public static class EqDTO implements Parcelable {
        public int show;
        public List function;

        /**
         * Only constructor, so instances come from a Parcel; reads show, then function.
         */
        public EqDTO(Parcel in) {
            show = in.readInt();
            function = in.createTypedArrayList(ValueBean.CREATOR);
        }

        public static final Creator<EqDTO> CREATOR = new Creator<EqDTO>() {
            @Override
            public EqDTO createFromParcel(Parcel in) {
                return new EqDTO(in);
            }

            @Override
            public EqDTO[] newArray(int size) {
                return new EqDTO[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(show);
            dest.writeTypedList(function);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public int getShow() {
            return show;
        }

        public List<ValueBean> getFunction() {
            return function;
        }

        public void setShow(int show) {
            this.show = show;
        }

        public void setFunction(List<ValueBean> function) {
            this.function = function;
        }
    }

    // Same pattern as EqDTO with two lists, read and written as show, scence, effect in that
    // order.
    public static class LightDTO implements Parcelable {
        public int show;
        public List scence;
        public List effect;

        public LightDTO(Parcel in) {
            show = in.readInt();
            scence = in.createTypedArrayList(ValueBean.CREATOR);
            effect = in.createTypedArrayList(ValueBean.CREATOR);
        }

        public static final Creator<LightDTO> CREATOR = new Creator<LightDTO>() {
            @Override
            public LightDTO createFromParcel(Parcel in) {
                return new LightDTO(in);
            }

            @Override
            public LightDTO[] newArray(int size) {
                return new LightDTO[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(show);
            dest.writeTypedList(scence);
            dest.writeTypedList(effect);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public int getShow() {
            return show;
        }

        public List<ValueBean> getScence() {
            return scence;
        }

        public List<ValueBean> getEffect() {
            return effect;
        }

        public void setShow(int show) {
            this.show = show;
        }

        public void setScence(List<ValueBean> scence) {
            this.scence = scence;
        }

        public void setEffect(List<ValueBean> effect) {
            this.effect = effect;
        }
    }

    // Show flag plus three ValueBean lists, parcelled as show, keyNum, keyAction, keyFunction in
    // that order; getters and setters use underscore names that differ from the fields.
    public static class KeyCustomDTO implements Parcelable {
        public int show;
        public List keyNum;
        public List keyAction;

        public List keyFunction;

        public KeyCustomDTO(Parcel in) {
            show = in.readInt();
            keyNum = in.createTypedArrayList(ValueBean.CREATOR);
            keyAction = in.createTypedArrayList(ValueBean.CREATOR);
            keyFunction = in.createTypedArrayList(ValueBean.CREATOR);
        }

        public static final Creator<KeyCustomDTO> CREATOR = new Creator<KeyCustomDTO>() {
            @Override
            public KeyCustomDTO createFromParcel(Parcel in) {
                return new KeyCustomDTO(in);
            }

            @Override
            public KeyCustomDTO[] newArray(int size) {
                return new KeyCustomDTO[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(show);
            dest.writeTypedList(keyNum);
            dest.writeTypedList(keyAction);
            dest.writeTypedList(keyFunction);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public int getShow() {
            return show;
        }

        public List<ValueBean> getKey_num() {
            return keyNum;
        }

        public List<ValueBean> getKey_action() {
            return keyAction;
        }

        public List<ValueBean> getKey_function() {
            return keyFunction;
        }

        public void setShow(int show) {
            this.show = show;
        }

        public void setKey_num(List<ValueBean> key_num) {
            this.keyNum = key_num;
        }

        public void setKey_action(List<ValueBean> key_action) {
            this.keyAction = key_action;
        }

        public void setKey_function(List<ValueBean> key_function) {
            this.keyFunction = key_function;
        }
    }

    // Plain holder with no Parcelable support, so it travels only through the outer bean's fields
    // and accessors, never through writeToParcel.
    public static class WorkModeBean {
        public int show;
        public List value;

        public int getShow() {
            return show;
        }

        public List<ValueBean> getValue() {
            return value;
        }

        public void setShow(int show) {
            this.show = show;
        }

        public void setValue(List<ValueBean> value) {
            this.value = value;
        }
    }
}
