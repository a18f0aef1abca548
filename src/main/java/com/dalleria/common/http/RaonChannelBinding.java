/*
 * Holds the channel-binding strings (server end point, TLS server certificate, TLS unique,
 * cid_pubkey) and moves them to and from JSON through the shared OPGson instance. bindCertificate
 * fills the first two from raw certificate bytes. The end point becomes the Base64URL form of the
 * certificate's SHA-256 hash, and the certificate field becomes the Base64URL form of the bytes
 * themselves. loadFromJson parses into a temporary instance and copies all four fields onto this
 * one.
 */
package com.dalleria.common.http;

import com.dalleria.common.context.struct.CertInfo;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.common.util.OPBase64URLHelper;
import com.dalleria.common.util.OPGson;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class RaonChannelBinding {
    private static final String CLASS_NAME = "RaonChannelBinding";

    String serverEndPoint;
    String tlsServerCertificate;
    String tlsUnique;
    String cid_pubkey;

    public String getServerEndPoint() {
        return serverEndPoint;
    }

    public void setServerEndPoint(String serverEndPoint) {
        this.serverEndPoint = serverEndPoint;
    }

    public String getTlsServerCertificate() {
        return tlsServerCertificate;
    }

    public void setTlsServerCertificate(String tlsServerCertificate) {
        this.tlsServerCertificate = tlsServerCertificate;
    }

    public String getTlsUnique() {
        return tlsUnique;
    }

    public void setTlsUnique(String tlsUnique) {
        this.tlsUnique = tlsUnique;
    }

    public String getCidPubkey() {
        return cid_pubkey;
    }

    public void setCidPubkey(String cid_pubkey) {
        this.cid_pubkey = cid_pubkey;
    }

    /**
     * Returns null after logging when SHA-256 is unavailable, so callers must check the result.
     */
    private byte[] sha256(byte[] data) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(data);
            return md.digest();
        } catch (NoSuchAlgorithmException ex) {
            OnePassLogger.e(CLASS_NAME, CertInfo.unscrambleString(""), ex.getMessage());

        }

        return null;
    }

    /**
     * When hashing yields null, serverEndPoint keeps its previous value, yet tlsServerCertificate
     * is still overwritten.
     */
    public void bindCertificate(byte[] cBytes) {

        byte[] certHash = this.sha256(cBytes);
        if (null != certHash) {
            String bindingValue = OPBase64URLHelper.encodeToString(certHash);
            this.serverEndPoint = bindingValue;

        }
        this.tlsServerCertificate = OPBase64URLHelper.encodeToString(cBytes);
    }

    // setter/getter Json
    public String toJson() {
        return OPGson.gson.toJson(this);
    }

    public void loadFromJson(String channelBindingJSON) {
        // Parsing into a fresh object and copying every field replaces all four values, so a key
        // absent from the JSON leaves its field null here.
        RaonChannelBinding raonChannelBinding = OPGson.gson.fromJson(channelBindingJSON, this.getClass());

        this.serverEndPoint = raonChannelBinding.getServerEndPoint();
        this.tlsServerCertificate = raonChannelBinding.getTlsServerCertificate();
        this.tlsUnique = raonChannelBinding.getTlsUnique();
        this.cid_pubkey = raonChannelBinding.getCidPubkey();
    }

}
