/*
 * Groups a deviceId with that device's AuthenticatorInfoContext array and CertInfo array. Both
 * arrays are stored by reference with no checks, and any unset field reads as null.
 */
package kr.ac.caldania.kmobile.context;

import com.dalleria.common.context.struct.CertInfo;

public class DeviceListContext {
    private String deviceId;
    private AuthenticatorInfoContext[] aaidList;
    private CertInfo[] certList;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public AuthenticatorInfoContext[] getAaidList() {
        return aaidList;
    }

    public void setAaidList(AuthenticatorInfoContext[] aaidList) {
        this.aaidList = aaidList;
    }

    public CertInfo[] getCertList() {
        return certList;
    }

    public void setCertList(CertInfo[] certList) {
        this.certList = certList;
    }
}
