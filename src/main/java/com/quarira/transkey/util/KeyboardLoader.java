package com.quarira.transkey.util;

import android.content.Context;

import com.dalleria.license.RSLicenseChecker;
import com.quarira.transkey.crypto.StringTable;
import com.quarira.transkey.crypto2.Sha1;

/**
 * Checks the license file and the features it enables.
 */
public class KeyboardLoader {

    private final String tag = this.getClass().getSimpleName();
    private static final String EMPTY = "";
    private static final int DENIED_CODE = -1000;

    private String licenseFile;
    private Context context;
    private int result;
    private int features;

    public static final String[] BLOCKED_FRAMES = {
            Sha1.xorString(""),
            StringTable.xorDecode(""),
            Sha1.xorString(""),
            StringTable.xorDecode("")
    };

    public KeyboardLoader(Context context, String licenseFile) {
        this.licenseFile = licenseFile;
        this.context = context;
        this.result = 0;
        this.features = 0;
        init();
    }

    private void init() {

        Logger2.debug(tag, StringTable.xorDecode("") + licenseFile);
        Logger2.debug(tag, Sha1.xorString("") + hasBlockedFrame());

        if (hasBlockedFrame())
            return;

        RSLicenseChecker license = RSLicenseChecker.getInstance(context);

        result = license.checkLicenseFile(licenseFile+StringTable.xorDecode(""));

        Logger2.debug(tag, Sha1.xorString("") + result);

        if (result < 0) {

            result = license.checkLicenseFile(StringTable.xorDecode(""));
            if (result < 0) {
                return;
            }
        }

        boolean doubleCheck = license.doubleCheckLicense();

        Logger2.debug(tag, Sha1.xorString("") + doubleCheck);

        if (doubleCheck) {

            String features = license.getSchema_Options();

            Logger2.debug(tag, StringTable.xorDecode("") + features);

            if (features != null) {
                for (String feature : features.split(Sha1.xorString(""))) {
                    for (Feature f : Feature.values()) {
                        if (feature.equals(f.getLabel())) {
                            this.features += f.getBit();
                        }
                    }
                }
            }

            Logger2.debug(tag, StringTable.xorDecode("") + this.features);

        } else {
            result = -1;
        }
    }


    /**
     * Checks whether the license enables the given feature; if it does not,
     * the result is set to the denied code.
     * @param feature feature to check, or null to only return the result
     * @return the license check result
     */
    public int check(Feature feature) {

        if (feature == null || result < 0) {
            return result;
        }

        if (feature.getBit() !=  (feature.getBit() & features)) {
            result = DENIED_CODE;
        }

        Logger2.debug(tag, Sha1.xorString("") + result);

        return result;

    }

    /**
     * Determine if blocked frames are present
     * @return true if the current stack trace contains a blocked frame
     */
    public boolean hasBlockedFrame()
    {
        Exception e = new Exception();
        for (int j=0;j<e.getStackTrace().length;j++)
            for (int i=0;i<BLOCKED_FRAMES.length;i++)
                if (e.getStackTrace()[j].toString().contains(BLOCKED_FRAMES[i]))
                    return true;

        return false;
    }


    /**
     * @return the license check result
     */
    public int getResult() {
        return result;
    }

    /**
     * Returns the license check result as an int value
     * 0 or > 0 	= Success
     * < 0 			= Failure
     */
    public int verify() {
        return check(null);
    }
}
