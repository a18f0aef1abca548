package com.dalleria.cert;

import android.app.AlertDialog;
import android.content.Context;

public final class DialogHelper2 {

	Context context;
	AlertDialog.Builder dialogBuilder;

	public AlertDialog.Builder getAlertDialog() {
		return dialogBuilder;
	}

	public DialogHelper2(Context context, String title, String message) {
		this.context = context;
		dialogBuilder = (new android.app.AlertDialog.Builder(context))
				.setIcon(com.sz.pns.R.drawable.cert_dialog_info).setTitle(title).setMessage(message);
	}

	// Walks the string from the end, XOR-ing characters alternately with 0x3f and 0x75.
	public static String decodeText(String s) {
		int length = s.length();
		char ac[] = new char[length];
		int i = length - 1;
		while (i >= 0) {
			char c = s.charAt(i);
			int j = i - 1;
			ac[i] = (char) (c ^ 0x3f);
			if (j < 0) {
				break;
			}
			i = j - 1;
			ac[j] = (char) (s.charAt(j) ^ 0x75);
		}
		return new String(ac);
	}

	// the callers name this decoder so
	public static String decode(String s) { return decodeText(s); }
}
