package com.dalleria.license;

/**
 * The LICENSE_INFO part of a licence.
 */
public class LicenseInfo {
    final LicenseParser parser;
    public String issuer;
    public String siteCode;
    public String siteName;
    public String issuedDate;
    public String expireDate;
    public String productName;
    public String productVersion;
    public String licenseType;
    public String licenseCode;

    public LicenseInfo(LicenseParser parser) {
        this.parser = parser;
    }
}
