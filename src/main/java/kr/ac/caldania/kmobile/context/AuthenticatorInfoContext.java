/*
 * Describes one authenticator with six string fields: aaid, verification type and name, vendor
 * name and id, and key id. Each setter stores its argument as given and each getter returns it
 * with no checks, so unset fields read as null. Instances fill the arrays of AAIDListContext,
 * DeviceListContext and ResultDataContext2.
 */
package kr.ac.caldania.kmobile.context;

public class AuthenticatorInfoContext {
    private String aaid;
    private String verificationType;
    private String verificationNm;
    private String vendorNm;
    private String vendorId;
    private String keyId;

    public void setAaid(String aaid) {
        this.aaid = aaid;
    }

    public void setVerificationType(String verificationType) {
        this.verificationType = verificationType;
    }

    public void setVerificationNm(String verificationNm) {
        this.verificationNm = verificationNm;
    }

    public void setVendorNm(String vendorNm) {
        this.vendorNm = vendorNm;
    }

    public void setVendorId(String vendorId) {
        this.vendorId = vendorId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public String getAaid() {
        return aaid;
    }

    public String getVerificationType() {
        return verificationType;
    }

    public String getVerificationNm() {
        return verificationNm;
    }

    public String getVendorNm() {
        return vendorNm;
    }

    public String getVendorId() {
        return vendorId;
    }

    public String getKeyId() {
        return keyId;
    }
}
