/*
 * Names the tokeninfotbl table with its aaid, uvtoken and asmtoken columns, and reads the aaid as
 * text and both tokens as raw blobs from a Cursor's current row. generateRandomId fills 32 bytes
 * from SecureRandomSource, encodes them with ByteHelper.encode and wraps the result in labels from
 * StringTableA and Extension.
 */
package com.dalleria.oms.asm.db;

import android.database.Cursor;

import com.priretec.fido.rsa.SecureRandomSource;
import com.priretec.fido.rsa.StringTableA;
import com.priretec.fido.uaf.exception.TlvException;
import com.priretec.fido.uaf.util.ByteHelper;
import com.dalleria.oms.asm.command.Extension;

public class TokenColumns {
    public static final String aaidColumn = "aaid";
    public static final String uvTokenColumn = "uvtoken";
    public static final String asmTokenColumn = "asmtoken";
    public static final String tokenInfoTable = "tokeninfotbl";

    public static String readAaid(Cursor cursor) {
        int index = cursor.getColumnIndex(aaidColumn);
        return cursor.getString(index);
    }

    public static byte[] readAsmToken(Cursor cursor) {
        int index = cursor.getColumnIndex(asmTokenColumn);
        return cursor.getBlob(index);
    }

    public static byte[] readUvToken(Cursor cursor) {
        int index = cursor.getColumnIndex(uvTokenColumn);
        return cursor.getBlob(index);
    }

    public static String generateRandomId() {
        // 32 bytes is 256 random bits; the length of the encoded text depends on
        // ByteHelper.encode.
        byte[] bytes = new byte[32];
        try {
            SecureRandomSource.fillRandom(bytes);
        } catch (TlvException e) {
            // A TlvException from the random source yields null instead of an id, so callers must
            // handle a null result.
            return null;
        }

        String tokenId = ByteHelper.encode(bytes);
        String label = StringTableA.decodeString("") + tokenId + Extension.xorString("");
        return label;
    }

    public static String getTokenLabel() {
        return Extension.xorString("");
    }

    public static String getBlankLabel() {
        return StringTableA.decodeString("");
    }
}
