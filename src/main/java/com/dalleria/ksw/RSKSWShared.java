package com.dalleria.ksw;

import android.content.Context;

import com.dalleria.crypto.KSNative;
import com.dalleria.crypto.KSSign;

/**
 * State shared by the certificate manager and the CMP client: the context and the certificate
 * password mode, which decides how a typed password becomes the key password:
 * plain (password, secure keypad), PIN+bio (split secret E1 on the device, E2 with the app),
 * local bio (one key file holding an entry per authenticator OID) or multiple authenticators
 * (a key file per authenticator).
 */
public class RSKSWShared {
    public static Context context;

    public enum RSKSWConstCertPwdMode {
        PASSWORD(0), MTRANSKEY(1), PINBIO(2), PINBIO_SIGN(3), LOCALBIO(4),
        MULTIAUTHNR(10), MULTIAUTHNR_FINGER(11), MULTIAUTHNR_PIN(12), MULTIAUTHNR_PATTERN(13);

        private final int id;

        RSKSWConstCertPwdMode(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    /** Authenticator key OIDs: fingerprint, PIN, pattern */
    private static final int OID_FINGER = 25858;
    private static final int OID_PIN = 25865;
    private static final int OID_PATTERN = 25866;

    protected static RSKSWConstCertPwdMode certPwdMode = RSKSWConstCertPwdMode.PASSWORD;
    protected RSKSWConstCertPwdMode deviceInfo = RSKSWConstCertPwdMode.PASSWORD;
    /** local bio: the authenticator's key material joined to the password */
    protected byte[] keyData = null;
    /** PIN+bio: E1, the part kept on the device */
    protected byte[] pinBioData = null;
    /** PIN+bio: E2, the part handed to the app */
    protected byte[] pinBioKey = null;

    public static RSKSWConstCertPwdMode getCertPwdMode() {
        return certPwdMode;
    }

    public static boolean isPinBioMode(int id) {
        return isPinBioCertId(id) || isPinBioSignId(id);
    }

    public static boolean isPinBioCertId(int id) {
        return id == RSKSWConstCertPwdMode.PINBIO.getId();
    }

    public static boolean isPinBioSignId(int id) {
        return id == RSKSWConstCertPwdMode.PINBIO_SIGN.getId();
    }

    public static boolean isLocalBioMode(int id) {
        return id == RSKSWConstCertPwdMode.LOCALBIO.getId();
    }

    public static boolean isMultiAuthnrMode(int id) {
        return id >= RSKSWConstCertPwdMode.MULTIAUTHNR.getId() && id <= RSKSWConstCertPwdMode.MULTIAUTHNR_PATTERN.getId();
    }

    /** Modes whose key file holds one encrypted key per authenticator OID. */
    public static boolean isOidKeyMode(int id) {
        return isLocalBioMode(id);
    }

    public static int getOidByCertPwdMode(RSKSWConstCertPwdMode mode) {
        switch (mode) {
            case MULTIAUTHNR_FINGER: case LOCALBIO: return OID_FINGER;
            case MULTIAUTHNR_PIN: return OID_PIN;
            case MULTIAUTHNR_PATTERN: return OID_PATTERN;
            default: return 0;
        }
    }

    public void setCertPwdModeBioPin(byte[] e2) {
        certPwdMode = RSKSWConstCertPwdMode.PINBIO;
        deviceInfo = RSKSWConstCertPwdMode.PINBIO;
        pinBioKey = e2;
    }

    public void setCertPwdModeLocalBio(byte[] authnrKey) {
        certPwdMode = RSKSWConstCertPwdMode.LOCALBIO;
        deviceInfo = RSKSWConstCertPwdMode.LOCALBIO;
        keyData = authnrKey;
    }

    /** type: the authenticator's key OID (0 for the plain multi-authenticator mode) */
    public void setCertPwdModeMultiAuthnr(int type) {
        switch (type) {
            case OID_FINGER: certPwdMode = RSKSWConstCertPwdMode.MULTIAUTHNR_FINGER; break;
            case OID_PIN: certPwdMode = RSKSWConstCertPwdMode.MULTIAUTHNR_PIN; break;
            case OID_PATTERN: certPwdMode = RSKSWConstCertPwdMode.MULTIAUTHNR_PATTERN; break;
            default: certPwdMode = RSKSWConstCertPwdMode.MULTIAUTHNR;
        }
        deviceInfo = certPwdMode;
    }

    /** The key password for the current mode, in a new array the caller may wipe. */
    protected byte[] resolvePassword(RSKSWCertificate cert, byte[] password) throws RSKSWException {
        if (password == null) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_INVALID_PASSWORD);
        }
        int id = certPwdMode.getId();
        if (isPinBioMode(id)) {
            RSKSWBioPinKey bioPinKey = new RSKSWBioPinKey(context);
            byte[] pwd = bioPinKey.getBioPinPassword(password.clone(), pinBioKey, cert, 25865);
            if (pinBioKey == null) {
                pinBioData = bioPinKey.getE1();
                pinBioKey = bioPinKey.getE2();
            }
            return pwd;
        }
        if (isLocalBioMode(id) || isMultiAuthnrMode(id)) {
            return resolveAuthnrPassword(cert, password, getOidByCertPwdMode(certPwdMode));
        }
        return password.clone();
    }

    /** Password followed by the authenticator key material, when there is any. */
    protected byte[] resolveAuthnrPassword(RSKSWCertificate cert, byte[] password, int authnrOid) throws RSKSWException {
        if (password == null) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_INVALID_PASSWORD);
        }
        if (keyData == null || authnrOid <= 0) {
            return password.clone();
        }
        byte[] pwd = new byte[password.length + keyData.length];
        System.arraycopy(password, 0, pwd, 0, password.length);
        System.arraycopy(keyData, 0, pwd, password.length, keyData.length);
        return pwd;
    }

    /** E2 of a PIN+bio issue, base64. */
    public String getE2() {
        if (pinBioKey == null) {
            return null;
        }
        try {
            return RSKSWUtils.encode(pinBioKey, RSKSWUtils.RSKSW_ENCODING_BASE64);
        } catch (RSKSWException e) {
            return null;
        }
    }

    /** Brief signature of data with the certificate's (unencrypted) key. */
    protected byte[] signRequest(RSKSWCertificate cert, byte[] data) throws RSKSWException {
        return KSSign.briefSign(cert.getKeyData(), data, KSNative.getInstance().getSignAlg(cert.getCertData()));
    }
}
