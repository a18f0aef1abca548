package com.dalleria.common.context.struct;

/**
 * A certificate entry of a device in the registration-status answer. Also the host of a
 * hidden-string decoder: no decoder is in the tree, so it returns its argument unchanged.
 */
public class CertInfo {
    public static String unscrambleString(String str) {
        return str;
    }
}
