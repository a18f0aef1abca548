/*
 * Wraps an auth-token array for a response and converts the instance through the shared Gson
 * instance, as text or as a tree. The app ID and app certificate hash sit beside it in static
 * fields that any code can read and set without an instance.
 */
package com.dalleria.touchen.onepass.sdk.context;

import com.dalleria.touchen.onepass.sdk.common.JsonHelper;

public class AdditionalSPassResponseContext implements JsonConvertible {
    /**
     * Static, so one value is shared by every instance and a later setAppId or setAppCertHash
     * replaces it for all of them. With Gson's default settings, static fields are not written by
     * toJSON or getObject.
     */
    private static String appId;
    private static String appCertHash;
    private String[] authToken;

    public void setAuthToken(String[] authToken) {
        this.authToken = authToken;
    }

    public String[] getAuthToken() {
        return this.authToken;
    }

    public static void setAppId(String appId) {
        AdditionalSPassResponseContext.appId = appId;
    }

    public static void setAppCertHash(String appCertHash) {
        AdditionalSPassResponseContext.appCertHash = appCertHash;
    }

    public static String getAppId() {
        return AdditionalSPassResponseContext.appId;
    }

    public static String getAppCertHash() {
        return AdditionalSPassResponseContext.appCertHash;
    }

    public String toJSON() {
        return JsonHelper.gson.toJson(this);
    }

    public Object getObject() {
        return JsonHelper.gson.toJsonTree(this);
    }
}
