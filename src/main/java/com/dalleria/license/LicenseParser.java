/*
 * Exposes a license's fields through getters: general license data from a LicenseInfo, host and
 * limit constraints from a SchemaInfo, and named feature entries from a FeatureInfo array. String
 * getters return the stored values directly. Count getters turn the stored text into ints through
 * parseCount, which maps missing or non-numeric text to -371. Feature queries match names exactly
 * against the features array, which starts null, so they give null or -372 until that array is
 * set. xorDecode is a static helper that touches no instance state.
 */
package com.dalleria.license;

public class LicenseParser
{
    protected String licenseData;
    protected LicenseInfo info;
    protected SchemaInfo schema;
    /**
     * Stays null after construction; every feature query treats null the same as having no
     * features.
     */
    protected FeatureInfo[] features;
    ServerResponse response;

    public static final String LICENSE = "LICENSE";
    public static final String LICENSE_SCHEMA = "LICENSE_SCHEMA";
    public static final String LICENSE_INFO = "LICENSE_INFO";
    public static final String FEATURE = "FEATURE";

    /**
     * Both parts get a back reference to this parser and are created at once, so the info and
     * schema getters can dereference them right after construction.
     */
    public LicenseParser() {
        this.info = new LicenseInfo(this);
        this.schema = new SchemaInfo(this);
        this.features = null;
    }

    public String getIssuer() {
        return this.info.issuer;
    }

    public String getSiteCode() {
        return this.info.siteCode;
    }

    public String getSiteName() {
        return this.info.siteName;
    }

    public String getIssuedDate() {
        return this.info.issuedDate;
    }

    public String getExpireDate() {
        return this.info.expireDate;
    }

    public String getProductName() {
        return this.info.productName;
    }

    public String getProductVersion() {
        return this.info.productVersion;
    }

    public String getLicenseType() {
        return this.info.licenseType;
    }

    public String getLicenseCode() {
        return this.info.licenseCode;
    }

    public String getLicenseData() {
        return this.licenseData;
    }

    public String getResponse() {
        return this.response.content;
    }

    public String[] getSchema_Domain() {
        return this.schema.domain;
    }

    public String[] getSchema_HostId() {
        return this.schema.hostId;
    }

    public String[] getSchema_Mac() {
        return this.schema.mac;
    }

    public String[] getSchema_Ip() {
        return this.schema.ip;
    }

    public String[] getSchema_AppId() {
        return this.schema.appId;
    }

    public String[] getSchema_Browser() {
        return this.schema.browser;
    }

    public String[] getSchema_Os() {
        return this.schema.os;
    }

    /**
     * A stored "-371" also parses to -371, so callers cannot tell it apart from missing or
     * unparsable text.
     */
    public int getSchema_WasInstanceCount() {
        return this.parseCount(this.schema.wasInstanceCount);
    }

    public int getSchema_CpuCoreCount() {
        return this.parseCount(this.schema.cpuCoreCount);
    }

    public int getSchema_UserCount() {
        return this.parseCount(this.schema.userCount);
    }

    public int getSchema_DeviceCount() {
        return this.parseCount(this.schema.deviceCount);
    }

    public String getSchema_Options() {
        return this.schema.options;
    }

    /**
     * Returns null rather than an empty array when there are no features; otherwise names come
     * back in array order.
     */
    public String[] getFeatureNames() {
        if (this.features == null || this.features.length == 0) {
            return null;
        }
        final String[] array = new String[this.features.length];
        for (int i = 0; i < this.features.length; ++i) {
            array[i] = this.features[i].getFeatureName();
        }
        return array;
    }

    /**
     * Searches twice, once to test and once to fetch; an unknown or null name gives null.
     */
    public String getFeature_Options(final String anObject) {
        if (this.findFeature(anObject) != null) {
            return this.findFeature(anObject).getOptions();
        }
        return null;
    }

    public String[] getFeature_AppId(final String anObject) {
        if (this.findFeature(anObject) != null) {
            return this.findFeature(anObject).getAppId();
        }
        return null;
    }

    public String[] getFeature_Browser(final String anObject) {
        if (this.findFeature(anObject) != null) {
            return this.findFeature(anObject).getBrowser();
        }
        return null;
    }

    /**
     * Gives -372 when no feature has this name, and -371 when one is found but its count text is
     * missing or non-numeric, so the two failures stay distinct.
     */
    public int getFeature_UserCount(final String anObject) {
        if (this.findFeature(anObject) != null) {
            return this.parseCount(this.findFeature(anObject).getUserCount());
        }
        return -372;
    }

    public int getFeature_DeviceCount(final String anObject) {
        if (this.findFeature(anObject) != null) {
            return this.parseCount(this.findFeature(anObject).getUserCount());
        }
        return -372;
    }

    /**
     * Repeats the findFeature search inline: a null name, a null array or no matching featureName
     * gives null, and the first match wins when names repeat.
     */
    public String getFeature_ExpireDate(final String anObject) {
        if (anObject != null && this.features != null) {
            for (int i = 0; i < this.features.length; ++i) {
                if (this.features[i].featureName != null && this.features[i].featureName.equals(anObject)) {
                    return this.features[i].getExpiredDate();
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Text outside int range, such as "3000000000", throws inside parseInt and lands in the catch
     * as -371; surrounding spaces also fail, since parseInt does not trim.
     */
    private int parseCount(final String s) {
        int int1;
        try {
            if (s == null || s.length() == 0) {
                return -371;
            }
            int1 = Integer.parseInt(s);
        }
        catch (Exception ex) {
            int1 = -371;
        }
        return int1;
    }

    /**
     * Walks backward from the last char, XORing it with '4' and the char before it with '\t',
     * alternating. The pattern is anchored at the end: for length 3, indexes 2 and 0 use '4' and
     * index 1 uses '\t'. Applying it twice gives back the input.
     */
    public static String xorDecode(String s) {
        final char[] chars = new char[s.length()];
        for (int i = s.length() - 1; i >= 0; --i) {
            chars[i] = (char)(s.charAt(i) ^ '4');
            // This second decrement moves to the partner char; the break stops an odd-length
            // string from writing index -1.
            if (--i < 0) {
                break;
            }
            chars[i] = (char)(s.charAt(i) ^ '\t');
        }
        s = new String(chars);
        return s;
    }

    /**
     * Linear scan with an exact, case-sensitive equals; features whose name is null are skipped.
     */
    private FeatureInfo findFeature(String s) {
        if (s != null && this.features != null) {
            for (int i = 0; i < this.features.length; ++i) {
                if (this.features[i].featureName != null && this.features[i].featureName.equals(s)) {
                    return this.features[i];
                }
            }
            return null;
        }
        return null;
    }
}
