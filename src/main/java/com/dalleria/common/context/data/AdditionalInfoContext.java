package com.dalleria.common.context.data;

import com.dalleria.common.util.OPGson;
import com.dalleria.touchen.onepass.sdk.context.MultiSignDataContext;

/**
 * The server's additional info of a request, handed from the client to the authenticator as JSON.
 */
public class AdditionalInfoContext {
    private String jobType;
    private String trId;
    private String deviceId;
    private String siteId;
    private String svcId;
    private String userId;
    private String customChallenge;
    private String[] onScreen;
    private AdditionalIssueInfoContext issueInfo;
    private AdditionalCertInfoContext[] certInfo;
    private MultiSignDataContext[] multiSignData;

    public String getJobType() {
        return jobType;
    }

    public String getTrId() {
        return trId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getSitdId() {
        return siteId;
    }

    public String getSvcId() {
        return svcId;
    }

    public String getUserId() {
        return userId;
    }

    public String getCustomChallenge() {
        return customChallenge;
    }

    public String[] getOnScreen() {
        return onScreen;
    }

    public AdditionalIssueInfoContext getIssueInfoContext() {
        return issueInfo;
    }

    public AdditionalCertInfoContext[] getCertInfoContext() {
        return certInfo;
    }

    public MultiSignDataContext[] getMultiSignData() {
        return multiSignData;
    }

    public String toJSON() {
        return OPGson.gson.toJson(this);
    }

    public static AdditionalInfoContext fromJSON(String json) {
        return OPGson.gson.fromJson(json, AdditionalInfoContext.class);
    }
}
