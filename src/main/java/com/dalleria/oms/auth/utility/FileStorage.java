package com.dalleria.oms.auth.utility;

import android.content.Context;

import com.priretec.fido.model.SecureDocument;
import com.priretec.fido.uaf.util.FileHelper;

import java.io.File;

/** The authenticator's files in the application's file folder. */
public class FileStorage {

    /** The file's bytes; null when it is missing or empty. */
    public static byte[] readBytes(Context context, String name) {
        File file = context.getFileStreamPath(name);
        if (name.isEmpty() || !file.isFile()) {
            return null;
        }
        byte[] data = FileHelper.readBytes(file.getPath());
        return data == null || data.length == 0 ? null : data;
    }

    /** The file as a document; null when it is missing or empty. */
    public static SecureDocument readDocument(Context context, String name) {
        byte[] data = readBytes(context, name);
        return data == null ? null : SecureDocument.parse(new String(data));
    }
}
