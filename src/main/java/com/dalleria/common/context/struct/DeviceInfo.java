package com.dalleria.common.context.struct;

/**
 * One device of a registered login, with its certificates.
 */
public class DeviceInfo {
    private String deviceId;
    private CertInfo[] certList;

    public String getDeviceId() {
        return deviceId;
    }

    public CertInfo[] getCertList() {
        return certList;
    }
}
