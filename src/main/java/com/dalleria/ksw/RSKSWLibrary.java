/*
 * Keeps one process-wide instance whose constructor checks a license file, confirms it with a
 * second check, loads the native crypto library and turns the license's option string into feature
 * bits. The result is stored in the static libraryState: non-negative values are a bit set of
 * granted features and negative values are error codes. Other classes pass a feature flag to
 * getLibraryState to learn whether that feature may run. A failed check leaves no instance, so the
 * next getInstance call repeats the whole check.
 */
package com.dalleria.ksw;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Log;

import com.dalleria.crypto.KSNative;
import com.dalleria.crypto.KSPkcs1PublicKey;
import com.dalleria.license.RSLicenseChecker;

public final class RSKSWLibrary {
    Context context = null;
    private static RSKSWLibrary instance = null;
    private static final String LIBRARY_FILE_PATH = "/libRSKSW_Android_Core.so";
    /**
     * Feature flags are distinct powers of two, so several can be combined in libraryState with
     * bitwise OR.
     */
    protected static int FLAG_NONE = 0;
    protected static int FLAG_CERT = 1;
    protected static int FLAG_ENCRYPT = 4;
    protected static int FLAG_ICRP = 8;
    protected static int FLAG_SIGN = 16;
    protected static int FLAG_KEY = 32;
    protected static int FLAG_PUSH = 64;
    protected static String CERT_KEYWORD = "CERT";
    protected static String ENCRYPT_KEYWORD = "";
    protected static String ICRP_KEYWORD = "ICRP";
    protected static String SIGN_KEYWORD = "";
    protected static String KEY_KEYWORD = "";
    protected static String PUSH_KEYWORD = "CRPUSH";
    /**
     * Holds -8010 until a check runs; checkResult and applyFlags overwrite it.
     */
    protected static int libraryState = -8010;

    public boolean isTempLicense() {
        RSLicenseChecker licenseChecker = RSLicenseChecker.getInstance(context);

        // Logs the expiry date only for a TEST license; the return value repeats the same type
        // comparison.
        if (licenseChecker.getLicenseType().equals("TEST")) {
            Log.e("raon", RSKSWSidManager.decodeString("") + licenseChecker.getExpireDate());
        }

        return RSLicenseChecker.getInstance(context).getLicenseType().equals("TEST");
    }

    private RSKSWLibrary(Context context) throws RSKSWException {
        this.context = context;
        int _lib_result;

        RSLicenseChecker checker = RSLicenseChecker.getInstance(context);
        _lib_result = checker.checkLicenseFile(KSPkcs1PublicKey.decodeString(""));
        Log.e("raon", RSKSWSidManager.decodeString("") + _lib_result);
        // A negative license-file result is stored and thrown here, so the later steps run only
        // after the file check passes.
        checkResult(_lib_result);

        boolean _lib_bool_result = checker.doubleCheckLicense();
        if (!_lib_bool_result) {
            // A failed second check is recorded as -8011 and aborts construction before the native
            // library loads.
            checkResult(-8011);
        }

        Log.e(KSPkcs1PublicKey.decodeString(""), RSKSWSidManager.decodeString("") + _lib_bool_result);
        initJniLib(this.context);
        applyFlags(checker.getSchema_Options());
    }

    /**
     * Stores a negative code before throwing, so getLibraryState keeps reporting it after
     * getInstance returns null.
     */
    private static void checkResult(int libraryStateCode) throws RSKSWException {
        if (libraryStateCode < 0) {
            libraryState = libraryStateCode;
            if (libraryStateCode < 0) {
                throw new RSKSWException(libraryState);
            }
        }
    }

    private void applyFlags(String options) throws RSKSWException {
        // Null or empty options leave the state at 0, which getLibraryState reports as -8013 for
        // any nonzero flag.
        libraryState = 0;

        if (options != null && options.length() > 0) {
            // Keywords are matched as substrings anywhere in the options, so one option string can
            // set several flags.
            if (options.contains(CERT_KEYWORD)) {
                libraryState |= FLAG_CERT;
            }

            if (options.contains(ENCRYPT_KEYWORD)) {
                libraryState |= FLAG_ENCRYPT;
            }

            if (options.contains(ICRP_KEYWORD)) {
                libraryState |= FLAG_ICRP;
            }

            if (options.contains(SIGN_KEYWORD)) {
                libraryState |= FLAG_SIGN;
            }

            if (options.contains(KEY_KEYWORD)) {
                libraryState |= FLAG_KEY;
            }

            if (options.contains(PUSH_KEYWORD)) {
                libraryState |= FLAG_PUSH;
            }

            if (libraryState == 0) {
                libraryState = -8012;
            }
        }

        RSKSWLog.e(KSPkcs1PublicKey.decodeString(""), RSKSWSidManager.decodeString("") + String.format(KSPkcs1PublicKey.decodeString(""), libraryState));
    }

    /**
     * The context from the first successful call is kept; later contexts are ignored, and a failed
     * construction returns null.
     */
    public static synchronized RSKSWLibrary getInstance(Context context) {
        if (instance == null) {
            try {
                instance = new RSKSWLibrary(context);
            } catch (RSKSWException e) {
                instance = null;
                RSKSWLog.printStackTrace(e);
            }
        }

        return instance;
    }

    public static String getLibraryDirAPI(Context context) {
        if (Build.VERSION.SDK_INT >= 9) {
            ApplicationInfo appInfo = context.getApplicationContext().getApplicationInfo();
            // API level 9 and above use the app's native library directory; older levels fall back
            // to the data directory plus a suffix.
            return appInfo.nativeLibraryDir + RSKSWSidManager.decodeString("");
        } else {
            String dataDir = context.getApplicationInfo().dataDir;
            return dataDir + KSPkcs1PublicKey.decodeString("");
        }
    }

    public static int getLibraryState(int flag) {
        int result = 0;

        // For example, state 9 with flag 8 gives 8, state 1 with flag 8 gives -8013, a negative
        // state such as -8011 is returned as is, and flag 0 returns the whole state.
        if (libraryState >= 0 && flag != 0) {
            if ((libraryState & flag) != flag) {
                return -8013;
            }

            result = libraryState & flag;
        } else {
            result = libraryState;
        }

        return result;
    }

    /**
     * Only makes sure the KSNative singleton exists, and returns 0 on every call.
     */
    public static synchronized int initJniLib(Context context) throws RSKSWException {
        KSNative.getInstance();
        return 0;
    }
}
