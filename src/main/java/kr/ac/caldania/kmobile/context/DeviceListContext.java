package kr.ac.caldania.kmobile.context;

/**
 * Ties one deviceId to its authenticators and certificates; arrays are stored and returned by
 * reference.
 */
public class DeviceListContext {
    private String deviceId;
    private AuthenticatorInfoContext[] aaidList;
    private CertListContext[] certList;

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

    public CertListContext[] getCertList() {
        return certList;
    }

    public void setCertList(CertListContext[] certList) {
        this.certList = certList;
    }
}
