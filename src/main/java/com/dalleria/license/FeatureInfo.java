package com.dalleria.license;

/**
 * One FEATURE entry of a licence.
 */
public class FeatureInfo {
    public String featureName;
    String options;
    String[] appId;
    String[] browser;
    String userCount;
    String expiredDate;

    public String getFeatureName() {
        return featureName;
    }

    public String getOptions() {
        return options;
    }

    public String[] getAppId() {
        return appId;
    }

    public String[] getBrowser() {
        return browser;
    }

    public String getUserCount() {
        return userCount;
    }

    public String getExpiredDate() {
        return expiredDate;
    }
}
