/*
 * Provides static file helpers that each log the path, call FileHelper and report success as a
 * boolean or a nullable result. readFileInto turns a file's raw bytes into text with ByteCodec and
 * stores that text, behind a prefix, in a SecureDocument the caller supplies. loadDocument instead
 * reads the file as UTF-8 text and parses it into a new SecureDocument. writeTextFile and
 * writeBytesFile write a string or a byte array to a path. The only state shared across calls is
 * the constant TAG, and decodeXorString is a separate character transform that decode wraps.
 */
package com.dalleria.oms.asm.store;

import com.priretec.fido.model.SecureDocument;
import com.priretec.fido.codec.ByteCodec;
import com.priretec.fido.uaf.util.FileHelper;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.context.FailAuthContext;
import com.dalleria.oms.auth.utility.crypto.TlvParser;

public class SdCardReadWriter {
    private static final String TAG = "SDReadWriter";
    
    /**
     * Returns false and leaves the caller's buffer untouched when FileHelper.readBytes yields
     * null; on success it replaces the buffer's content and returns true.
     */
    static boolean readFileInto(String path, SecureDocument buffer) {
        OnePassLogger.d(
            TAG,
            FailAuthContext.unscrambleString(""),
            TlvParser.unscramble(""));
        OnePassLogger.i(
            TAG,
            FailAuthContext.unscrambleString(""),
            new StringBuilder().insert(0, TlvParser.unscramble("")).append(path).toString());
        byte[] fileData = FileHelper.readBytes(path);
        if (fileData == null) {
            OnePassLogger.w(
                TAG,
                FailAuthContext.unscrambleString(""),
                TlvParser.unscramble(""));
            OnePassLogger.d(
                TAG,
                FailAuthContext.unscrambleString(""),
                TlvParser.unscramble(""));
            return false;
        }
        String encoded = ByteCodec.encode(fileData);
        // The builder is empty, so insert(0, …) then append yields the FailAuthContext prefix
        // followed by the encoded file data.
        buffer.setContent(new StringBuilder().insert(0, FailAuthContext.unscrambleString("")).append(encoded).toString());
        OnePassLogger.d(
            TAG,
            TlvParser.unscramble(""),
            FailAuthContext.unscrambleString(""));
        return true;
    }
    
    /**
     * Returns null for two different causes, an unreadable file or content that
     * SecureDocument.parse rejects, so a caller cannot tell them apart from the result.
     */
    static SecureDocument loadDocument(String path) {
        OnePassLogger.d(
            TAG,
            TlvParser.unscramble(""),
            FailAuthContext.unscrambleString(""));
        OnePassLogger.i(
            TAG,
            TlvParser.unscramble(""),
            new StringBuilder().insert(0, FailAuthContext.unscrambleString("")).append(path).toString());
        String content = FileHelper.readString(path, "UTF-8");
        if (content == null) {
            OnePassLogger.w(
                TAG,
                TlvParser.unscramble(""),
                FailAuthContext.unscrambleString(""));
            OnePassLogger.d(
                TAG,
                TlvParser.unscramble(""),
                FailAuthContext.unscrambleString(""));
            return null;
        }
        // Initialised to null so that the catch path falls through and returns null.
        SecureDocument doc = null;
        try {
            doc = SecureDocument.parse(content);
        } catch (Exception e) {
            OnePassLogger.e(
                TAG,
                TlvParser.unscramble(""),
                new StringBuilder().insert(0, FailAuthContext.unscrambleString("")).append(e.getMessage()).toString());
        }
        OnePassLogger.d(
            TAG,
            TlvParser.unscramble(""),
            FailAuthContext.unscrambleString(""));
        return doc;
    }
    
    /**
     * The result is exactly FileHelper.writeString's success flag; the path and the full content
     * are logged before the write is attempted.
     */
    static boolean writeTextFile(String path, String content) {
        OnePassLogger.d(
            TAG,
            TlvParser.unscramble(""),
            FailAuthContext.unscrambleString(""));
        OnePassLogger.i(
            TAG,
            TlvParser.unscramble(""),
            new StringBuilder().insert(0, FailAuthContext.unscrambleString("")).append(path).toString());
        OnePassLogger.i(
            TAG,
            TlvParser.unscramble(""),
            new StringBuilder().insert(0, FailAuthContext.unscrambleString("")).append(content).toString());
        if (!FileHelper.writeString(path, content, "UTF-8")) {
            OnePassLogger.w(
                TAG,
                TlvParser.unscramble(""),
                FailAuthContext.unscrambleString(""));
            OnePassLogger.d(
                TAG,
                TlvParser.unscramble(""),
                FailAuthContext.unscrambleString(""));
            return false;
        } else {
            OnePassLogger.d(
                TAG,
                TlvParser.unscramble(""),
                FailAuthContext.unscrambleString(""));
            return true;
        }
    }
    
    /**
     * Takes the data first and the path second, the reverse of writeTextFile's argument order.
     */
    static boolean writeBytesFile(byte[] data, String path) {
        OnePassLogger.d(
            TAG,
            TlvParser.unscramble(""),
            FailAuthContext.unscrambleString(""));
        OnePassLogger.i(
            TAG,
            TlvParser.unscramble(""),
            new StringBuilder().insert(0, FailAuthContext.unscrambleString("")).append(path).toString());
        if (!FileHelper.writeBytes(data, path)) {
            OnePassLogger.w(
                TAG,
                TlvParser.unscramble(""),
                FailAuthContext.unscrambleString(""));
            OnePassLogger.d(
                TAG,
                TlvParser.unscramble(""),
                FailAuthContext.unscrambleString(""));
            return false;
        } else {
            OnePassLogger.d(
                TAG,
                TlvParser.unscramble(""),
                FailAuthContext.unscrambleString(""));
            return true;
        }
    }
    
    // Walks the string from the end, XOR-ing characters alternately with 0x1c and 0x62.
    public static String decodeXorString(String input) {
        int length = input.length();
        char[] result = new char[length];
        // The index starts at the last character, so the last character is always paired with 0x1c
        // whatever the length.
        int i = length - 1;
        // Each pass handles up to two characters: with "ab", index 1 gives 'b' (0x62) ^ 0x1c =
        // 0x7e '~', then index 0 gives 'a' (0x61) ^ 0x62 = 0x03. An empty input skips the loop and
        // returns an empty string.
        while (i >= 0) {
            result[i] = (char)(input.charAt(i) ^ 0x1c);
            i--;
            // For odd lengths the 0x1c step consumes index 0, and this break stops the loop before
            // the 0x62 step would read index -1.
            if (i < 0) break;
            result[i] = (char)(input.charAt(i) ^ 0x62);
            i--;
        }
        return new String(result);
    }

    public static String decode(String s) { return decodeXorString(s); }
}
