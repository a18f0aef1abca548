package com.dalleria.oms.asm.api.proc_dialog;

public class ASMAuthenticateHandler extends android.os.Handler {
}
