package com.sz.fspmobile.api.nfc;

import android.nfc.NdefRecord;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * NDEF Text 레코드 (상태 바이트, 언어 코드, 본문)
 */
public class TextRecord implements NfcParsedRecord {
	private final String text;

	private TextRecord(String text) {
		this.text = text;
	}

	public static boolean isText(NdefRecord record) {
		return record.getTnf() == NdefRecord.TNF_WELL_KNOWN
				&& Arrays.equals(record.getType(), NdefRecord.RTD_TEXT);
	}

	public static TextRecord parse(NdefRecord record) {
		byte[] payload = record.getPayload();
		int status = payload[0] & 0xff;
		Charset charset = Charset.forName((status & 0x80) == 0 ? "UTF-8" : "UTF-16");
		int langLength = status & 0x3f;
		return new TextRecord(new String(payload, 1 + langLength, payload.length - 1 - langLength, charset));
	}

	@Override
	public int getType() {
		return TYPE_TEXT;
	}

	@Override
	public String getData() {
		return text;
	}
}
