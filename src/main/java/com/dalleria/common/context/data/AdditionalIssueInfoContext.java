package com.dalleria.common.context.data;

/**
 * Certificate-issue data in the server's additional info.
 */
public class AdditionalIssueInfoContext {
    private String issueType;
    private String rlCode;
    private String authCode;
    private String rlAddress;

    public String getIssueType() {
        return issueType;
    }

    public String getRlCode() {
        return rlCode;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getRlAddress() {
        return rlAddress;
    }

    @Override
    public String toString() {
        return "AdditionalIssueInfoContext{issueType=" + issueType + ", rlAddress=" + rlAddress + "}";
    }
}
