package com.dalleria.license;

/**
 * A licence error with its (negative) code.
 */
public class LicenseException extends Exception {
    private final int code;

    public LicenseException(int code) {
        super("license error " + code);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
