/*
 * Common view of one parsed NDEF record: a type code and its data string.
 */
package com.sz.fspmobile.api.nfc;

public interface NfcParsedRecord {
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_URI = 2;

    public int getType();

    public String getData();
}
