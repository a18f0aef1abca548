package com.dalleria.touchen.onepass.biocertmanager;

import android.content.Context;
import android.os.Bundle;

import com.dalleria.common.crypto.OPSha256;
import com.dalleria.common.error.OPException;
import com.dalleria.touchen.onepass.biocertmanager.util.OPCertManagerUtil;
import com.dalleria.touchen.onepass.sdk.OnePassManager;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 생체 인증서(바이오 인증키)로 PKCS#7 / PDF 서명
 */
public class OPBioCertManager {
    protected final Context context;

    public OPBioCertManager(Context context) {
        this.context = context;
    }

    /** 원문을 담은 PKCS#7 서명; 결과 번들: resultCode, resultMsg, signedData */
    public Bundle p7Sign(byte[] data, byte[] certificate, byte[] privateKey, byte[] publicKey, byte[] signReqDt) throws OPException {
        byte[] attrs = OPCertManagerUtil.getAthenticatedAttributes(data, null, certificate, signReqDt);
        PrivateKey key = loadPrivateKey(privateKey);
        byte[] signature = sign(key, attrs);
        return result(OPPrivateCertManager.buildSignedData(signature, attrs, data, certificate, isEc(key)));
    }

    /** PDF 서명: 원문 hash 에 대한 detached PKCS#7 */
    public Bundle pdfSign(byte[] data, byte[] certificate, byte[] privateKey, byte[] publicKey, byte[] signReqDt) throws OPException {
        byte[] attrs = OPCertManagerUtil.getAthenticatedAttributes(null, OPSha256.digest(data), certificate, signReqDt);
        PrivateKey key = loadPrivateKey(privateKey);
        byte[] signature = sign(key, attrs);
        return result(OPPrivateCertManager.buildSignedData(signature, attrs, null, certificate, isEc(key)));
    }

    static PrivateKey loadPrivateKey(byte[] encoded) throws OPException {
        PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(encoded);
        for (String algorithm : new String[] {"RSA", "EC"}) {
            try {
                return KeyFactory.getInstance(algorithm).generatePrivate(spec);
            } catch (Exception e) {
                // 다음 알고리즘
            }
        }
        throw new OPException("unsupported private key", 6066);
    }

    static boolean isEc(PrivateKey key) {
        return "EC".equals(key.getAlgorithm());
    }

    static byte[] sign(PrivateKey key, byte[] data) throws OPException {
        try {
            Signature signature = Signature.getInstance(isEc(key) ? "SHA256withECDSA" : "SHA256withRSA");
            signature.initSign(key);
            signature.update(data);
            return signature.sign();
        } catch (Exception e) {
            throw new OPException(e.getMessage(), 6063);
        }
    }

    static Bundle result(byte[] signedData) {
        Bundle bundle = new Bundle();
        bundle.putInt("resultCode", OnePassManager.RESULT_OK);
        bundle.putByteArray("signedData", signedData);
        return bundle;
    }
}
