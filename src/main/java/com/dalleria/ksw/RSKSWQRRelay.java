/*
 * Imports a certificate and private key from a relay server, driven by the text of a scanned QR
 * code. The constructor checks the native library state, Base64-decodes and natively decrypts the
 * QR text, and parses the plaintext into a URL, an auth number and a symmetric key.
 * requestAndParse posts the auth number and device details to that URL over HTTPS. Trust comes
 * from a supplied server certificate or from the platform defaults. It then splits the reply,
 * hex-decodes it and decrypts it with KSSeed CBC under the QR key, and slices out the
 * length-prefixed cert, key and optional km pair for the getters. serverUrl is static, so each
 * constructor call overwrites it for every instance.
 */
package com.dalleria.ksw;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;

import com.dalleria.crypto.KSBase64;
import com.dalleria.crypto.KSBigInt;
import com.dalleria.crypto.KSHex;
import com.dalleria.crypto.KSNative;
import com.dalleria.crypto.KSPem;
import com.dalleria.crypto.KSSeed;
import com.dalleria.crypto.QRByteDataBean;
import com.dalleria.crypto.ReqInfoBean;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

/**
 * All work runs inside the constructor, so a constructed object always holds at least cert and
 * key; securityLevel, used for QR decryption, comes from RSKSWCertRelay.
 */
public final class RSKSWQRRelay extends RSKSWCertRelay {
    public static String QRRELAY_ENC_ASSET = "";
    public static String QRRELAY_ENC_BASE64 = "";
    public static String QRRELAY_ENC_HEX = "hex";
    public static String QRRELAY_ENC_PEM = "";
    public static String[] QRRELAY_ENC = {"", "", "", ""};
    /**
     * Filled by requestAndParse from the decrypted server payload; kmCert and kmKey stay null
     * unless more than 16 bytes remain after the key entry.
     */
    private byte[] cert = null;
    private byte[] key = null;
    private byte[] kmCert = null;
    private byte[] kmKey = null;
    /**
     * When non-null, requestAndParse rejects QR addresses on another host, and the certificate
     * branch of postRequest keeps the connection's default hostname verifier instead of
     * HOST_VERIFIER.
     */
    private static String serverUrl = null;
    /**
     * Set by the constructor before requestAndParse, which reads its URL, auth number and key.
     */
    private QRByteDataBean qrData = null;
    Context context = null;
    /**
     * Delegates every check to the default HttpsURLConnection verifier; postRequest installs it
     * only when a server certificate is supplied and serverUrl is null.
     */
    public static HostnameVerifier HOST_VERIFIER = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    /**
     * urlOrPath carries the server certificate in the encoding named by format, or is null to use
     * the platform's default trust; every failure surfaces as an RSKSWException carrying an error
     * code.
     */
    public RSKSWQRRelay(String qr, String urlOrPath, Context context, String format, String serverUrl) throws RSKSWException {
        this.context = context;
        RSKSWQRRelay.serverUrl = serverUrl;
        // Initialises the library singleton before its state is queried; a negative state is
        // thrown as the error code.
        RSKSWLibrary.getInstance(context);
        int result = RSKSWLibrary.getLibraryState(RSKSWLibrary.FLAG_SIGN);
        if (result < 0) {
            throw new RSKSWException(result);
        }
        // Fixed 1000-byte output buffer for qrdecrypt; only the first qrPlainLen bytes are copied
        // out below.
        byte[] qrPlainBuf = new byte[1000];
        byte[] qrBuf;
        try {
            // trim drops whitespace around the scanned text; any decoding exception is reported as
            // a wrong QR code.
            qrBuf = KSBase64.decode(qr.trim());
        } catch (Exception ke) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_QRRELAY_WRONG_QRCODE);
        }
        // Returns the plaintext length, or a negative value on failure, which is rejected next.
        int qrPlainLen = KSNative.getInstance().qrdecrypt(qrPlainBuf, qrBuf, qrBuf.length, this.securityLevel);
        if (qrPlainLen == -1 || qrPlainLen < 0) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_QRRELAY_WRONG_QRCODE);
        }
        byte[] qrPlain = new byte[qrPlainLen];
        System.arraycopy(qrPlainBuf, 0, qrPlain, 0, qrPlainLen);
        // Must come before requestAndParse, which reads the URL, auth number and key from qrData.
        this.qrData = parseQrData(qrPlain);
        requestAndParse(urlOrPath, context, format);
    }

    /**
     * Uses QRRELAY_ENC_ASSET, so postRequest tests urlOrPath as an asset path first.
     */
    public RSKSWQRRelay(String qr, String urlOrPath, Context context) throws RSKSWException {
        this(qr, urlOrPath, context, QRRELAY_ENC_ASSET);
    }

    /**
     * Leaves serverUrl null: no host check is made, and HOST_VERIFIER is installed when a
     * certificate is given.
     */
    public RSKSWQRRelay(String qr, String urlOrPath, Context context, String format) throws RSKSWException {
        this(qr, urlOrPath, context, format, null);
    }

    public byte[] getKey() {
        return this.key;
    }

    public byte[] getCert() {
        return this.cert;
    }

    public byte[] getKmCert() {
        return this.kmCert;
    }

    public byte[] getKmKey() {
        return this.kmKey;
    }

    /**
     * Lets callers check the signing state without building a relay; the result is the same code
     * the constructor throws when negative.
     */
    public static int getLibraryState(Context context) {
        RSKSWLibrary.getInstance(context);
        return RSKSWLibrary.getLibraryState(RSKSWLibrary.FLAG_SIGN);
    }

    /**
     * Returns the value from the most recent constructor call, which is null after the three- and
     * four-argument forms.
     */
    public static String getServerUrl() {
        return serverUrl;
    }

    /**
     * urlorcert and primitive pass straight to postRequest as the certificate data and its format.
     */
    private void requestAndParse(String urlorcert, Context context, String primitive) throws RSKSWException {
        byte[] outdata;
        // Only the address from parseUrl is used later, because the name and value it may have
        // parsed are overwritten on the next two lines.
        ReqInfoBean requestinfo = parseUrl(new String(this.qrData.getUrl()));
        requestinfo.setName(RSKSWKeystore.decodeString(""));
        requestinfo.setValue(new String(this.qrData.getAuthNumber()));
        HashMap<String, String> param = new HashMap<>();
        if (requestinfo.getName() != null) {
            param.put(requestinfo.getName(), requestinfo.getValue());
            try {
                // Concatenates OS release, device model, app label and version info, URL-encoded
                // here; getQuery encodes every value again, so this one travels encoded twice.
                param.put(KSBigInt.decodeString(""), URLEncoder.encode(new StringBuilder().insert(0, RSKSWKeystore.decodeString("")).append(Build.VERSION.RELEASE).append("").append(Build.MODEL).append("").append(getAppLabel(context)).append("").append(buildVersionInfo(context)).toString(), KSBigInt.decodeString("")));
            } catch (UnsupportedEncodingException e) {
                throw new RSKSWException(RSKSWException.RSKSW_ERR_QRRELAY_NOT_SUPPORTED_ENCODING);
            }
        }
        // Runs before any network call, so a mismatched host fails without contacting the server.
        if (serverUrl != null && !isServerHost(requestinfo.getAddress(), serverUrl)) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_QRRELAY_WRONG_DOMAIN);
        }
        String resValue = postRequest(requestinfo.getAddress(), param, urlorcert, primitive);
        // null covers any HTTP status other than 200 or 201, and any exception that is not an
        // IOException, such as a plain-HTTP URL failing the HTTPS cast.
        if (resValue == null) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_QRRELAY_WRONG_QRCODE);
        }
        // Expects a status token followed by the payload; split never returns null, so only the
        // length check can fail.
        String[] result = resValue.split(RSKSWKeystore.decodeString(""));
        if (result == null || result.length < 2) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_QRRELAY_WRONG_QRCODE);
        }
        String serverkey = KSBigInt.decodeString("");
        // If the status token is not the expected success marker, the second token becomes the
        // message of the thrown exception.
        if (!result[0].equals(serverkey)) {
            throw new RSKSWException(result[1]);
        }
        try {
            // The payload is hex text; trim drops surrounding whitespace such as a trailing
            // newline before decoding.
            byte[] encdata = KSHex.decode(result[1].trim());
            outdata = decryptSeed(encdata);
        } catch (RSKSWException se) {
            throw new RSKSWException(se.errorCode);
        }
        // Each entry is prefixed by a 2-byte big-endian length: cert, key, then optionally kmCert and kmKey
        int offset = 0;
        // Example: leading bytes 0x01 0x2C give 1*256+44 = 300, so cert is bytes 2..301 and the
        // key length is read at offset 302; a length past the buffer end throws from arraycopy.
        int length = ((outdata[offset] & 255) * 256) + (outdata[offset + 1] & 255);
        this.cert = new byte[length];
        int offset2 = offset + 2;
        System.arraycopy(outdata, offset2, this.cert, 0, this.cert.length);
        int offset3 = offset2 + length;
        int keyLength = ((outdata[offset3] & 255) * 256) + (outdata[offset3 + 1] & 255);
        this.key = new byte[keyLength];
        int offset4 = offset3 + 2;
        System.arraycopy(outdata, offset4, this.key, 0, this.key.length);
        int offset5 = offset4 + keyLength;
        // decryptSeed leaves padding in place, so at most 16 trailing bytes count as padding;
        // anything longer is read as the km cert and key entries.
        if (outdata.length - offset5 > 16) {
            int kmcert_length = ((outdata[offset5] & 255) * 256) + (outdata[offset5 + 1] & 255);
            this.kmCert = new byte[kmcert_length];
            int offset6 = offset5 + 2;
            System.arraycopy(outdata, offset6, this.kmCert, 0, this.kmCert.length);
            int offset7 = offset6 + kmcert_length;
            // The km key length is read from the two bytes right after the km cert, in the same
            // big-endian form.
            this.kmKey = new byte[((outdata[offset7] & 255) * 256) + (outdata[offset7 + 1] & 255)];
            System.arraycopy(outdata, offset7 + 2, this.kmKey, 0, this.kmKey.length);
        }
    }

    private byte[] decryptSeed(byte[] indata) throws RSKSWException {
        // The IV is 16 zero bytes, so the QR key alone fixes the decryption.
        byte[] riv = new byte[16];
        for (int i = 0; i < riv.length; i++) {
            riv[i] = 0;
        }
        // Uses the key parsed from the QR code, which also binds the server reply to this QR code.
        byte[] outData = new KSSeed().CBCDecrypt(indata, riv, this.qrData.getKey());
        // The last byte is the padding count and must not exceed the 16-byte block; the padding is
        // checked but not removed.
        if (outData[outData.length - 1] > 16) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_SYM_WRONG_PADDING);
        }
        // Returns a copy of the whole decrypted buffer, padding included; requestAndParse relies
        // on that when it measures the remaining length.
        byte[] retData = new byte[outData.length];
        System.arraycopy(outData, 0, retData, 0, outData.length);
        return retData;
    }

    /** True when the address is on the server's host; the server is given as a URL or as a bare host name. */
    private static boolean isServerHost(String address, String server) {
        String host = Uri.parse(address).getHost();
        String serverHost = Uri.parse(server).getHost();
        // A server given as a bare name such as relay.local parses with no host, so the string
        // itself is compared; the match ignores case.
        return host != null && host.equalsIgnoreCase(serverHost != null ? serverHost : server);
    }

    private static String getAppLabel(Context c) {
        ApplicationInfo ai = c.getApplicationInfo();
        PackageManager pm = c.getPackageManager();
        // The label is cast to String for concatenation into the device-info parameter.
        return (String) pm.getApplicationLabel(ai);
    }

    private static String buildVersionInfo(Context c) {
        ApplicationInfo ai = c.getApplicationInfo();
        PackageManager pm = c.getPackageManager();
        String str = "";
        try {
            PackageInfo packageinfo = pm.getPackageInfo(ai.packageName, 0);
            // Gives versionName, a separator and versionCode; an empty string is returned when the
            // package lookup fails.
            return packageinfo.versionName + KSBigInt.decodeString("") + packageinfo.versionCode;
        } catch (PackageManager.NameNotFoundException ne) {
            return str;
        }
    }

    /**
     * Layout: type, version and service code at bytes 0-2, then URL, auth number and key, each
     * preceded by one unsigned length byte; input that is too short throws an unchecked index
     * exception.
     */
    private QRByteDataBean parseQrData(byte[] qrData) {
        QRByteDataBean qrByteDataBean = new QRByteDataBean();
        qrByteDataBean.setType(qrData[0]);
        qrByteDataBean.setVersion(qrData[1]);
        qrByteDataBean.setServiceCode(qrData[2]);
        // Masking with 255 keeps lengths 0-255; for example, a URL length of 20 puts the URL at
        // bytes 4..23 and the auth length at byte 24.
        int urlSize = qrData[3] & 255;
        byte[] urlData = new byte[urlSize];
        System.arraycopy(qrData, 4, urlData, 0, urlSize);
        qrByteDataBean.setUrl(urlData);
        int authSize = qrData[4 + urlSize] & 255;
        byte[] authData = new byte[authSize];
        System.arraycopy(qrData, 4 + urlSize + 1, authData, 0, authSize);
        qrByteDataBean.setAuthNumber(authData);
        int keySize = qrData[4 + urlSize + 1 + authSize] & 255;
        byte[] keyData = new byte[keySize];
        System.arraycopy(qrData, 4 + urlSize + 1 + authSize + 1, keyData, 0, keySize);
        qrByteDataBean.setKey(keyData);
        return qrByteDataBean;
    }

    /**
     * Returns the response body, or null for a non-2xx status or a non-IO failure; a null
     * certorpath means platform default trust.
     */
    private String postRequest(String urladdr, HashMap<String, String> param, String certorpath, String format) throws RSKSWException {
        InputStream is2;
        if (certorpath != null) {
            // Formats are tested in the order asset, Base64, hex, PEM, and the first equal one
            // decides how certorpath is read.
            if (format.equals(QRRELAY_ENC_ASSET)) {
                AssetManager asset = this.context.getAssets();
                try {
                    is2 = asset.open(certorpath);
                } catch (IOException ie) {
                    throw new RSKSWException(RSKSWException.RSKSW_ERR_QRRELAY_WRONG_SVRCERT);
                }
            } else if (format.equals(QRRELAY_ENC_BASE64)) {
                // This decoder reports failure by returning null, while the hex and PEM decoders
                // below signal it by throwing.
                byte[] result = KSBase64.decode(certorpath);
                if (result == null) {
                    throw new RSKSWException(RSKSWException.RSKSW_ERR_QRRELAY_WRONG_SVRCERT);
                }
                is2 = new ByteArrayInputStream(result);
            } else if (format.equals(QRRELAY_ENC_HEX)) {
                try {
                    byte[] result2 = KSHex.decode(certorpath);
                    is2 = new ByteArrayInputStream(result2);
                } catch (Exception ke) {
                    throw new RSKSWException(RSKSWException.RSKSW_ERR_QRRELAY_WRONG_SVRCERT);
                }
            } else if (format.equals(QRRELAY_ENC_PEM)) {
                try {
                    byte[] result3 = KSPem.decode(new String(certorpath));
                    is2 = new ByteArrayInputStream(result3);
                } catch (Exception ke2) {
                    throw new RSKSWException(RSKSWException.RSKSW_ERR_QRRELAY_WRONG_SVRCERT);
                }
            } else {
                throw new RSKSWException(RSKSWException.RSKSW_ERR_QRRELAY_WRONG_SVRCERT);
            }
            try {
                // The keystore type and password come from the decoder; the stream is closed only
                // after a successful load.
                KeyStore clientkeystore = KeyStore.getInstance(RSKSWKeystore.decodeString(""));
                clientkeystore.load(is2, KSBigInt.decodeString("").toCharArray());
                is2.close();
                TrustManagerFactory tmf = null;
                SSLContext context = null;
                try {
                    tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    // Builds a trust manager from this keystore alone, so only the certificates it
                    // holds are accepted as trust anchors.
                    tmf.init(clientkeystore);
                    context = SSLContext.getInstance(RSKSWKeystore.decodeString(""));
                    // Null key managers mean no client certificate is presented.
                    context.init(null, tmf.getTrustManagers(), null);
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                    throw new RSKSWException(RSKSWException.RSKSW_ERR_QRRELAY_NOT_SUPPORTED_KEYSOTRE);
                } catch (KeyStoreException e2) {
                    e2.printStackTrace();
                    throw new RSKSWException(RSKSWException.RSKSW_ERR_QRRELAY_NOT_SUPPORTED_KEYSOTRE);
                } catch (KeyManagementException e3) {
                    e3.printStackTrace();
                    throw new RSKSWException(RSKSWException.RSKSW_ERR_QRRELAY_NOT_SUPPORTED_KEYSOTRE);
                }
                String result4 = null;
                try {
                    URL url = new URL(urladdr);
                    HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                    // The custom socket factory must be set before any output or response call
                    // opens the connection.
                    conn.setSSLSocketFactory(context.getSocketFactory());
                    if (conn != null) {
                        String query = getQuery(param);
                        // Connect and read each wait up to 120000 ms, i.e. two minutes.
                        conn.setConnectTimeout(120000);
                        conn.setReadTimeout(120000);
                        conn.setRequestMethod(KSBigInt.decodeString(""));
                        conn.setDoInput(true);
                        conn.setDoOutput(true);
                        conn.setUseCaches(false);
                        // With a serverUrl set, hostname checking stays with the connection's
                        // default verifier.
                        if (serverUrl == null) {
                            conn.setHostnameVerifier(HOST_VERIFIER);
                        }
                        OutputStream out2 = conn.getOutputStream();
                        out2.write(query.toString().getBytes());
                        out2.flush();
                        int http_code = conn.getResponseCode();
                        // Only 200 and 201 count as success.
                        if (http_code != HttpURLConnection.HTTP_OK && http_code != HttpURLConnection.HTTP_CREATED) {
                            return null;
                        }
                        InputStream in2 = conn.getInputStream();
                        // Reads the whole body in 4096-char chunks with the charset named by the
                        // decoder, then disconnects.
                        char[] buffer = new char[4096];
                        InputStreamReader reader = new InputStreamReader(in2, RSKSWKeystore.decodeString(""));
                        StringWriter sw = new StringWriter();
                        while (true) {
                            int n = reader.read(buffer);
                            if (-1 == n) {
                                result4 = sw.toString();
                                conn.disconnect();
                                return result4;
                            }
                            sw.write(buffer, 0, n);
                        }
                    } else {
                        return null;
                    }
                } catch (Exception e4) {
                    // The SSL and connect exceptions are subclasses of IOException, so they must
                    // be tested before the IOException branch; a SocketTimeoutException is already
                    // caught there and also maps to TIMEOUT.
                    RSKSWLog.printStackTrace(e4);
                    if (e4 instanceof SSLHandshakeException) {
                        throw new RSKSWException(RSKSWException.RSKSW_ERR_QRRELAY_FAILTOCOMM);
                    } else if (e4 instanceof SSLPeerUnverifiedException) {
                        throw new RSKSWException(RSKSWException.RSKSW_ERR_QRRELAY_NOT_TRUSTED_SVR);
                    } else if (e4 instanceof ConnectException) {
                        throw new RSKSWException(RSKSWException.RSKSW_ERR_QRRELAY_NOT_TRUSTED_SVR);
                    } else if (e4 instanceof IOException) {
                        throw new RSKSWException(RSKSWException.RSKSW_ERR_QRRELAY_TIMEOUT);
                    } else if (e4 instanceof SocketTimeoutException) {
                        throw new RSKSWException(RSKSWException.RSKSW_ERR_QRRELAY_TIMEOUT);
                    } else {
                        return null;
                    }
                }
            } catch (KeyStoreException e5) {
                // Keystore errors map to NOT_SUPPORTED_KEYSOTRE; bad certificate bytes or a wrong
                // keystore password (CertificateException or IOException) map to WRONG_SVRCERT.
                e5.printStackTrace();
                throw new RSKSWException(RSKSWException.RSKSW_ERR_QRRELAY_NOT_SUPPORTED_KEYSOTRE);
            } catch (NoSuchAlgorithmException e6) {
                e6.printStackTrace();
                throw new RSKSWException(RSKSWException.RSKSW_ERR_QRRELAY_NOT_SUPPORTED_KEYSOTRE);
            } catch (CertificateException ce) {
                ce.printStackTrace();
                RSKSWLog.printStackTrace(ce);
                throw new RSKSWException(RSKSWException.RSKSW_ERR_QRRELAY_WRONG_SVRCERT);
            } catch (IOException ie2) {
                RSKSWLog.printStackTrace(ie2);
                throw new RSKSWException(RSKSWException.RSKSW_ERR_QRRELAY_WRONG_SVRCERT);
            }
        } else {
            KeyStore clientkeystore2 = null;
            TrustManagerFactory tmf2 = null;
            SSLContext context2 = null;
            try {
                tmf2 = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // Initialising with a null keystore makes the factory use the platform's default
                // trust store.
                tmf2.init(clientkeystore2);
                context2 = SSLContext.getInstance(RSKSWKeystore.decodeString(""));
                context2.init(null, tmf2.getTrustManagers(), null);
            } catch (NoSuchAlgorithmException e7) {
                e7.printStackTrace();
                throw new RSKSWException(RSKSWException.RSKSW_ERR_QRRELAY_NOT_SUPPORTED_KEYSOTRE);
            } catch (KeyStoreException e8) {
                e8.printStackTrace();
                throw new RSKSWException(RSKSWException.RSKSW_ERR_QRRELAY_NOT_SUPPORTED_KEYSOTRE);
            } catch (KeyManagementException e9) {
                e9.printStackTrace();
                throw new RSKSWException(RSKSWException.RSKSW_ERR_QRRELAY_NOT_SUPPORTED_KEYSOTRE);
            }
            String result5 = null;
            try {
                URL url2 = new URL(urladdr);
                // Same request as the certificate branch, except that no hostname verifier is
                // installed.
                HttpsURLConnection conn2 = (HttpsURLConnection) url2.openConnection();
                conn2.setSSLSocketFactory(context2.getSocketFactory());
                if (conn2 != null) {
                    String query2 = getQuery(param);
                    conn2.setConnectTimeout(120000);
                    conn2.setReadTimeout(120000);
                    conn2.setRequestMethod(KSBigInt.decodeString(""));
                    conn2.setDoInput(true);
                    conn2.setDoOutput(true);
                    conn2.setUseCaches(false);
                    OutputStream out3 = conn2.getOutputStream();
                    out3.write(query2.toString().getBytes());
                    out3.flush();
                    int http_code2 = conn2.getResponseCode();
                    if (http_code2 != HttpURLConnection.HTTP_OK && http_code2 != HttpURLConnection.HTTP_CREATED) {
                        return null;
                    }
                    InputStream in3 = conn2.getInputStream();
                    char[] buffer2 = new char[4096];
                    InputStreamReader reader2 = new InputStreamReader(in3, RSKSWKeystore.decodeString(""));
                    StringWriter sw2 = new StringWriter();
                    while (true) {
                        int n2 = reader2.read(buffer2);
                        if (-1 == n2) {
                            result5 = sw2.toString();
                            conn2.disconnect();
                            return result5;
                        }
                        sw2.write(buffer2, 0, n2);
                    }
                } else {
                    return null;
                }
            } catch (Exception e10) {
                RSKSWLog.printStackTrace(e10);
                if (e10 instanceof SSLHandshakeException) {
                    throw new RSKSWException(RSKSWException.RSKSW_ERR_QRRELAY_FAILTOCOMM);
                } else if (e10 instanceof SSLPeerUnverifiedException) {
                    throw new RSKSWException(RSKSWException.RSKSW_ERR_QRRELAY_NOT_TRUSTED_SVR);
                } else if (e10 instanceof ConnectException) {
                    throw new RSKSWException(RSKSWException.RSKSW_ERR_QRRELAY_NOT_TRUSTED_SVR);
                } else if (e10 instanceof IOException) {
                    throw new RSKSWException(RSKSWException.RSKSW_ERR_QRRELAY_TIMEOUT);
                } else if (e10 instanceof SocketTimeoutException) {
                    throw new RSKSWException(RSKSWException.RSKSW_ERR_QRRELAY_TIMEOUT);
                } else {
                    return null;
                }
            }
        }
    }

    /**
     * Joins the entries in HashMap iteration order, which is unspecified, URL-encoding each key
     * and value; an empty map yields an empty string and a null value throws.
     */
    public String getQuery(HashMap params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        Set<String> keys = (Set<String>) params.keySet();
        for (String key : keys) {
            if (first) {
                first = false;
            } else {
                sb.append(RSKSWKeystore.decodeString(""));
            }
            sb.append(URLEncoder.encode(key, KSBigInt.decodeString("")));
            sb.append(RSKSWKeystore.decodeString(""));
            sb.append(URLEncoder.encode(((String) params.get(key)).toString(), KSBigInt.decodeString("")));
        }
        return sb.toString();
    }

    /**
     * Returns null only for null input; without the first marker the whole line becomes the
     * address and name and value stay unset.
     */
    private ReqInfoBean parseUrl(String urlline) {
        ReqInfoBean reqInfoBean = new ReqInfoBean();
        if (urlline == null) {
            return null;
        }
        int split = urlline.indexOf(KSBigInt.decodeString(""));
        if (split < 0) {
            reqInfoBean.setAddress(urlline);
            return reqInfoBean;
        }
        reqInfoBean.setAddress(urlline.substring(0, split));
        // parsedTmp still starts with the marker itself, so any parsed name begins with it; the
        // value skips exactly one separator character.
        String parsedTmp = urlline.substring(split);
        int valueLength = parsedTmp.indexOf(RSKSWKeystore.decodeString(""));
        if (valueLength != -1) {
            reqInfoBean.setName(parsedTmp.substring(0, valueLength));
            reqInfoBean.setValue(parsedTmp.substring(valueLength + 1));
        }
        if (reqInfoBean.getValue() == null) {
            reqInfoBean.setValue("");
        }
        return reqInfoBean;
    }
}
