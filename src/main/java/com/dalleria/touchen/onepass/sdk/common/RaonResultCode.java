package com.dalleria.touchen.onepass.sdk.common;

import com.dalleria.touchen.onepass.sdk.OnePassManager;

/**
 * SDK 결과코드 분류: 1200 성공, 60xx SDK 오류, 그 외는 UAF/ASM 오류
 */
public class RaonResultCode {
    public static final int TYPE_SUCCESS = 0;
    public static final int TYPE_SDK = 1;
    public static final int TYPE_UAF = 2;

    public static int getTypedCode(int resultCode) {
        if (resultCode == OnePassManager.RESULT_OK) {
            return TYPE_SUCCESS;
        }
        return resultCode >= 6000 && resultCode < 7000 ? TYPE_SDK : TYPE_UAF;
    }
}
