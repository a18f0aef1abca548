package com.sz.fspmobile.api.nfc;

import android.net.Uri;
import android.nfc.NdefRecord;

/**
 * NDEF URI 레코드 (Well-known U 또는 절대 URI)
 */
public class UriRecord implements NfcParsedRecord {
	private final Uri uri;

	private UriRecord(Uri uri) {
		this.uri = uri;
	}

	public static boolean isUri(NdefRecord record) {
		return record.toUri() != null;
	}

	public static UriRecord parse(NdefRecord record) {
		return new UriRecord(record.toUri());
	}

	@Override
	public int getType() {
		return TYPE_URI;
	}

	@Override
	public String getData() {
		return uri.toString();
	}
}
