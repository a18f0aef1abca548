package com.dalleria.oms.asm.api.dialog.ui.pin;

public class NewPinCustomView extends android.widget.LinearLayout {
}
