package com.dalleria.oms.asm.utility;

import android.content.Context;

import com.priretec.fido.model.SecureDocument;

/** Checks the authenticator's installation data before it is stored. */
public class StorageVerifier {

    /** The opened document holds at least minLines lines, between its begin and end markers. */
    public static boolean verify(Context context, SecureDocument doc, int minLines, String begin, String end) {
        String content = doc.getContent();
        return content != null && content.startsWith(begin) && content.trim().endsWith(end)
                && content.split("\n").length >= minLines;
    }

    /** The named file of the reset authenticator is in the application's file folder. */
    public static boolean verify(Context context, String name) {
        return !name.isEmpty() && context.getFileStreamPath(name).isFile();
    }
}
