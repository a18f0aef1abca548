package com.dalleria.oms.asm.api.dialog.samsungpass;

public class SPassManagerActivitry extends android.app.Activity {
}
