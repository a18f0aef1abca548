package com.dalleria.oms.bioserver.context;

import com.dalleria.oms.asm.utility.GsonHolder;

/** The body of the bio server's "requestServiceChangeConfirm" request. */
public class RequestServiceChangeConfirmContext {
    private final String command = "requestServiceChangeConfirm";
    private String trId;

    public void setTrId(String trId) {
        this.trId = trId;
    }

    public String toJSON() {
        return GsonHolder.gson.toJson(this);
    }
}
