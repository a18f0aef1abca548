package com.dalleria.touchen.onepass.sdk;

/**
 * Host of hidden-string decoder calls; no decoder is written, it returns its argument unchanged.
 */
class op_oa {
    static String G(String s) {
        return s;
    }
}
