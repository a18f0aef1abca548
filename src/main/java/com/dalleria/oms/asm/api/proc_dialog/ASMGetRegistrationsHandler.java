package com.dalleria.oms.asm.api.proc_dialog;

public class ASMGetRegistrationsHandler extends android.os.Handler {
}
