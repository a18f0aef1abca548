/*
 * Holds one short authenticator index behind a plain getter and setter, and prints it between two
 * labels produced by RegisterInfoColumns.unmask. The class also carries its own unmasking helper,
 * with decode as a pass-through alias.
 */
package com.dalleria.oms.asm.db;

public class AuthIndexHolder {
    private short authIndex;

    public short getAuthIndex() {
        return authIndex;
    }

    public void setAuthIndex(short authIndex) {
        this.authIndex = authIndex;
    }

    @Override
    public String toString() {
        return RegisterInfoColumns.unmask("") + authIndex + RegisterInfoColumns.unmask("");
    }

    // Undoes the XOR mask, walking from the last character and alternating between two keys.
    public static String unmask(String string) {
        char[] chars = new char[string.length()];
        int i = chars.length - 1;
        while (i >= 0) {
            char c = string.charAt(i);
            int next = i - 1;
            // For a 3-char input, indices 2 and 0 take this first key and index 1 takes the
            // second. The break below ends odd lengths once index 0 is filled.
            chars[i] = (char) (c ^ 0x23);
            if (next < 0) {
                break;
            }
            i = next - 1;
            chars[next] = (char) (string.charAt(next) ^ 0x65);
        }

        return new String(chars);
    }

    public static String decode(String s) { return unmask(s); }
}
