package com.dalleria.common.context.struct;

/**
 * One registered login of the registration-status answer, with its devices.
 */
public class RegisteredInfo {
    private String loginId;
    private DeviceInfo[] deviceList;

    public String getLoginId() {
        return loginId;
    }

    public DeviceInfo[] getDeviceList() {
        return deviceList;
    }
}
