package com.dalleria.touchen.onepass.biocertmanager;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Base64;

import com.dalleria.common.OPHandler;
import com.dalleria.common.error.OPException;
import com.dalleria.common.http.RaonHttpRequest;
import com.dalleria.touchen.onepass.biocertmanager.callback.IOPResultCallback;
import com.dalleria.touchen.onepass.sdk.OnePassManager;
import com.dalleria.touchen.onepass.sdk.context.IssueCertContext;
import com.dalleria.touchen.onepass.sdk.context.IssueInfoContext;
import com.dalleria.touchen.onepass.sdk.state.ResponseUrlProvider;

import org.json.JSONObject;
import org.spongycastle.asn1.ASN1Set;
import org.spongycastle.asn1.BEROctetString;
import org.spongycastle.asn1.DERNull;
import org.spongycastle.asn1.DEROctetString;
import org.spongycastle.asn1.DERSet;
import org.spongycastle.asn1.cms.ContentInfo;
import org.spongycastle.asn1.cms.CMSObjectIdentifiers;
import org.spongycastle.asn1.cms.IssuerAndSerialNumber;
import org.spongycastle.asn1.cms.SignedData;
import org.spongycastle.asn1.cms.SignerIdentifier;
import org.spongycastle.asn1.cms.SignerInfo;
import org.spongycastle.asn1.nist.NISTObjectIdentifiers;
import org.spongycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.asn1.x509.Certificate;
import org.spongycastle.asn1.x9.X9ObjectIdentifiers;

import com.dalleria.touchen.onepass.biocertmanager.util.OPCertManagerUtil;

/**
 * 개인 인증서: 발급 요청(서버), 이미 만든 서명값(PKCS#1)으로 PKCS#7 SignedData 구성
 */
public class OPPrivateCertManager {
    private final Context context;

    public OPPrivateCertManager(Context context) {
        this.context = context;
    }

    /** 공개키와 소유 증명 서명으로 인증서 발급을 요청한다; 결과 번들의 "certificate" 는 DER */
    public void issue(byte[] publicKey, byte[] popSign, String rlCode, String authCode, String rlAddress, final IOPResultCallback callback) {
        IssueInfoContext info = new IssueInfoContext();
        info.setAuthCode(authCode);
        info.setRlCode(rlCode);
        info.setRlAddress(rlAddress);
        info.setPukHash(Base64.encodeToString(popSign, Base64.NO_WRAP));
        IssueCertContext request = new IssueCertContext();
        request.setCertificate(Base64.encodeToString(publicKey, Base64.NO_WRAP));
        request.setIssueInfoContext(info);
        RaonHttpRequest.response(context, ResponseUrlProvider.getBizUrl(), "issueCert", request.toJSON(), new OPHandler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle reply = msg.getData();
                Bundle result = new Bundle();
                try {
                    JSONObject obj = new JSONObject(reply.getString("resultData"));
                    int code = obj.optInt("resultCode");
                    if (code == OnePassManager.RESULT_OK) {
                        String cert = obj.getJSONObject("resultData").getString("certificate");
                        result.putByteArray("certificate", Base64.decode(cert, Base64.NO_WRAP));
                    }
                    callback.onResult(code, obj.optString("resultMsg"), result);
                } catch (Exception e) {
                    callback.onResult(6092, String.valueOf(reply.getString("resultMsg")), result);
                }
            }
        });
    }

    /** 원문을 담은 PKCS#7 SignedData */
    public byte[] p7SignFromP1Sign(byte[] signature, byte[] data, byte[] certificate, byte[] signReqDt, boolean ecKey) throws OPException {
        byte[] attrs = OPCertManagerUtil.getAthenticatedAttributes(data, null, certificate, signReqDt);
        return buildSignedData(signature, attrs, data, certificate, ecKey);
    }

    /** 원문 없이(detached) hash 에 대한 PKCS#7 SignedData (PDF 서명) */
    public byte[] pdfSignFromP1Sign(byte[] signature, byte[] hash, byte[] certificate, byte[] signReqDt, boolean ecKey) throws OPException {
        byte[] attrs = OPCertManagerUtil.getAthenticatedAttributes(null, hash, certificate, signReqDt);
        return buildSignedData(signature, attrs, null, certificate, ecKey);
    }

    static byte[] buildSignedData(byte[] signature, byte[] signedAttrs, byte[] content, byte[] certificate, boolean ecKey) throws OPException {
        try {
            Certificate cert = Certificate.getInstance(certificate);
            AlgorithmIdentifier digestAlg = new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256, DERNull.INSTANCE);
            AlgorithmIdentifier sigAlg = ecKey
                    ? new AlgorithmIdentifier(X9ObjectIdentifiers.ecdsa_with_SHA256)
                    : new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
            SignerInfo signer = new SignerInfo(
                    new SignerIdentifier(new IssuerAndSerialNumber(cert.getIssuer(), cert.getSerialNumber().getValue())),
                    digestAlg, ASN1Set.getInstance(signedAttrs), sigAlg, new DEROctetString(signature), null);
            ContentInfo encap = new ContentInfo(CMSObjectIdentifiers.data, content != null ? new BEROctetString(content) : null);
            SignedData signedData = new SignedData(new DERSet(digestAlg), encap, new DERSet(cert), null, new DERSet(signer));
            return new ContentInfo(CMSObjectIdentifiers.signedData, signedData).getEncoded("DER");
        } catch (Exception e) {
            throw new OPException(e.getMessage(), 6063);
        }
    }
}
