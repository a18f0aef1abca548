package com.dalleria.oms.bioserver.context;

import com.dalleria.oms.asm.utility.GsonHolder;

/** The body of the bio server's "requestServiceRegist" request. */
public class RequestServiceRegistContext {
    private final String command = "requestServiceRegist";
    private String bioData;
    private String deviceId;
    private String keyId;
    private String trId;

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

    public String toJSON() {
        return GsonHolder.gson.toJson(this);
    }
}
