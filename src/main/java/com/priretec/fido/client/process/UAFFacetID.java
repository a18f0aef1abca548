package com.priretec.fido.client.process;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import java.security.MessageDigest;

/** The facet ID of an Android app: "android:apk-key-hash:" + base64 of the SHA-1 of its signing certificate. */
public class UAFFacetID {
	public static String getFacetId(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			byte[] cert = info.signatures != null && info.signatures.length > 0 ? info.signatures[0].toByteArray() : new byte[0];
			byte[] hash = MessageDigest.getInstance("SHA-1").digest(cert);
			return "android:apk-key-hash:" + Base64.encodeToString(hash, Base64.NO_WRAP | Base64.NO_PADDING);
		} catch (Exception e) {
			return null;
		}
	}
}
