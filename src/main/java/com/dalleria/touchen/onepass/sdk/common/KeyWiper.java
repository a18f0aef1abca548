package com.dalleria.touchen.onepass.sdk.common;

import com.dalleria.common.util.OPByteUtils;

/**
 * 키 material 메모리 초기화
 */
public class KeyWiper {
    public static void wipe(byte[] key) {
        OPByteUtils.initByteArray(key);
    }
}
