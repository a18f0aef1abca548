package com.dalleria.oms.bioserver.context;

import com.dalleria.oms.asm.utility.GsonHolder;

/** The body of the bio server's "requestServiceRelease" request. */
public class RequestServiceReleaseContext {
    private final String command = "requestServiceRelease";
    private String deviceId;
    private String trId;
    private String[] keyIds;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setTrId(String trId) {
        this.trId = trId;
    }

    public void setKeyIds(String[] keyIds) {
        this.keyIds = keyIds;
    }

    public String toJSON() {
        return GsonHolder.gson.toJson(this);
    }
}
