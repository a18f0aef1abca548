/*
 * An X509TrustManager that checks certificate chains against an optional CA set in
 * RaonHttpManager, falling back to the platform's default trust store. The constructor builds the
 * custom manager when CA bytes are present. It then builds the default manager from a factory
 * given a null KeyStore. Both take the first X509TrustManager their factory offers. Client and
 * server checks try the custom manager first; if it rejects the chain, the default manager checks
 * it again, so a chain trusted by either one passes.
 */
package com.dalleria.common.http;

import android.content.Context;

import com.dalleria.common.context.struct.CertInfo;
import com.dalleria.common.logger.OPLoggerManager;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.common.logger.RSLogger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class RaonTrustManager implements X509TrustManager {
    private static final String TAG = "RaonTrustManager";

    /**
     * Null when no CA bytes were set at construction. Setting the CA in RaonHttpManager later does
     * not change an existing instance.
     */
    private X509TrustManager customTrustManager = null;
    private X509TrustManager defaultTrustManager;
    private X509Certificate[] issuers = null;

    /**
     * Throws IOException when no default X509TrustManager is found, so a constructed instance
     * always has a non-null defaultTrustManager.
     */
    public RaonTrustManager(Context context) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
        OnePassLogger.d(TAG, "RaonTrustManager", RSLogger.unscrambleString(""));
        customTrustManager = null;
        if (RaonHttpManager.getCertificationCA() != null) {
            customTrustManager = this.createCustomTrustManager(context);
        }
        defaultTrustManager = this.createDefaultTrustManager();
        if (defaultTrustManager == null) {
            OnePassLogger.e(TAG, "RaonTrustManager", CertInfo.unscrambleString(""));
            OnePassLogger.d(TAG, "RaonTrustManager", RSLogger.unscrambleString(""));
            throw new IOException(CertInfo.unscrambleString(""));

        } else {
            OnePassLogger.d(TAG, "RaonTrustManager", RSLogger.unscrambleString(""));
            return;
        }

    }

    /**
     * Delegates with a null Context.
     */
    public RaonTrustManager() throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
        this(null);
    }

    /**
     * Appends each issuer accepted by the given manager to the list in order, without checking for
     * duplicates.
     */
    private void addIssuers(ArrayList<X509Certificate> certificates, X509TrustManager trustManager) {
        OnePassLogger.d(TAG, CertInfo.unscrambleString(""), RSLogger.unscrambleString(""));
        X509Certificate acceptedIssuers[] = trustManager.getAcceptedIssuers();
        int count = acceptedIssuers.length;
        for (int j = 0; j < count; j++) {
            X509Certificate certificate = acceptedIssuers[j];
            certificates.add(certificate);
        }

        OnePassLogger.d(TAG, CertInfo.unscrambleString(""), RSLogger.unscrambleString(""));
    }

    /**
     * Returns the first X509TrustManager among the factory's managers, or null if there is none.
     */
    private X509TrustManager findX509TrustManager(TrustManagerFactory factory) {
        OnePassLogger.d(TAG, CertInfo.unscrambleString(""), RSLogger.unscrambleString(""));
        TrustManager trustManagers[] = factory.getTrustManagers();
        for (int i = 0; i < trustManagers.length; i++) {
            TrustManager trustManager = trustManagers[i];
            if (trustManager instanceof X509TrustManager) {
                OnePassLogger.d(TAG, CertInfo.unscrambleString(""), RSLogger.unscrambleString(""));
                return (X509TrustManager) trustManager;
            }
        }

        OnePassLogger.d(TAG, CertInfo.unscrambleString(""), RSLogger.unscrambleString(""));
        return null;
    }

    private X509TrustManager createDefaultTrustManager() throws KeyStoreException, NoSuchAlgorithmException {
        OnePassLogger.d(TAG, CertInfo.unscrambleString(""), RSLogger.unscrambleString(""));
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the platform's default trusted CAs.
        factory.init((KeyStore) null);
        OnePassLogger.d(TAG, CertInfo.unscrambleString(""), RSLogger.unscrambleString(""));
        return this.findX509TrustManager(factory);
    }

    private X509TrustManager createCustomTrustManager(Context context) throws CertificateException, NoSuchAlgorithmException, KeyStoreException, IOException {
        OnePassLogger.d(TAG, CertInfo.unscrambleString(""), RSLogger.unscrambleString(""));
        // Checks the CA bytes again, so the method returns null instead of failing if they are
        // absent.
        if (RaonHttpManager.getCertificationCA() == null) {
            OnePassLogger.e(TAG, CertInfo.unscrambleString(""), RSLogger.unscrambleString(""));
            OnePassLogger.d(TAG, CertInfo.unscrambleString(""), RSLogger.unscrambleString(""));
            return null;
        }
        ByteArrayInputStream stream = new ByteArrayInputStream(RaonHttpManager.getCertificationCA());
        CertificateFactory certificateFactory = CertificateFactory.getInstance("");
        // generateCertificate reads a single certificate from the stream, so only the first
        // certificate in the CA bytes is used.
        X509Certificate certificate = (X509Certificate) certificateFactory.generateCertificate(stream);
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // load(null) initialises an empty store, so after the single entry is added the factory
        // trusts only that certificate.
        keyStore.load(null);
        keyStore.setCertificateEntry(CertInfo.unscrambleString(""), certificate);
        factory.init(keyStore);
        OnePassLogger.d(TAG, RSLogger.unscrambleString(""), CertInfo.unscrambleString(""));
        return this.findX509TrustManager(factory);
    }

    /**
     * A CertificateException from the custom manager is logged and swallowed, and the default
     * manager's verdict decides the outcome. Its exception propagates to the caller.
     */
    @Override
    public void checkClientTrusted(X509Certificate chain[], String authType) throws CertificateException {
        OnePassLogger.d(TAG, CertInfo.unscrambleString(""), RSLogger.unscrambleString(""));
        if (customTrustManager != null) {
            try {
                customTrustManager.checkClientTrusted(chain, authType);
            } catch (CertificateException e) {
                OnePassLogger.e(TAG, CertInfo.unscrambleString(""), RSLogger.unscrambleString("") + e.getMessage());
                OnePassLogger.e(TAG, CertInfo.unscrambleString(""), RSLogger.unscrambleString(""));
                defaultTrustManager.checkClientTrusted(chain, authType);
            }
        } else {
            defaultTrustManager.checkClientTrusted(chain, authType);
        }
        OnePassLogger.d(TAG, CertInfo.unscrambleString(""), RSLogger.unscrambleString(""));
    }

    @Override
    public void checkServerTrusted(X509Certificate chain[], String authType) throws CertificateException {
        OnePassLogger.d(TAG, CertInfo.unscrambleString(""), RSLogger.unscrambleString(""));
        // Chain details are logged only when writable logging is on. Here i counts the same way as
        // j and serves as the printed chain index.
        if (OPLoggerManager.GetIsWritableLog()) {
            int i = 0;
            int count = chain.length;
            for (int j = 0; j < count; j++) {
                X509Certificate certificate = chain[j];
                OnePassLogger.i(TAG, CertInfo.unscrambleString(""), RSLogger.unscrambleString("") + i);
                i++;
                OnePassLogger.i(TAG, CertInfo.unscrambleString(""), RSLogger.unscrambleString("") + certificate.getIssuerDN());
                OnePassLogger.i(TAG, CertInfo.unscrambleString(""), RSLogger.unscrambleString("") + certificate.getSubjectDN());
            }

        }
        // For example, a server chain signed by the configured CA passes at the custom check. A
        // chain from a public CA fails there and is then accepted by the default check.
        if (customTrustManager != null) {
            try {
                customTrustManager.checkServerTrusted(chain, authType);
            } catch (CertificateException e) {
                OnePassLogger.e(TAG, CertInfo.unscrambleString(""), RSLogger.unscrambleString("") + e.getMessage());
                OnePassLogger.e(TAG, CertInfo.unscrambleString(""), RSLogger.unscrambleString(""));
                defaultTrustManager.checkServerTrusted(chain, authType);
            }
        } else {
            defaultTrustManager.checkServerTrusted(chain, authType);
        }
        OnePassLogger.d(TAG, CertInfo.unscrambleString(""), RSLogger.unscrambleString(""));
    }

    /**
     * With a custom CA, only the custom manager's issuers are reported, even though the checks
     * also accept chains that the default manager trusts.
     */
    @Override
    public X509Certificate[] getAcceptedIssuers() {
        X509Certificate acceptedIssuers[] = null;
        OnePassLogger.d(TAG, CertInfo.unscrambleString(""), RSLogger.unscrambleString(""));
        if (customTrustManager != null) {
            OnePassLogger.i(TAG, CertInfo.unscrambleString(""), RSLogger.unscrambleString(""));
            acceptedIssuers = customTrustManager.getAcceptedIssuers();
        } else {
            OnePassLogger.i(TAG, CertInfo.unscrambleString(""), RSLogger.unscrambleString(""));
            acceptedIssuers = defaultTrustManager.getAcceptedIssuers();
        }
        OnePassLogger.d(TAG, CertInfo.unscrambleString(""), RSLogger.unscrambleString(""));
        return acceptedIssuers;
    }
}
