package com.dalleria.oms.bioserver.context;

import com.dalleria.oms.asm.utility.GsonHolder;

/** The body of the bio server's "requestServiceChkLockSts" request. */
public class RequestServiceLockStatusContext {
    private final String command = "requestServiceChkLockSts";
    private String keyId;
    private String siteId;
    private String svcId;
    private String deviceId;

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public void setSvcId(String svcId) {
        this.svcId = svcId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String toJSON() {
        return GsonHolder.gson.toJson(this);
    }
}
