/*
 * Holds a registration-status result: the regYn and regMsg strings, an AAIDListContext with
 * accepted and registered authenticators, and an IssuedCertContext array. The setters store
 * references as given, and unset parts read as null.
 */
package kr.ac.caldania.kmobile.context;

public class ResultDataContext {
    private String regYn;
    private String regMsg;

    private AAIDListContext aaidList;
    private IssuedCertContext[] issuedCertList;

    public void setRegYn(String regYn) {
        this.regYn = regYn;
    }

    public void setRegMsg(String regMsg) {
        this.regMsg = regMsg;
    }

    public void setAaidList(AAIDListContext aaidList) {
        this.aaidList = aaidList;
    }

    public void setIssuedCertList(IssuedCertContext[] issuedCertList) {
        this.issuedCertList = issuedCertList;
    }

    public String getRegYn() {
        return regYn;
    }

    public String getRegMsg() {
        return regMsg;
    }

    public AAIDListContext getAaidList() {
        return aaidList;
    }

    public IssuedCertContext[] getIssuedCertList() {
        return issuedCertList;
    }
}
