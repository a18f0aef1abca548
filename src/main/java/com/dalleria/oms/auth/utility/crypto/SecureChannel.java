/*
 * Builds and reads the messages of a handshake with a server, passing each one through the
 * SecureSession2 in cipher as an encrypted record. Client messages start with a 13-byte header: a
 * carrier code plus a 12-byte padded phone number taken from CarrierInfo. buildHandshakeRequest
 * creates the SessionCipher in keyPair and sends its public key. verifyServerResponse uses that
 * keyPair to derive the shared secret from the server id and to check the returned signature
 * against the device id, and parseKeyResponse uses it to decrypt and MAC-check the certificate and
 * public key it stores. buildHandshakeRequest must therefore run before those two, which
 * dereference keyPair.
 */
package com.dalleria.oms.auth.utility.crypto;

import android.content.Context;

import com.dalleria.oms.auth.db.KeyInfoReader;

import java.io.IOException;

public class SecureChannel implements Transport {

    protected SecureSession2 cipher = null;
    protected byte[] certificate;
    protected byte[] publicKey;
    private String deviceId;
    private byte[] publicKeyBytes;
    private SessionCipher keyPair;
    private byte[] serverId;
    private byte[] signature;
    private byte[] mac;

    public SecureChannel() {
        this.cipher = new SecureSession2();
    }

    public SecureChannel(Context context) {
        this.cipher = new SecureSession2();
        // Only the constructors that take a Context call CarrierInfo.readCarrier.
        CarrierInfo.readCarrier(context);
    }

    public SecureChannel(String phone, Context context) {
        this.cipher = new SecureSession2();
        CarrierInfo.readCarrier(phone, context);
    }

    private static void checkRange(byte[] buffer, int offset, int length) throws ParseException {
        if (length < 0 || offset < 0 || offset > buffer.length - length) {
            throw new ParseException(TlvParser.unscramble(""));
        }
    }

    private byte[] buildHeader() {
        // Layout: byte 0 is the carrier code and bytes 1 to 12 are the result of buildDeviceId.
        byte[] carrierIdBytes = this.buildDeviceId();
        byte[] result = new byte[13];

        result[0] = CarrierInfo.getDefaultCarrierCode();
        System.arraycopy(carrierIdBytes, 0, result, 1, 12);

        return result;
    }

    // Fits the phone number into 12 bytes, padding with spaces.
    private byte[] buildDeviceId() {
        this.deviceId = CarrierInfo.getPhoneNumber();

        // getBytes uses the platform default charset. Ten or eleven bytes are padded with 0x20 and
        // thirteen lose their last byte; any other length leaves all twelve bytes zero, because
        // the array is never filled.
        byte[] phoneBytes = this.deviceId.getBytes();
        byte[] padded = new byte[12];

        int numDigits = phoneBytes.length;

        if (numDigits == 10) {
            System.arraycopy(phoneBytes, 0, padded, 0, 10);
            padded[10] = (byte) 0x20;
            padded[11] = (byte) 0x20;
        } else if (numDigits == 11) {
            System.arraycopy(phoneBytes, 0, padded, 0, 11);
            padded[11] = (byte) 0x20;
        } else if (numDigits == 12) {
            System.arraycopy(phoneBytes, 0, padded, 0, 12);
        } else if (numDigits == 13) {
            System.arraycopy(phoneBytes, 0, padded, 0, 12);
        }

        return padded;
    }

    public byte[] encryptText(String filePath) throws IOException, ParseException {
        byte[] fileContent = CryptoUtil.readFile(filePath + KeyInfoReader.xorDecode(""));
        byte[] prefixed = new byte[2 + fileContent.length];

        // Prefixes the file bytes with their length as two big-endian bytes, so a 300-byte file
        // starts 0x01 0x2C.
        prefixed[0] = (byte) ((fileContent.length >> 8) & 0xFF);
        prefixed[1] = (byte) (fileContent.length & 0xFF);
        System.arraycopy(fileContent, 0, prefixed, 2, fileContent.length);

        return this.cipher.encryptRecord(prefixed);
    }

    public byte[] generateSessionKey() throws IOException, ParseException {
        return this.cipher.buildHello();
    }

    public int processResponse(byte[] response) throws IOException, ParseException {
        return this.cipher.parseServerHello(response);
    }

    public byte[] unwrapResponse(byte[] encrypted) throws IOException, ParseException {
        byte[] decrypted = this.cipher.decryptRecord(encrypted);
        checkRange(decrypted, 0, 1);
        // The first decrypted byte gives the content length, 0 to 255, and any bytes past that
        // span are ignored.
        int contentLength = decrypted[0] & 0xFF;
        checkRange(decrypted, 1, contentLength);
        byte[] content = new byte[contentLength];

        System.arraycopy(decrypted, 1, content, 0, contentLength);
        return content;
    }

    public byte[] encryptHeader() throws IOException, ParseException {
        byte[] header = this.buildHeader();
        return this.cipher.encryptRecord(header);
    }

    public byte[] buildAuthRequest() throws IOException, ParseException {
        // Produces the same encrypted 13-byte header as encryptHeader.
        byte[] header = this.buildHeader();
        return this.cipher.encryptRecord(header);
    }

    public byte[] buildHandshakeRequest() throws IOException, ParseException {
        byte[] header = this.buildHeader();

        // Each call makes a new SessionCipher and replaces any earlier keyPair, so responses are
        // handled with the key pair of the latest request.
        this.keyPair = new SessionCipher();
        this.publicKeyBytes = this.keyPair.getPublicKey();
        byte[] payload = new byte[14 + this.publicKeyBytes.length];

        System.arraycopy(header, 0, payload, 0, 13);
        // The payload is the header, one length byte, then the public key; a 65-byte key gives 13
        // + 1 + 65 = 79 bytes.
        payload[13] = (byte) this.publicKeyBytes.length;
        System.arraycopy(this.publicKeyBytes, 0, payload, 14, this.publicKeyBytes.length);

        return this.cipher.encryptRecord(payload);
    }

    public void verifyServerResponse(byte[] encrypted) throws IOException, ParseException, Exception {
        byte[] decrypted = this.cipher.decryptRecord(encrypted);
        checkRange(decrypted, 0, 13);
        // Byte 12 holds the server id length, and the id starts at byte 13; it is followed by a
        // one-byte certificate length, which the +1 in the next check makes sure is present.
        int serverIdLength = decrypted[12] & 0xFF;
        checkRange(decrypted, 13, serverIdLength + 1);

        this.serverId = new byte[serverIdLength];
        System.arraycopy(decrypted, 13, this.serverId, 0, serverIdLength);

        int offset = 13 + serverIdLength;
        int certLength = decrypted[offset++] & 0xFF;

        offset += certLength;
        // The certificate is skipped, not stored, and header is everything up to its end: a 5-byte
        // id and a 10-byte certificate give 13 + 5 + 1 + 10 = 29 bytes, and the +2 covers the
        // two-byte length that follows.
        int headerLength = 13 + serverIdLength + 1 + certLength;
        checkRange(decrypted, 0, headerLength + 2);
        byte[] header = new byte[headerLength];
        System.arraycopy(decrypted, 0, header, 0, headerLength);

        // Each +2 or +1 in the range checks below reserves the next length field, so reading it
        // cannot run past the buffer.
        int signedLen = (decrypted[offset++] & 0xFF) * 256 + (decrypted[offset++] & 0xFF);
        checkRange(decrypted, offset, signedLen + 2);
        byte[] signedData = new byte[signedLen];
        System.arraycopy(decrypted, offset, signedData, 0, signedLen);
        offset += signedLen;

        int signatureLen = (decrypted[offset++] & 0xFF) * 256 + (decrypted[offset++] & 0xFF);
        checkRange(decrypted, offset, signatureLen + 1);
        byte[] dataToVerify = new byte[signatureLen];
        System.arraycopy(decrypted, offset, dataToVerify, 0, signatureLen);
        offset += signatureLen;

        // signedData, header and dataToVerify are passed to KSNative.applyRecord before the final
        // signature is read.
        KSNative.applyRecord(signedData, header, dataToVerify);

        int signLen = decrypted[offset++] & 0xFF;
        checkRange(decrypted, offset, signLen);

        this.signature = new byte[signLen];
        System.arraycopy(decrypted, offset, this.signature, 0, signLen);
        // The shared secret is computed from serverId before keyPair.decrypt runs, and the
        // decrypted signature must equal this device's 12-byte id, or an Exception is thrown.
        this.keyPair.computeSharedSecret(this.serverId);

        byte[] deviceId = this.buildDeviceId();
        byte[] decryptedSignature = this.keyPair.decrypt(this.signature);

        boolean valid = CryptoUtil.bytesEqual(decryptedSignature, deviceId);

        if (!valid) {
            throw new Exception(TlvParser.unscramble(""));
        }
    }

    public int parseKeyResponse(byte[] encrypted) throws IOException, ParseException {
        byte[] decrypted = this.cipher.decryptRecord(encrypted);
        // Requires at least two bytes and drops the first two unread; the rest is decrypted with
        // keyPair.
        checkRange(decrypted, 2, 0);
        byte[] payload = new byte[decrypted.length - 2];

        System.arraycopy(decrypted, 2, payload, 0, decrypted.length - 2);

        byte[] plaintext = this.keyPair.decrypt(payload);

        int bytesRead = 0;
        checkRange(plaintext, 0, 2);
        // Plaintext layout: a two-byte certificate length and the certificate, a two-byte public
        // key length and the key, then a one-byte MAC length and the MAC.
        int certLength = (plaintext[bytesRead++] & 0xFF) * 256 + (plaintext[bytesRead++] & 0xFF);
        checkRange(plaintext, bytesRead, certLength + 2);

        this.certificate = new byte[certLength];
        System.arraycopy(plaintext, bytesRead, this.certificate, 0, certLength);
        bytesRead += certLength;

        int pubKeyLength = (plaintext[bytesRead++] & 0xFF) * 256 + (plaintext[bytesRead++] & 0xFF);
        checkRange(plaintext, bytesRead, pubKeyLength + 1);

        this.publicKey = new byte[pubKeyLength];
        System.arraycopy(plaintext, bytesRead, this.publicKey, 0, pubKeyLength);
        bytesRead += pubKeyLength;

        int macLength = plaintext[bytesRead++] & 0xFF;
        checkRange(plaintext, bytesRead, macLength);

        this.mac = new byte[macLength];
        System.arraycopy(plaintext, bytesRead, this.mac, 0, macLength);

        // The MAC covers every byte before the MAC length byte, keyed with keyPair.macKey; a
        // 300-byte certificate and a 65-byte key give 2 + 300 + 2 + 65 = 369 bytes.
        int dataForMacLen = 2 + certLength + 2 + pubKeyLength;
        byte[] dataForMac = new byte[dataForMacLen];

        System.arraycopy(plaintext, 0, dataForMac, 0, dataForMacLen);

        byte[] computedMac = this.cipher.hmac(this.keyPair.macKey, dataForMac);
        boolean valid = CryptoUtil.bytesEqual(this.mac, computedMac);

        // certificate and publicKey are already assigned at this point, so they hold the parsed
        // values whether -206 or 0 is returned.
        if (!valid) {
            return -206;
        }

        return 0;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public byte[] getCertificate() {
        return this.certificate;
    }

    public byte[] getPublicKey() {
        return this.publicKey;
    }
}
