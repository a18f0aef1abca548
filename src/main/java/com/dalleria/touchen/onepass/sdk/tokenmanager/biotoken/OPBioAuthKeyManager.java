package com.dalleria.touchen.onepass.sdk.tokenmanager.biotoken;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

/**
 * 바이오 인증키(공개키, 개인키 PKCS#8, 인증서 DER): 앱 저장소에 Base64 로 보관된 값을 읽는다
 */
public class OPBioAuthKeyManager {
    private static final String PREFS = "onepass_bioauthkey";
    private static OPBioAuthKeyManager instance = null;
    private final SharedPreferences prefs;

    private OPBioAuthKeyManager(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized OPBioAuthKeyManager getInstance(Context context) {
        if (instance == null) {
            instance = new OPBioAuthKeyManager(context);
        }
        return instance;
    }

    public static synchronized void Release() {
        instance = null;
    }

    public byte[] getPublicKey() {
        return load("publicKey");
    }

    public byte[] getPrivateKey() {
        return load("privateKey");
    }

    public byte[] getCertificate() {
        return load("certificate");
    }

    private byte[] load(String name) {
        String value = prefs.getString(name, null);
        return value == null ? null : Base64.decode(value, Base64.NO_WRAP);
    }
}
