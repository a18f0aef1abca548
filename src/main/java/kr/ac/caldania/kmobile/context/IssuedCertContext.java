/*
 * Describes one issued certificate as plain strings: an aaid, issue type, serial number, issuer
 * and subject DNs, and notAfter. Nothing is parsed or validated, so notAfter stays text and any
 * date comparison has to parse it first.
 */
package kr.ac.caldania.kmobile.context;

public class IssuedCertContext {
    private String aaid;
    private String issueType;
    private String serialNumber;
    private String issuerDn;
    private String subjectDn;
    private String notAfter;

    public void setAaid(String aaid) {
        this.aaid = aaid;
    }

    public void setIssueType(String issueType) {
        this.issueType = issueType;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setIssuerDn(String issuerDn) {
        this.issuerDn = issuerDn;
    }

    public void setSubjectDn(String subjectDn) {
        this.subjectDn = subjectDn;
    }

    public void setNotAfter(String notAfter) {
        this.notAfter = notAfter;
    }

    public String getAaid() {
        return aaid;
    }

    public String getIssueType() {
        return issueType;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getIssuerDn() {
        return issuerDn;
    }

    public String getSubjectDn() {
        return subjectDn;
    }

    public String getNotAfter() {
        return notAfter;
    }
}
