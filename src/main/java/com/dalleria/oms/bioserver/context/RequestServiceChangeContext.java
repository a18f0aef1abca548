package com.dalleria.oms.bioserver.context;

import com.dalleria.oms.asm.utility.GsonHolder;

/** The body of the bio server's "requestServiceChange" request. */
public class RequestServiceChangeContext {
    private final String command = "requestServiceChange";
    private String bioData;
    private String oldBioData;
    private String deviceId;
    private String keyId;
    private String trId;
    private String siteId;
    private String svcId;

    public void setBioData(String bioData) {
        this.bioData = bioData;
    }

    public void setOldBioData(String oldBioData) {
        this.oldBioData = oldBioData;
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

    public String toJSON() {
        return GsonHolder.gson.toJson(this);
    }
}
