// Jieli SDK stand-in (stubs/): the earbuds' settings report: name, battery per side and case
// (0-100, 0 = no case), ids and the key map (key 1 left / 2 right, action 1 single / 2 double ...).
package com.jieli.bluetooth.bean.response;

import java.util.List;

public class ADVInfoResponse {
    private final String deviceName;
    private final int leftDeviceQuantity, rightDeviceQuantity, chargingBinQuantity;
    private final int vid, uid, pid;
    private final List<KeySettings> keySettingsList;

    public ADVInfoResponse(String deviceName, int left, int right, int chargingBin, int vid, int uid, int pid,
                           List<KeySettings> keySettingsList) {
        this.deviceName = deviceName;
        this.leftDeviceQuantity = left;
        this.rightDeviceQuantity = right;
        this.chargingBinQuantity = chargingBin;
        this.vid = vid;
        this.uid = uid;
        this.pid = pid;
        this.keySettingsList = keySettingsList;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getLeftDeviceQuantity() {
        return leftDeviceQuantity;
    }

    public int getRightDeviceQuantity() {
        return rightDeviceQuantity;
    }

    public int getChargingBinQuantity() {
        return chargingBinQuantity;
    }

    public int getVid() {
        return vid;
    }

    public int getUid() {
        return uid;
    }

    public int getPid() {
        return pid;
    }

    public List<KeySettings> getKeySettingsList() {
        return keySettingsList;
    }

    public static class KeySettings {
        private int keyNum;
        private int action;
        private int function;

        public KeySettings(int keyNum, int action, int function) {
            this.keyNum = keyNum;
            this.action = action;
            this.function = function;
        }

        public int getKeyNum() {
            return keyNum;
        }

        public int getAction() {
            return action;
        }

        public int getFunction() {
            return function;
        }
    }
}
