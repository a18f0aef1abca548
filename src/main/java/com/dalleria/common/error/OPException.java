package com.dalleria.common.error;

/**
 * Error of the OnePass modules, carrying a result code.
 */
public class OPException extends Exception {
    private final int code;

    public OPException(String message) {
        this(message, -1);
    }

    public OPException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
