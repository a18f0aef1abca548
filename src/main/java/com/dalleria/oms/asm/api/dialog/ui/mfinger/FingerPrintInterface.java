package com.dalleria.oms.asm.api.dialog.ui.mfinger;

public interface FingerPrintInterface {
}
