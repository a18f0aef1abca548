package com.dalleria.ksw;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts files under a key made from the seed (SHA-256 of the seed: key, then IV),
 * whole or chunk by chunk. encrypt/decrypt return 0, or -8009 when a file can't be read or written.
 * Like its siblings, it refuses (RSKSWException with the library state) unless the library is
 * licensed to encrypt.
 */
public final class RSKSWFileManager {
    private static final int CHUNK = 4096;
    private static RSKSWFileManager instance = null;
    private byte[] seed = null;
    private InputStream lineInput = null;
    private Cipher lineCipher = null;

    private RSKSWFileManager() {
    }

    public static synchronized RSKSWFileManager getInstance(Context context) {
        RSKSWLibrary.getInstance(context);
        if (instance == null) {
            instance = new RSKSWFileManager();
        }
        return instance;
    }

    public void setSeed(byte[] seed) {
        this.seed = seed;
    }

    private Cipher cipher(int mode) throws RSKSWException {
        int state = RSKSWLibrary.getLibraryState(RSKSWLibrary.FLAG_ENCRYPT);
        if (state < 0) {
            throw new RSKSWException(state);
        }
        if (seed == null || seed.length == 0) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_INVALID_INPUT);
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(digest, 0, 16, "AES"), new IvParameterSpec(digest, 16, 16));
            return cipher;
        } catch (Exception e) {
            throw new RSKSWException(e);
        }
    }

    private int run(int mode, String inPath, String outPath) throws RSKSWException {
        Cipher cipher = cipher(mode);
        try (InputStream in = new FileInputStream(inPath); FileOutputStream out = new FileOutputStream(outPath)) {
            byte[] buf = new byte[CHUNK];
            int n;
            while ((n = in.read(buf)) > 0) {
                byte[] part = cipher.update(buf, 0, n);
                if (part != null) out.write(part);
            }
            out.write(cipher.doFinal());
            return 0;
        } catch (IOException e) {
            return RSKSWException.RSKSW_ERR_IO;
        } catch (Exception e) {
            throw new RSKSWException(e);
        }
    }

    public int encrypt(String inPath, String outPath) throws RSKSWException {
        return run(Cipher.ENCRYPT_MODE, inPath, outPath);
    }

    public int decrypt(String inPath, String outPath) throws RSKSWException {
        return run(Cipher.DECRYPT_MODE, inPath, outPath);
    }

    public void decryptByLine_Init(String inPath) throws RSKSWException {
        lineCipher = cipher(Cipher.DECRYPT_MODE);
        if (lineInput != null) {
            try {
                lineInput.close();
            } catch (IOException ignored) {
            }
            lineInput = null;
        }
        try {
            lineInput = new FileInputStream(inPath);
        } catch (IOException e) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_IO);
        }
    }

    /** The next decrypted chunk; null once the file is done. */
    public byte[] decryptByLine_Update() throws RSKSWException {
        if (lineInput == null) {
            return null;
        }
        try {
            byte[] buf = new byte[CHUNK];
            int n = lineInput.read(buf);
            if (n > 0) {
                byte[] part = lineCipher.update(buf, 0, n);
                return part != null ? part : new byte[0];
            }
            lineInput.close();
            lineInput = null;
            return lineCipher.doFinal();
        } catch (Exception e) {
            lineInput = null;
            throw new RSKSWException(e);
        }
    }
}
