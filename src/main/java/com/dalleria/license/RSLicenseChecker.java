package com.dalleria.license;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * The licence checker. A licence is only good once its issuer's signature is verified, and no
 * issuer key can be had, so this checker refuses every licence: checkLicenseFile returns -101 when
 * the file (in the app's assets, else at a path) is absent and -102 for any file that is there;
 * doubleCheckLicense is false. The licence fields of LicenseParser stay empty.
 */
public class RSLicenseChecker extends LicenseParser {
    public static final int ERR_NO_FILE = -101;
    public static final int ERR_UNVERIFIED = -102;

    private static RSLicenseChecker instance = null;
    private Context context;

    public static synchronized RSLicenseChecker getInstance(Context context) {
        if (instance == null) {
            instance = new RSLicenseChecker();
        }
        if (context != null) {
            instance.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        return instance;
    }

    public synchronized int checkLicenseFile(String fileName) {
        if (fileName == null || fileName.isEmpty()) {
            return ERR_NO_FILE;
        }
        if (new File(fileName).isFile()) {
            return ERR_UNVERIFIED;
        }
        if (context == null) {
            return ERR_NO_FILE;
        }
        try (InputStream in = context.getAssets().open(fileName)) {
            return ERR_UNVERIFIED;
        } catch (IOException e) {
            return ERR_NO_FILE;
        }
    }

    public boolean doubleCheckLicense() {
        return false;
    }
}
