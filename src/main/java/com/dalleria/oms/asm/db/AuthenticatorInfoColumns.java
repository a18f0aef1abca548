/*
 * Names the authenticatorinfotbl table and its columns, and converts fields of a Cursor's current
 * row into Java values with one static reader per column. Each reader resolves the column index by
 * name on every call and reads it as text, short or int; the four flag columns are read as an int
 * compared with 1. None of the readers moves the cursor, so the caller must position it on a row
 * first. Two label getters and a two-key unmasking helper with two aliases complete the class.
 */
package com.dalleria.oms.asm.db;

import android.database.Cursor;

import com.dalleria.oms.auth.change.DeregisterProcessor;

public class AuthenticatorInfoColumns {
    public static final String aaidColumn = "aaid";
    public static final String userVerificationColumn = "userverification";
    public static final String iconColumn = "icon";
    public static final String matcherProtectionColumn = "matcherprotection";
    public static final String attachmentHintColumn = "attachmenthint";
    public static final String tcDisplayColumn = "tcdisplay";
    public static final String tcContentTypeColumn = "tccontenttype";
    public static final String authAlgColumn = "authenticationalg";
    public static final String assertionSchemeColumn = "assertionscheme";
    public static final String authenticatorTypeColumn = "authenticatortype";
    public static final String descriptionColumn = "description";
    public static final String titleColumn = "title";
    public static final String attestationTypesColumn = "attestationtypes";
    public static final String asmVersionsColumn = "asmversions";
    public static final String emptyColumn = "";
    public static final String keyProtectionColumn = "keyprotection";
    public static final String userEnrolledColumn = "isuserenrolled";
    public static final String hasSettingsColumn = "hassettings";
    public static final String secondFactorOnlyColumn = "issecondfactoronly";
    public static final String authenticatorIndexColumn = "authenticatorindex";
    public static final String supportedExtensionIdsColumn = "supportedextensionids";
    public static final String roamingColumn = "isroamingauthenticator";
    public static final String authenticatorInfoTable = "authenticatorinfotbl";

    public static String readAaid(Cursor cursor) {
        cursor.getBlob(cursor.getColumnIndex(aaidColumn));
        // getColumnIndex returns -1 for a name the query did not select, so any query feeding
        // these readers must include every column it reads.
        int index = cursor.getColumnIndex(aaidColumn);
        return cursor.getString(index);
    }

    public static String readAsmVersions(Cursor cursor) {
        int index = cursor.getColumnIndex(asmVersionsColumn);
        return cursor.getString(index);
    }

    public static String readAssertionScheme(Cursor cursor) {
        int index = cursor.getColumnIndex(assertionSchemeColumn);
        return cursor.getString(index);
    }

    /**
     * Returned as a short, whereas AuthenticatorInfo2 keeps attachmentHint as a String, so callers
     * filling the bean have to convert between the two.
     */
    public static short readAttachmentHint(Cursor cursor) {
        int index = cursor.getColumnIndex(attachmentHintColumn);
        return cursor.getShort(index);
    }

    public static String readAttestationTypes(Cursor cursor) {
        int index = cursor.getColumnIndex(attestationTypesColumn);
        return cursor.getString(index);
    }

    /**
     * Protection codes, the algorithm and the index come back as shorts, matching the short fields
     * of AuthenticatorInfo2.
     */
    public static short readAuthenticationAlg(Cursor cursor) {
        int index = cursor.getColumnIndex(authAlgColumn);
        return cursor.getShort(index);
    }

    public static short readAuthenticatorIndex(Cursor cursor) {
        int index = cursor.getColumnIndex(authenticatorIndexColumn);
        return cursor.getShort(index);
    }

    public static String readAuthenticatorType(Cursor cursor) {
        int index = cursor.getColumnIndex(authenticatorTypeColumn);
        return cursor.getString(index);
    }

    public static String readDescription(Cursor cursor) {
        int index = cursor.getColumnIndex(descriptionColumn);
        return cursor.getString(index);
    }

    public static String readIcon(Cursor cursor) {
        int index = cursor.getColumnIndex(iconColumn);
        return cursor.getString(index);
    }

    public static short readKeyProtection(Cursor cursor) {
        int index = cursor.getColumnIndex(keyProtectionColumn);
        return cursor.getShort(index);
    }

    public static short readMatcherProtection(Cursor cursor) {
        int index = cursor.getColumnIndex(matcherProtectionColumn);
        return cursor.getShort(index);
    }

    public static String readSupportedExtensionIds(Cursor cursor) {
        int index = cursor.getColumnIndex(supportedExtensionIdsColumn);
        return cursor.getString(index);
    }

    public static String readTcContentType(Cursor cursor) {
        int index = cursor.getColumnIndex(tcContentTypeColumn);
        return cursor.getString(index);
    }

    /**
     * Also a short, against the String tcDisplay field of AuthenticatorInfo2.
     */
    public static short readTcDisplay(Cursor cursor) {
        int index = cursor.getColumnIndex(tcDisplayColumn);
        return cursor.getShort(index);
    }

    public static String readTitle(Cursor cursor) {
        int index = cursor.getColumnIndex(titleColumn);
        return cursor.getString(index);
    }

    /**
     * The only reader using getInt for a non-flag column, in step with the int userVerification
     * field of AuthenticatorInfo2.
     */
    public static int readUserVerification(Cursor cursor) {
        int index = cursor.getColumnIndex(userVerificationColumn);
        return cursor.getInt(index);
    }

    public static String getSettingsTableName() {
        return RegisterInfoColumns.unmask("");
    }
    public static String getDefaultLabel() {
        return DeregisterProcessor.decodeString("");
    }

    public static String readBlankColumn(Cursor cursor) {
        int index = cursor.getColumnIndex(emptyColumn);
        return cursor.getString(index);
    }

    /**
     * Flags are stored as integers, and only an exact 1 reads as true: a stored 0, 2 or -1 all
     * yield false. The other three flag readers below apply the same rule.
     */
    public static boolean hasSettings(Cursor cursor) {
        int index = cursor.getColumnIndex(hasSettingsColumn);
        return cursor.getInt(index) == 1;
    }

    public static boolean isRoamingAuthenticator(Cursor cursor) {
        int index = cursor.getColumnIndex(roamingColumn);
        return cursor.getInt(index) == 1;
    }

    public static boolean isSecondFactorOnly(Cursor cursor) {
        int index = cursor.getColumnIndex(secondFactorOnlyColumn);
        return cursor.getInt(index) == 1;
    }

    public static boolean isUserEnrolled(Cursor cursor) {
        int index = cursor.getColumnIndex(userEnrolledColumn);
        return cursor.getInt(index) == 1;
    }

    // Undoes the XOR mask, walking from the last character and alternating between two keys.
    public static String unmask(String string) {
        // Output length equals input length. A zero-length input skips the loop, and a null input
        // fails at length().
        char[] chars = new char[string.length()];
        int i = chars.length - 1;
        while (i >= 0) {
            char c = string.charAt(i);
            int next = i - 1;
            // Every second position counted back from the end uses this key: with 5 characters,
            // indices 4, 2 and 0 take it, and indices 3 and 1 take the second key.
            chars[i] = (char) (c ^ 0x71);
            if (next < 0) {
                break;
            }
            // Jumps two positions because each pass writes a pair: the current index and the one
            // just before it.
            i = next - 1;
            chars[next] = (char) (string.charAt(next) ^ 0x07);
        }

        return new String(chars);
    }

    /**
     * Both aliases delegate to unmask unchanged, so all three names give the same result.
     */
    public static String decode(String s) { return unmask(s); }

    public static String decodeString(String s) { return unmask(s); }
}
