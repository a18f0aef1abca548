/*
 * Keeps process-wide HTTP settings in static fields: an optional CA certificate, connection and
 * read timeouts in seconds, an optional SSL socket factory and extra request properties. Other
 * code reads these values. RaonTrustManager, for one, builds its custom trust manager only when
 * the CA bytes are non-null.
 */
package com.dalleria.common.http;

import java.util.HashMap;

import javax.net.ssl.SSLSocketFactory;

public class RaonHttpManager {

    private static byte[] certificationCA;
    private static int connectionTimeoutSec;
    private static int readTimeoutSec;
    private static SSLSocketFactory sslSocketFactory;
    private static HashMap<String, String> requestProperties;

    static {
        certificationCA = null;
        connectionTimeoutSec = 10;
        readTimeoutSec = 30;
        sslSocketFactory = null;
        requestProperties = null;
    }

    public static void setCertificationCA(byte[] certificationCA) {
        RaonHttpManager.certificationCA = certificationCA;
    }

    public static byte[] getCertificationCA() {
        return certificationCA;
    }

    public static void setConnectionTimeoutSec(int connectionTimeout) {
        RaonHttpManager.connectionTimeoutSec = connectionTimeout;
    }

    public static int getConnectionTimeoutSec() {
        return connectionTimeoutSec;
    }

    public static void setReadTimeoutSec(int readTimeout) {
        RaonHttpManager.readTimeoutSec = readTimeout;
    }

    public static int getReadTimeoutSec() {
        return readTimeoutSec;
    }

    public static void setSSLSocketFactory(SSLSocketFactory sslSocketFactory) {
        RaonHttpManager.sslSocketFactory = sslSocketFactory;
    }

    public static SSLSocketFactory getSSLSocketFactory() {
        return sslSocketFactory;
    }

    /**
     * The map is created on the first call, so getRequestProperty returns null until a property is
     * set. Setting a name again replaces its earlier value.
     */
    public static void setRequestProperty(String name, String value) {
        if (requestProperties == null) {
            requestProperties = new HashMap<>();
        }

        requestProperties.put(name, value);
    }

    /**
     * Returns the stored map itself, so a caller's changes show up in later reads.
     */
    public static HashMap<String, String> getRequestProperty() {
        return requestProperties;
    }
}
