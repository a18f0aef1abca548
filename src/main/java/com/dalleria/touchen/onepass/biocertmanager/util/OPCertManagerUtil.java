package com.dalleria.touchen.onepass.biocertmanager.util;

import com.dalleria.common.crypto.OPSha256;
import com.dalleria.common.error.OPException;

import org.spongycastle.asn1.ASN1EncodableVector;
import org.spongycastle.asn1.ASN1Encoding;
import org.spongycastle.asn1.DEROctetString;
import org.spongycastle.asn1.DERSet;
import org.spongycastle.asn1.cms.Attribute;
import org.spongycastle.asn1.cms.CMSAttributes;
import org.spongycastle.asn1.cms.CMSObjectIdentifiers;
import org.spongycastle.asn1.cms.Time;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * PKCS#7(CMS) 서명에 쓰는 값들
 */
public class OPCertManagerUtil {
    private static final String SIGN_TIME_FORMAT = "yyyyMMddHHmmss";

    /**
     * 서명 대상 signed attributes (contentType, signingTime, messageDigest) 의 DER(SET).
     * @param data 원문 (hash 가 없을 때 SHA-256 을 구한다)
     * @param hash 원문의 SHA-256
     * @param certificate 서명 인증서 (이 값에는 들어가지 않는다)
     * @param signReqDt 서명 요청 시각 (yyyyMMddHHmmss, 없으면 현재 시각)
     */
    public static byte[] getAthenticatedAttributes(byte[] data, byte[] hash, byte[] certificate, byte[] signReqDt) throws OPException {
        byte[] digest = hash != null ? hash : OPSha256.digest(data);
        ASN1EncodableVector attrs = new ASN1EncodableVector();
        attrs.add(new Attribute(CMSAttributes.contentType, new DERSet(CMSObjectIdentifiers.data)));
        attrs.add(new Attribute(CMSAttributes.signingTime, new DERSet(new Time(signingTime(signReqDt)))));
        attrs.add(new Attribute(CMSAttributes.messageDigest, new DERSet(new DEROctetString(digest))));
        try {
            return new DERSet(attrs).getEncoded(ASN1Encoding.DER);
        } catch (IOException e) {
            throw new OPException(e.getMessage(), 6063);
        }
    }

    /** 공개키(SubjectPublicKeyInfo DER, X.509 encoding) 그대로 */
    public static byte[] getSequencePubkeyInfo(byte[] publicKey) {
        return publicKey;
    }

    private static Date signingTime(byte[] signReqDt) {
        if (signReqDt != null) {
            SimpleDateFormat format = new SimpleDateFormat(SIGN_TIME_FORMAT, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return format.parse(new String(signReqDt));
            } catch (ParseException e) {
                // 형식이 다르면 현재 시각
            }
        }
        return new Date();
    }
}
