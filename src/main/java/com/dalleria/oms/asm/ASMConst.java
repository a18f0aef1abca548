package com.dalleria.oms.asm;

/** The authenticator ids (as ASMGetInfoHandler.isSupported names them) by the way the ASM reaches them. */
public class ASMConst {
    /** Authenticators the ASM drives through its own dialog helpers (PIN, OS fingerprint, TEE, Samsung Pass, silent). */
    public static final String[] aaidsInAuthnr = {
            "0012#0002", "0012#0003", "0012#0004", "0012#0006",
            "0012#0020", "0012#0021", "0012#0022", "0012#0023",
            "0012#0052", "0012#0054", "0012#0058", "0012#0070"};

    /** Authenticators whose keys live in the TEE (Android M and later). */
    public static final String[] aaidsInTee = {"0012#0052", "0012#0054", "0012#0058"};

    /** Authenticators that issue a private certificate: none is named in the code. */
    public static final String[] aaidsPrivAuthnr = {};
}
