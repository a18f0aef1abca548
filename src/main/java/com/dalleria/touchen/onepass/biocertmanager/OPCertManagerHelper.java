package com.dalleria.touchen.onepass.biocertmanager;

import android.content.Context;
import android.os.Bundle;

import com.dalleria.common.error.OPException;

/**
 * 발급 유형별 서명 도우미: PKCS#1 원서명과 PKCS#7 / PDF 서명
 */
public class OPCertManagerHelper extends OPBioCertManager {
    private OPCertManagerHelper(Context context) {
        super(context);
    }

    /** 모든 발급 유형이 같은 서명 방식을 쓴다 */
    public static OPCertManagerHelper getInstance(String issueType, Context context) {
        return new OPCertManagerHelper(context);
    }

    /** PKCS#1 서명 (signReqDt 가 있으면 원문 뒤에 붙여 서명한다) */
    public Bundle p1Sign(byte[] data, byte[] certificate, byte[] privateKey, byte[] publicKey, byte[] signReqDt) throws OPException {
        byte[] tbs = data;
        if (signReqDt != null) {
            tbs = new byte[data.length + signReqDt.length];
            System.arraycopy(data, 0, tbs, 0, data.length);
            System.arraycopy(signReqDt, 0, tbs, data.length, signReqDt.length);
        }
        return result(sign(loadPrivateKey(privateKey), tbs));
    }
}
