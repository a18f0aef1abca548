package com.dalleria.oms.asm.api.dialog;

public class ASMAccessPinDlgHelper extends ASMAccessDlgHelper {
}
