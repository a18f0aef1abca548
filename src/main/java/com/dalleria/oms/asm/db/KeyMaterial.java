/*
 * Mutable holder pairing a text label with two byte arrays, data and hash, and printing them
 * between labels from ByteArrayLabels and RegisterCmdResp. Setters keep the array references they
 * receive and getters hand back those same references, so later changes to an array by any holder
 * of it show through this object. Its own unmasking helper supplies ConfigTable with a column
 * label.
 */
package com.dalleria.oms.asm.db;

import com.dalleria.oms.auth.command.RegisterCmdResp;
import com.dalleria.oms.auth.util.ByteArrayLabels;

import java.util.Arrays;

public class KeyMaterial {
    private String label;
    private byte[] data;
    private byte[] hash;

    public String getLabel() {
        return label;
    }

    public byte[] getData() {
        return data;
    }

    public byte[] getHash() {
        return hash;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setHash(byte[] hash) {
        this.hash = hash;
    }

    /**
     * Arrays.toString prints bytes as signed decimals (0xFF, for example, as -1) and prints null
     * for an unset array.
     */
    @Override
    public String toString() {
        return ByteArrayLabels.decodeString("") + label + RegisterCmdResp.decodeLabel("") + Arrays.toString(data) + ByteArrayLabels.decodeString("") + Arrays.toString(hash) + RegisterCmdResp.decodeLabel("");
    }

    // Undoes the XOR mask, walking from the last character and alternating between two keys.
    public static String unmask(String string) {
        char[] chars = new char[string.length()];
        int i = chars.length - 1;
        while (i >= 0) {
            char c = string.charAt(i);
            int next = i - 1;
            chars[i] = (char) (c ^ 6);
            if (next < 0) {
                break;
            }
            i = next - 1;
            chars[next] = (char) (string.charAt(next) ^ 0x54);
        }

        return new String(chars);
    }

    public static String decode(String s) { return unmask(s); }
}
