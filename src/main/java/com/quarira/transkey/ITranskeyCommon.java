/*
 * Turns a keypad key into a short text label and derives a hex device fingerprint. describeKey
 * decodes one key's character from TransKeyActivity's encoded tables, classifies it, and builds
 * the label from a prefix table plus an offset or index. deviceHash pads the SIM serial and device
 * id into byte buffers and passes them to BlockCipher.derive.
 */
package com.quarira.transkey;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.quarira.transkey.crypto2.BlockCipher;

public class ITranskeyCommon {
    static String emptyPrefix = "";
    static String[] labelPrefixes = new String[]{PopupWindows.decodeString(""),
            PopupWindows.decodeString(""),
            PopupWindows.decodeString(""),
            PopupWindows.decodeString(""),
            PopupWindows.decodeString("")};

    public static String describeKey(int kind, int idx) {
        // -4 is handled before any table lookup, so it never indexes an array.
        if (idx == -4) {
            return PopupWindows.decodeString("");
        }

        int blob = 0;
        // Kinds 4 to 9 pick a table; any other kind leaves blob at 0, which is still decoded. An
        // idx outside the chosen table throws ArrayIndexOutOfBoundsException.
        switch (kind) {
            case 4:
                blob = TransKeyActivity.encodedLowerKeys[idx];
                break;
            case 5:
                blob = TransKeyActivity.encodedUpperKeys[idx];
                break;
            case 6:
                blob = TransKeyActivity.encodedSymbolKeys[idx];
                break;
            case 7:
                blob = TransKeyActivity.encodedSpecialKeys[idx];
                break;
            case 8:
                blob = TransKeyActivity.encodedNumberKeys[idx];
                break;
            case 9:
                blob = TransKeyActivity.encodedTweetKeys[idx];
                break;
        }

        int value = (char) TransKeyCipher.DEC_WORD(blob);
        String description;

        // Letters are numbered from the start of their case, so 'c' gives prefix 0 plus 2 and 'C'
        // gives prefix 1 plus 2; digits append the key index, not the digit value.
        if (Character.isLowerCase((char)value)) {
            value -= 'a';
            description = new StringBuilder().insert(0, labelPrefixes[0]).append(value).toString();
        } else if (Character.isUpperCase((char)value)) {
            value -= 'A';
            description = new StringBuilder().insert(0, labelPrefixes[1]).append(value).toString();
        } else if (Character.isDigit((char)value)) {
            description = new StringBuilder().insert(0, labelPrefixes[2]).append(idx).toString();
        } else if (Character.isSpace((char)value)) {
            description = PopupWindows.decodeString("");
        } else if (idx >= 10 && idx < 21) {
            description = new StringBuilder().insert(0, labelPrefixes[2]).append(idx).toString();
        } else {
            int alt = idx;
            if (idx >= 21) {
                alt = idx - 11;
            }
            description = new StringBuilder().insert(0, labelPrefixes[3]).append(alt).toString();
        }

        return description;
    }

    public static String deviceHash(Context iContext) {
        TelephonyManager iTelManager = (TelephonyManager) iContext
                .getSystemService(PopupWindows.decodeString(""));
        String iSubId = iTelManager.getSimSerialNumber();
        String iDevId = iTelManager.getDeviceId();

        // If either identifier is missing, an empty string is returned rather than a partial hash.
        if (iSubId == null) {
            return "";
        }

        if(iDevId == null) {
            return "";
        }

        byte[] sha1_iv = new byte[20];

        byte[] data;

        // Buffers are at least 20 bytes and zero-padded: a 15-character serial gives 20 bytes
        // ending in 5 zeros, a 22-character one gives 22 bytes. Each copy takes as many bytes as
        // the string has characters.
        if(iSubId.length()<20)
            data = new byte[20];
        else
            data = new byte[iSubId.length()];

        byte[] input;

        if(iDevId.length()<20)
            input = new byte[20];
        else
            input = new byte[iDevId.length()];

        System.arraycopy(iSubId.getBytes(), 0, data, 0, iSubId.length());
        System.arraycopy(iDevId.getBytes(), 0, input, 0, iDevId.length());

        // sha1_iv is the 20-byte output buffer handed to derive and then rendered as hex.
        BlockCipher.derive(sha1_iv, data, input, 20);
        return TransKeyCipher.asHexString(sha1_iv);
    }
}
