// Stand-in for the Samsung Pass SDK's state exception (the SDK is not served): unchecked, with its type code.
package com.samsung.android.sdk.pass;

public class SpassInvalidStateException extends IllegalStateException {
    private final int type;

    public SpassInvalidStateException(String message, int type) {
        super(message);
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
