package com.dalleria.oms.bioserver.context;

import com.dalleria.oms.asm.utility.GsonHolder;

/** The body of the bio server's "requestServiceVerify" request. */
public class RequestServiceVerifyContext {
    private final String command = "requestServiceVerify";
    private String bioData;
    private String deviceId;
    private String keyId;
    private String trId;
    private String siteId;
    private String svcId;
    private String aaid;

    public void setBioData(String bioData) {
        this.bioData = bioData;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public void setTrId(String trId) {
        this.trId = trId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public void setSvcId(String svcId) {
        this.svcId = svcId;
    }

    public void setAaid(String aaid) {
        this.aaid = aaid;
    }

    public String toJSON() {
        return GsonHolder.gson.toJson(this);
    }
}
