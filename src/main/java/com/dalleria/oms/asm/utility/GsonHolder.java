package com.dalleria.oms.asm.utility;

import com.google.gson.Gson;
import com.priretec.fido.uaf.application.GJson;

/** The Gson of the ASM contexts: the one the FIDO client holds. */
public class GsonHolder {
    public static Gson gson = GJson.gson;
}
