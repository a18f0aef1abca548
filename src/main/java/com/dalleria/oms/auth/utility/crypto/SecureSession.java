/*
 * Builds the client's outgoing records for a session handshake and parses the server's replies,
 * wrapping every record with the SecureSession2 codec's encryptRecord and decryptRecord.
 * parseServerHello or parseResponse stores the server key and a segment table. Either
 * buildEncryptedKey variant then derives encKey, encIv and macSecret from a fresh 48-byte seed and
 * sends that seed encrypted under the server key. verifyMac, parseSessionInfo, parseVersionedBody
 * and buildEncryptedDataPacket need those derived keys for their inner AES layer.
 * buildEncryptedDataPacket also signs with the certChain, publicKeys or ecKeys that
 * parseResponseHeader filled in, so the calls must follow this order on one instance.
 */
package com.dalleria.oms.auth.utility.crypto;

import android.content.Context;

import com.priretec.fido.rsa.StringTableA;
import com.priretec.fido.tlv.AuthenticatorRecord;

import java.io.IOException;

public class SecureSession {

    /**
     * Taken from byte 0 of the decrypted record in parseSessionInfo or parseVersionedBody. It
     * picks the body layout in parseResponseHeader and the signing branch in
     * buildEncryptedDataPacket.
     */
    protected byte protocolVersion;
    /**
     * Entry count read from body byte 2 for protocol versions 17 to 20. It sizes certChain,
     * publicKeys and ecKeys and sets how many parts buildEncryptedDataPacket signs.
     */
    protected int partCount;
    protected byte[][] certChain;
    /**
     * Each entry is 20 bytes. buildEncryptedDataPacket signs with it when the block size is 128.
     */
    protected byte[][] publicKeys;
    /**
     * Each entry is 32 bytes. buildEncryptedDataPacket signs with it when the block size is 256.
     */
    protected byte[][] ecKeys;
    protected byte[] signature;
    protected int segmentCount;
    /**
     * Segments are cut from the server's table, and each keeps its first ';' but not its closing
     * one.
     */
    protected byte[][] segments;
    /**
     * First byte of the server hello. A value of 1 makes buildEncryptedDataPacket call
     * BlockCipher.signOther instead of BlockCipher.sign.
     */
    protected byte mode;
    private String userId;
    private int payloadLength;
    /**
     * Key bytes from the server hello. Their parsed length picks a 128- or 256-byte block, and
     * they encrypt the seed in buildEncryptedKeyY and buildEncryptedKeyN.
     */
    private byte[] serverKey;
    private byte[] tableData;
    /**
     * Last byte of the plaintext in parseResponse. Values 2 to 7 are error replies.
     */
    private byte messageType;
    protected byte[] serverNonce;
    byte[] sessionId;
    byte[] hmacKey;
    /**
     * encKey, encIv and macSecret are overwritten by deriveKeys. Until that runs they are all
     * zero, so the AES helpers and the MAC check depend on a prior buildEncryptedKey call.
     */
    private byte[] encKey = new byte[16];
    private byte[] encIv = new byte[16];
    private byte[] macSecret = new byte[20];
    private SecureSession2 packetCodec = new SecureSession2();

    private static final String EMPTY_TEXT = "";
    private static final int SEED_LENGTH = 20;
    private static final int KEY_SIZE = 32;

    /**
     * Set to -102 when buildEncryptedDataPacket fails inside signing or policy processing. It is
     * not reset on success.
     */
    protected int errorCode = 0;

    /**
     * Passes the context to CarrierInfo.readCarrier before any packet is built, since buildHeader
     * and buildDeviceId later read CarrierInfo.getCarrierCode and getPhoneNumber.
     */
    public SecureSession(Context context) {
        CarrierInfo.readCarrier(context);
    }

    /**
     * Same as the context constructor, but also hands the given phone number to
     * CarrierInfo.readCarrier.
     */
    public SecureSession(String phoneNumber, Context context) {
        CarrierInfo.readCarrier(phoneNumber, context);
    }

    /**
     * Does not call CarrierInfo.readCarrier. Headers then use whatever CarrierInfo already holds.
     */
    public SecureSession() {
        super();
    }

    protected byte[] encodePacket(byte[] data)
            throws IOException, CryptoException {
        return this.packetCodec.encryptRecord(data);
    }

    protected byte[] decodePacket(byte[] data)
            throws IOException, CryptoException {
        return this.packetCodec.decryptRecord(data);
    }

    /**
     * Returns the codec's hello record as built. It does not read anything from a stream.
     */
    protected byte[] readPacket() throws IOException, CryptoException {
        return this.packetCodec.buildHello();
    }

    /**
     * Returns the codec's own parse result for the server hello. It does not fill this class's
     * serverKey or segments.
     */
    protected int checkPacket(byte[] data)
            throws IOException, CryptoException {
        return this.packetCodec.parseServerHello(data);
    }

    /**
     * Returns 26 bytes: the 21-byte header followed by five zero bytes. Unlike the other builders,
     * it does not pass the result through encryptRecord.
     */
    protected byte[] buildHeaderPacket() throws IOException, CryptoException {
        byte[] header = this.buildHeader();
        byte[] packet = new byte[header.length + 5];
        System.arraycopy(header, 0, packet, 0, header.length);
        return packet;
    }

    protected byte[] encodeHeaderOnly() throws IOException, CryptoException {
        return this.packetCodec.encryptRecord(this.buildHeader());
    }

    /**
     * Plain layout is the 21-byte header, a 2-byte big-endian body length, then the body, for 23 +
     * body bytes. For example, "abc" gives 26 bytes with length bytes 0 and 3. Only the low 16
     * bits of the length are written.
     */
    protected byte[] buildStringPacket(String text)
            throws IOException, CryptoException {
        byte[] header = this.buildHeader();
        if(text != null) {
            // String.getBytes uses the platform default charset, so the byte count can differ from
            // the character count.
            byte[] body = text.getBytes();
            Logger2.error(AuthenticatorRecord.decryptString("") + text);
            Logger2.error(StringTableA.decode("") + header.length);
            int size = body.length + 23;
            byte[] packet = new byte[size];
            System.arraycopy(header, 0, packet, 0, header.length);
            int index = header.length;
            packet[index] = ((byte)(body.length >> 8 & 255));
            ++index;
            packet[index] = ((byte)(body.length & 255));
            System.arraycopy(body, 0, packet, index + 1, body.length);
            Logger2.error(AuthenticatorRecord.decryptString("") + body.length);
            Logger2.error(StringTableA.decode("") + size);
            return this.packetCodec.encryptRecord(packet);
        }

        Logger2.error(AuthenticatorRecord.decryptString("") + text);
        Logger2.error(StringTableA.decode("") + header.length);
        // A null text is sent as the header plus a zero length and no body.
        byte[] packet = new byte[23];
        System.arraycopy(header, 0, packet, 0, header.length);
        int index = header.length;
        packet[index] = 0;
        packet[index + 1] = 0;
        return this.packetCodec.encryptRecord(packet);
    }

    /**
     * Checks the trailing type byte first. Types 2 to 7 return -501, -502, -504, -505, -506 and
     * -507, leaving all parsed fields unchanged. Any other value is parsed as a server hello: mode
     * byte, 2-byte key length, key, 2-byte table length, table. An empty plaintext throws when the
     * last byte is read.
     */
    protected int parseResponse(byte[] data)
            throws IOException, CryptoException, Exception {
        byte[] plain = this.packetCodec.decryptRecord(data);
        Logger2.dumpBytes(AuthenticatorRecord.decryptString(""), plain);
        Logger2.error(StringTableA.decode("") + (plain.length - 1));
        Logger2.error(AuthenticatorRecord.decryptString("") + plain.length);
        this.messageType = plain[plain.length - 1];
        Logger2.error(StringTableA.decode("") + this.messageType);

        switch (this.messageType) {
            case 2:
                Logger2.error(AuthenticatorRecord.decryptString(""));
                return -501;
            case 3:
                Logger2.error(StringTableA.decode(""));
                return -502;
            case 4:
                Logger2.error(AuthenticatorRecord.decryptString(""));
                return -504;
            case 5:
                Logger2.error(StringTableA.decode(""));
                return -505;
            case 6:
                Logger2.error(AuthenticatorRecord.decryptString(""));
                return -506;
            case 7:
                Logger2.error(StringTableA.decode(""));
                return -507;
            default: {
                this.mode = plain[0];
                Logger2.error(AuthenticatorRecord.decryptString("") + this.mode);
                this.payloadLength = ((plain[1] & 255) << 8) + (plain[2] & 255);
                Logger2.error(StringTableA.decode("") + this.payloadLength);
                this.serverKey = new byte[this.payloadLength];
                System.arraycopy(plain, 3, this.serverKey, 0, this.payloadLength);
                // Key bytes start at index 3 because bytes 1 and 2 hold the key length, so the
                // table length follows at 3 + key length.
                int offset = this.payloadLength + 3;
                int tableLength = ((plain[offset] & 255) << 8) + (plain[offset + 1] & 255);
                offset += 2;
                Logger2.error(AuthenticatorRecord.decryptString("") + tableLength);
                if(tableLength != 0) {
                    this.tableData = new byte[tableLength];
                    System.arraycopy(plain, offset, this.tableData, 0, tableLength);
                }
                else {
                    Logger2.error(StringTableA.decode(""));
                }

                // Table layout is a 2-byte segment count, one byte that is skipped, then
                // ';'-separated entries. A zero table length leaves tableData and segments as they
                // were and sets only the count to 0.
                if(tableLength != 0) {
                    byte[] table = this.tableData;
                    this.segmentCount = ((table[0] & 255) << 8) + (table[1] & 255);
                    this.segments = new byte[this.segmentCount][];
                    // A table shorter than 3 bytes gives a negative array size and throws.
                    byte[] entries = new byte[tableLength - 3];
                    System.arraycopy(table, 3, entries, 0, entries.length);
                    int index = 0;
                    int start = 0;
                    while(index < this.segmentCount) {
                        // a segment ends at every second ';'
                        int separators = 0;
                        int end = start;
                        // Each segment must contain two ';' bytes before the entries run out, or
                        // the scan indexes past the array and throws. For entries "a;b;c;d;" with
                        // a count of 2, the first scan ends at 4, giving 4 - 0 - 1 = 3 bytes
                        // "a;b". The next scan starts at 4 and gives "c;d".
                        while(separators < 2) {
                            if(entries[end] == 59) {
                                ++separators;
                            }

                            ++end;
                        }

                        int segmentLength = end - start - 1;
                        this.segments[index] = new byte[segmentLength];
                        System.arraycopy(entries, start, this.segments[index], 0, segmentLength);
                        ++index;
                        start = end;
                    }
                }
                else {
                    this.segmentCount = 0;
                }

                return 0;
            }
        }
    }

    /**
     * Parses the same hello layout as the default branch of parseResponse, but without the
     * trailing type check and without a return code.
     */
    protected void parseServerHello(byte[] data)
            throws IOException, CryptoException, Exception {
        byte[] plain = this.packetCodec.decryptRecord(data);
        Logger2.dumpBytes(StringTableA.decode(""), plain);
        this.mode = plain[0];
        Logger2.error(AuthenticatorRecord.decryptString("") + plain);
        Logger2.error(StringTableA.decode("") + this.mode);

        this.payloadLength = ((plain[1] & 255) << 8) + (plain[2] & 255);
        Logger2.error(AuthenticatorRecord.decryptString("") + this.payloadLength);
        this.serverKey = new byte[this.payloadLength];
        System.arraycopy(plain, 3, this.serverKey, 0, this.payloadLength);
        int offset = this.payloadLength + 3;
        int tableLength = ((plain[offset] & 255) << 8) + (plain[offset + 1] & 255);
        offset += 2;
        Logger2.error(StringTableA.decode("") + tableLength);
        if(tableLength != 0) {
            this.tableData = new byte[tableLength];
            System.arraycopy(plain, offset, this.tableData, 0, tableLength);
        }
        else {
            Logger2.error(AuthenticatorRecord.decryptString(""));
        }

        if(tableLength != 0) {
            byte[] table = this.tableData;
            this.segmentCount = ((table[0] & 255) << 8) + (table[1] & 255);
            this.segments = new byte[this.segmentCount][];
            byte[] entries = new byte[tableLength - 3];
            System.arraycopy(table, 3, entries, 0, entries.length);
            int index = 0;
            int start = 0;
            while(index < this.segmentCount) {
                // a segment ends at every second ';'
                int separators = 0;
                int end = start;
                while(separators < 2) {
                    if(entries[end] == 59) {
                        ++separators;
                    }

                    ++end;
                }

                int segmentLength = end - start - 1;
                this.segments[index] = new byte[segmentLength];
                System.arraycopy(entries, start, this.segments[index], 0, segmentLength);
                ++index;
                start = end;
            }

            return;
        }

        this.segmentCount = 0;
    }

    /**
     * The order matters: deriveKeys must run before encryptAes so that the device id is encrypted
     * with keys from this seed. The seed itself travels to the server under serverKey, so both
     * sides can derive the same keys.
     */
    protected byte[] buildEncryptedKeyY() throws IOException, CryptoException {
        byte[] header = this.buildHeader();
        byte[] seed = new NonceGenerator().generate(48);
        this.deriveKeys(seed);
        // Uses a 128-byte block when the key length reported by EncryptedKeyParser is at most 33,
        // and 256 bytes otherwise.
        int blockSize = new EncryptedKeyParser(this.serverKey).length <= 33 ? 128 : 256;
        byte[] encryptedSeed = new byte[blockSize];
        byte[] key = this.serverKey;
        // A nonzero native result is only logged, and the packet is still built from
        // encryptedSeed.
        if(KSNative.nativeEmeEncrypt(encryptedSeed, key, key.length, seed, seed.length) != 0) {
            Logger2.verbose(AuthenticatorRecord.decryptString(""));
        }

        byte[] encryptedId = this.encryptAes(this.buildDeviceId());
        // The size is 21 header + 1 tag + 2 length + block + 1 id length + id. With a 128-byte
        // block and the 20-byte device id padded to 32, that is 128 + 24 + 1 + 32 = 185 bytes.
        byte[] packet = new byte[blockSize + 24 + 1 + encryptedId.length];
        System.arraycopy(header, 0, packet, 0, header.length);
        int index = header.length;
        // Tag byte 89 is ASCII 'Y'. buildEncryptedKeyN writes 78 ('N') in the same place and is
        // otherwise identical.
        packet[index] = 89;
        ++index;
        packet[index] = ((byte)(blockSize >> 8 & 255));
        ++index;
        packet[index] = ((byte)(blockSize & 255));
        ++index;
        System.arraycopy(encryptedSeed, 0, packet, index, blockSize);
        index += blockSize;
        // The encrypted id length fits in one byte. The 20-byte id always pads to 32 bytes.
        packet[index] = ((byte)encryptedId.length);
        System.arraycopy(encryptedId, 0, packet, index + 1, encryptedId.length);
        return this.packetCodec.encryptRecord(packet);
    }

    /**
     * Returns 0 for an empty reply and -1 for anything else. A null array throws
     * NullPointerException.
     */
    public int checkEmptyResponse(byte[] data)
            throws IOException, CryptoException {
        if(data.length == 0) {
            return 0;
        }

        return -1;
    }

    /**
     * Same steps as buildEncryptedKeyY, including a new seed and new derived keys. Only the tag
     * byte differs.
     */
    protected byte[] buildEncryptedKeyN() throws IOException, CryptoException {
        byte[] header = this.buildHeader();
        byte[] seed = new NonceGenerator().generate(48);
        this.deriveKeys(seed);
        int blockSize = new EncryptedKeyParser(this.serverKey).length <= 33 ? 128 : 256;
        byte[] encryptedSeed = new byte[blockSize];
        byte[] key = this.serverKey;
        if(KSNative.nativeEmeEncrypt(encryptedSeed, key, key.length, seed, seed.length) != 0) {
            Logger2.verbose(AuthenticatorRecord.decryptString(""));
        }

        byte[] encryptedId = this.encryptAes(this.buildDeviceId());
        byte[] packet = new byte[blockSize + 24 + 1 + encryptedId.length];
        System.arraycopy(header, 0, packet, 0, header.length);
        int index = header.length;
        packet[index] = 78;
        ++index;
        packet[index] = ((byte)(blockSize >> 8 & 255));
        ++index;
        packet[index] = ((byte)(blockSize & 255));
        ++index;
        System.arraycopy(encryptedSeed, 0, packet, index, blockSize);
        index += blockSize;
        packet[index] = ((byte)encryptedId.length);
        System.arraycopy(encryptedId, 0, packet, index + 1, encryptedId.length);
        return this.packetCodec.encryptRecord(packet);
    }

    /**
     * Skips 2 bytes, then AES-decrypts the rest with the derived keys. The body is a 2-byte
     * session id length, the session id, a 2-byte hmac key length, the hmac key, a 1-byte MAC
     * length and the MAC. sessionId and hmacKey are stored before the MAC check, so they change
     * even when -105 is returned.
     */
    protected int verifyMac(byte[] data)
            throws IOException, CryptoException, Exception {
        byte[] plain = this.packetCodec.decryptRecord(data);
        byte[] encrypted = new byte[plain.length - 2];
        System.arraycopy(plain, 2, encrypted, 0, plain.length - 2);
        byte[] body = this.decryptAes(encrypted);
        int sessionIdLength = ((body[0] & 255) << 8) + (body[1] & 255);
        this.sessionId = new byte[sessionIdLength];
        System.arraycopy(body, 2, this.sessionId, 0, sessionIdLength);
        int offset = 2 + sessionIdLength;
        int hmacKeyLength = ((body[offset] & 255) << 8) + (body[offset + 1] & 255);
        offset += 2;
        this.hmacKey = new byte[hmacKeyLength];
        System.arraycopy(body, offset, this.hmacKey, 0, hmacKeyLength);
        offset += hmacKeyLength;
        int macLength = body[offset] & 255;
        byte[] mac = new byte[macLength];
        System.arraycopy(body, offset + 1, mac, 0, macLength);
        // The MAC covers every body byte before the MAC length byte. For a 4-byte session id and a
        // 20-byte hmac key, signedLength is 28, the MAC length is at index 28, and the MAC starts
        // at 29.
        int signedLength = sessionIdLength + 2 + 2 + hmacKeyLength;
        byte[] signed = new byte[signedLength];
        System.arraycopy(body, 0, signed, 0, signedLength);
        if(!this.equalsBytes(mac, this.packetCodec.hmac(this.macSecret, signed))) {
            return -105;
        }

        return 0;
    }

    /**
     * Same record as encodeHeaderOnly and buildPingPacket: only the 21-byte header, passed through
     * encryptRecord.
     */
    protected byte[] buildSimplePacket() throws IOException, CryptoException {
        return this.packetCodec.encryptRecord(this.buildHeader());
    }

    /**
     * Byte 0 of the plaintext is the protocol version, bytes 1 and 2 are skipped, and the rest is
     * AES-decrypted. The body keeps its padding, which parseResponseHeader ignores because it
     * reads by length fields.
     */
    protected void parseSessionInfo(byte[] data)
            throws IOException, CryptoException {
        byte[] plain = this.packetCodec.decryptRecord(data);
        byte[] encrypted = new byte[plain.length - 3];
        Logger2.warn(EMPTY_TEXT, AuthenticatorRecord.decryptString("") + plain);
        System.arraycopy(plain, 3, encrypted, 0, plain.length - 3);
        byte[] body = this.decryptAes(encrypted);
        // Must be stored before parseResponseHeader runs, because that method picks its layout
        // from this field.
        this.protocolVersion = ((byte)(plain[0] & 255));
        Logger2.warn(EMPTY_TEXT, StringTableA.decode("") + this.protocolVersion);
        this.parseResponseHeader(body);
        Logger2.warn(EMPTY_TEXT, AuthenticatorRecord.decryptString("") + body);
    }

    /**
     * Reads two files under basePath: authData, and baseAuthData, whose public key length picks
     * the block size. It produces a signed or copied blob by protocolVersion, then runs
     * PasswordPolicy over authData with the secret to get a checksum. The result is header +
     * 2-byte length + AES(body), where body = 2-byte length + blob, 2-byte length + baseAuthData,
     * 1-byte length + checksum.
     */
    protected byte[] buildEncryptedDataPacket(String basePath, byte[] secret)
            throws IOException, CryptoException, Exception {
        byte[] header = this.buildHeader();
        byte[] authData = CryptoUtil.readFile(basePath + StringTableA.decode(""));
        Logger2.dumpBytes(AuthenticatorRecord.decryptString(""), authData);
        byte[] baseAuthData = CryptoUtil.readFile(basePath + StringTableA.decode(""));
        int blockSize = new BaseAuthData(baseAuthData).getPublicKey().length <= 33 ? 128 : 256;
        byte[] encrypted;
        try {
            Logger2.warn(AuthenticatorRecord.decryptString(""), StringTableA.decode("") + this.protocolVersion);
            Logger2.warn(AuthenticatorRecord.decryptString(""), StringTableA.decode("") + this.mode);
            switch(this.protocolVersion) {
                case 1:
                case 2:
                // Versions 1 to 3 sign with certChain[0] and pass false as the last argument.
                // Version 4 picks publicKeys[0] or ecKeys[0] by block size and passes true.
                case 3: {
                    if(this.mode == 1) {
                        encrypted = BlockCipher.signOther(this.certChain[0], basePath, secret, blockSize, false);
                    }
                    else {
                        encrypted = BlockCipher.sign(this.certChain[0], basePath, secret, blockSize, false);
                    }

                    break;
                }
                case 4: {
                    if(this.mode == 1) {
                        encrypted = BlockCipher.signOther(blockSize == 128 ? this.publicKeys[0] : this.ecKeys[0], basePath, secret, blockSize, true);
                    }
                    else {
                        encrypted = BlockCipher.sign(blockSize == 128 ? this.publicKeys[0] : this.ecKeys[0], basePath, secret, blockSize, true);
                    }

                    break;
                }
                // Versions 17 to 19 sign each certChain entry. Each part takes its length plus 2
                // bytes for a length prefix, and one more byte holds the count.
                case 17:
                case 18:
                case 19: {
                    byte[][] parts = new byte[this.partCount][];
                    int total = 0;
                    for(int index = 0; index < this.partCount; ++index) {
                        if(this.mode == 1) {
                            parts[index] = BlockCipher.signOther(this.certChain[index], basePath, secret, blockSize, false);
                        }
                        else {
                            parts[index] = BlockCipher.sign(this.certChain[index], basePath, secret, blockSize, false);
                        }

                        total += parts[index].length + 2;
                    }

                    // Two parts of 128 and 130 bytes give total 262 and a 263-byte array: count 2,
                    // then bytes 0 and 128 followed by the first part, then bytes 0 and 130
                    // followed by the second part.
                    encrypted = new byte[total + 1];
                    // The part count is written as a single byte.
                    encrypted[0] = ((byte)this.partCount);
                    int offset = 1;
                    for(int index = 0; index < this.partCount; ++index) {
                        encrypted[offset] = ((byte)(parts[index].length >>> 8 & 255));
                        ++offset;
                        encrypted[offset] = ((byte)(parts[index].length & 255));
                        ++offset;
                        System.arraycopy(parts[index], 0, encrypted, offset, parts[index].length);
                        offset += parts[index].length;
                    }

                    break;
                }
                // Version 20 uses the same count-and-length framing as 17 to 19, but signs with
                // publicKeys or ecKeys per index and passes true.
                case 20: {
                    byte[][] parts = new byte[this.partCount][];
                    int total = 0;
                    for(int index = 0; index < this.partCount; ++index) {
                        if(this.mode == 1) {
                            parts[index] = BlockCipher.signOther(blockSize == 128 ? this.publicKeys[index] : this.ecKeys[index], basePath, secret, blockSize, true);
                        }
                        else {
                            parts[index] = BlockCipher.sign(blockSize == 128 ? this.publicKeys[index] : this.ecKeys[index], basePath, secret, blockSize, true);
                        }

                        total += parts[index].length + 2;
                    }

                    encrypted = new byte[total + 1];
                    encrypted[0] = ((byte)this.partCount);
                    int offset = 1;
                    for(int index = 0; index < this.partCount; ++index) {
                        encrypted[offset] = ((byte)(parts[index].length >>> 8 & 255));
                        ++offset;
                        encrypted[offset] = ((byte)(parts[index].length & 255));
                        ++offset;
                        System.arraycopy(parts[index], 0, encrypted, offset, parts[index].length);
                        offset += parts[index].length;
                    }

                    break;
                }
                // Version -1 sends a copy of authData instead of a signature.
                case -1: {
                    encrypted = new byte[authData.length];
                    System.arraycopy(authData, 0, encrypted, 0, authData.length);
                    break;
                }
                // Any other version leaves the blob null. Policy processing and secret wiping
                // still run, and then the method returns null without setting errorCode.
                default: {
                    encrypted = null;
                    break;
                }
            }
        }
        catch(Exception e) {
            Logger2.warn(AuthenticatorRecord.decryptString(""), StringTableA.decode(""));
            this.errorCode = -102;
            return null;
        }

        PasswordPolicy policy = new PasswordPolicy();
        try {
            policy.processBytes(authData, secret);
            // Wipes the caller's secret array in place once processBytes returns normally, so the
            // caller cannot reuse it afterwards.
            if(secret != null && secret.length > 0) {
                for(int index = 0; index < secret.length; ++index) {
                    secret[index] = 0;
                }
            }
        }
        catch(Exception e) {
            Logger2.warn(AuthenticatorRecord.decryptString(""), StringTableA.decode(""));
            this.errorCode = -102;
            return null;
        }

        byte[] checksum = policy.lastResult.getSignature();
        if(encrypted == null) {
            return null;
        }

        // The checksum length is written as one byte, and the two other lengths as two bytes each.
        byte[] body = new byte[encrypted.length + 2 + 2 + baseAuthData.length + 1 + checksum.length];
        body[0] = ((byte)(encrypted.length >>> 8 & 255));
        body[1] = ((byte)(encrypted.length & 255));
        System.arraycopy(encrypted, 0, body, 2, encrypted.length);
        int offset = 2 + encrypted.length;
        body[offset] = ((byte)(baseAuthData.length >>> 8 & 255));
        ++offset;
        body[offset] = ((byte)(baseAuthData.length & 255));
        ++offset;
        System.arraycopy(baseAuthData, 0, body, offset, baseAuthData.length);
        offset += baseAuthData.length;
        body[offset] = ((byte)(checksum.length & 255));
        System.arraycopy(checksum, 0, body, offset + 1, checksum.length);
        byte[] encryptedBody = this.encryptAes(body);
        // The 23 extra bytes are the 21-byte header plus the 2-byte length of the encrypted body.
        byte[] packet = new byte[encryptedBody.length + 23];
        System.arraycopy(header, 0, packet, 0, header.length);
        int index = header.length;
        packet[index] = ((byte)(encryptedBody.length >>> 8 & 255));
        packet[index + 1] = ((byte)(encryptedBody.length & 255));
        System.arraycopy(encryptedBody, 0, packet, index + 2, encryptedBody.length);
        return this.packetCodec.encryptRecord(packet);
    }

    /**
     * Returns -101 when the first plaintext byte is 1, and 0 otherwise.
     */
    protected int checkResultCode(byte[] data)
            throws IOException, CryptoException {
        if(this.packetCodec.decryptRecord(data)[0] == 1) {
            return -101;
        }

        return 0;
    }

    protected byte[] buildPingPacket()
            throws IOException, CryptoException, Exception {
        return this.packetCodec.encryptRecord(this.buildHeader());
    }

    /**
     * Reads a 2-byte big-endian length, then that many nonce bytes from index 2. It always returns
     * 0 unless decryption or copying throws.
     */
    protected int parseServerNonce(byte[] data)
            throws IOException, CryptoException, Exception {
        byte[] plain = this.packetCodec.decryptRecord(data);
        int length = ((plain[0] & 255) << 8) + (plain[1] & 255);
        this.serverNonce = new byte[length];
        System.arraycopy(plain, 2, this.serverNonce, 0, length);
        return 0;
    }

    /**
     * Encrypts a file read under basePath with the derived AES keys. It then frames it as header +
     * 2-byte length + ciphertext before encryptRecord.
     */
    protected byte[] buildUserDataPacket(String basePath) throws IOException, CryptoException {
        byte[] header = this.buildHeader();
        byte[] encrypted = this.encryptAes(CryptoUtil.readFile(basePath + AuthenticatorRecord.decryptString("")));
        byte[] packet = new byte[header.length + encrypted.length + 2];
        System.arraycopy(header, 0, packet, 0, header.length);
        int index = header.length;
        packet[index] = ((byte)(encrypted.length >> 8 & 255));
        packet[index + 1] = ((byte)(encrypted.length & 255));
        System.arraycopy(encrypted, 0, packet, index + 2, encrypted.length);
        return this.packetCodec.encryptRecord(packet);
    }

    /**
     * Parses the same layout as parseSessionInfo: version byte, two skipped bytes, then the
     * AES-encrypted body.
     */
    protected void parseVersionedBody(byte[] data)
            throws IOException, CryptoException {
        byte[] plain = this.packetCodec.decryptRecord(data);
        byte[] encrypted = new byte[plain.length - 3];
        System.arraycopy(plain, 3, encrypted, 0, plain.length - 3);
        byte[] body = this.decryptAes(encrypted);
        this.protocolVersion = ((byte)(plain[0] & 255));
        this.parseResponseHeader(body);
        Logger2.warn(EMPTY_TEXT, StringTableA.decode("") + body);
    }

    /**
     * Chains SHA-1: first = H(seed), second = H(first), third = H(second). This gives 60 bytes, of
     * which encKey takes bytes 0 to 15, encIv takes 16 to 31, and macSecret takes 32 to 51. The
     * last 8 bytes go unused. It always returns 1, which callers here ignore.
     */
    private int deriveKeys(byte[] seed) {
        Sha1Digest digest = new Sha1Digest();
        byte[] first = digest.digest(seed);
        byte[] second = digest.digest(first);
        byte[] third = digest.digest(second);
        byte[] material = new byte[60];
        System.arraycopy(first, 0, material, 0, 20);
        System.arraycopy(second, 0, material, 20, 20);
        System.arraycopy(third, 0, material, 40, 20);
        System.arraycopy(material, 0, this.encKey, 0, 16);
        System.arraycopy(material, 16, this.encIv, 0, 16);
        System.arraycopy(material, 32, this.macSecret, 0, 20);
        return 1;
    }

    /**
     * Byte 0 is the carrier code and bytes 1 to 20 are the device id, so every header is 21 bytes.
     */
    private byte[] buildHeader() {
        byte[] deviceId = this.buildDeviceId();
        byte[] header = new byte[21];
        header[0] = CarrierInfo.getCarrierCode();
        System.arraycopy(deviceId, 0, header, 1, 20);
        return header;
    }

    /**
     * Starts with 20 spaces and copies the phone number's bytes to the front only when there are
     * 10, 11 or 12 of them. A 10-byte number gives those 10 bytes followed by 10 spaces, and any
     * other length leaves all spaces. It also stores the number in userId, and a null number
     * throws.
     */
    private byte[] buildDeviceId() {
        this.userId = CarrierInfo.getPhoneNumber();
        byte[] bytes = this.userId.getBytes();
        byte[] deviceId = new byte[20];
        for(int index = 19; index >= 0; --index) {
            deviceId[index] = 32;
        }

        if(bytes.length == 10) {
            System.arraycopy(bytes, 0, deviceId, 0, 10);
        }
        else if(bytes.length == 11) {
            System.arraycopy(bytes, 0, deviceId, 0, 11);
        }
        else if(bytes.length == 12) {
            System.arraycopy(bytes, 0, deviceId, 0, 12);
        }

        return deviceId;
    }

    protected int getErrorCode() {
        return this.errorCode;
    }

    private byte[] encryptAes(byte[] data) {
        // PKCS#7-style padding to the 16-byte block size
        int padding = 16 - data.length % 16;
        byte[] padded = new byte[data.length + padding];
        System.arraycopy(data, 0, padded, 0, data.length);
        for(int index = 0; index < padding; ++index) {
            padded[data.length + index] = ((byte)padding);
        }

        try {
            return new AesCipher().encrypt(padded, this.encIv, this.encKey);
        }
        catch(Exception e) {
            e.toString();
            return null;
        }
    }

    /**
     * Decrypts with the derived key and IV but does not strip padding. Callers read by embedded
     * length fields, so trailing pad bytes are left over.
     */
    private byte[] decryptAes(byte[] data) {
        byte[] plain = null;
        try {
            plain = new AesCipher().decrypt(data, this.encIv, this.encKey);
            if(plain == null) {
                return null;
            }
        }
        catch(Exception e) {
            e.toString();
        }

        // A last byte above 16 cannot be padding from encryptAes. It is only logged, and the array
        // is still returned.
        if(plain[plain.length - 1] > 16) {
            Logger2.error(StringTableA.decode(""));
        }

        return plain;
    }

    /**
     * Fills key fields from the decrypted body according to protocolVersion. An unknown version
     * leaves every field as an earlier call set it.
     */
    private void parseResponseHeader(byte[] data) {
        int offset = 3;
        Logger2.warn(EMPTY_TEXT, StringTableA.decode("") + data);
        switch(this.protocolVersion) {
            case -1:
            case 1:
            case 2: {
                // Versions -1, 1 and 2: a 2-byte length at bytes 0 and 1, then one certificate
                // from byte 2. Version 3 adds a 2-byte signature length and the signature right
                // after it.
                this.certChain = new byte[1][];
                int length = ((data[0] & 255) << 8) + (data[1] & 255);
                this.certChain[0] = new byte[length];
                System.arraycopy(data, 2, this.certChain[0], 0, length);
                Logger2.warn(EMPTY_TEXT, AuthenticatorRecord.decryptString("") + this.certChain);
                break;
            }
            case 3: {
                this.certChain = new byte[1][];
                int length = ((data[0] & 255) << 8) + (data[1] & 255);
                this.certChain[0] = new byte[length];
                System.arraycopy(data, 2, this.certChain[0], 0, length);
                int position = 2 + length;
                Logger2.warn(EMPTY_TEXT, StringTableA.decode("") + this.certChain);
                int signatureLength = ((data[position] & 255) << 8) + (data[position + 1] & 255);
                this.signature = new byte[signatureLength];
                System.arraycopy(data, position + 2, this.signature, 0, signatureLength);
                Logger2.warn(EMPTY_TEXT, AuthenticatorRecord.decryptString("") + this.signature);
                break;
            }
            // Version 4 uses fixed offsets. Bytes 0 and 1 are skipped, publicKeys[0] is bytes 2 to
            // 21, ecKeys[0] is bytes 22 to 53, the signature length is at 54 and 55, and the
            // signature starts at 56.
            case 4: {
                this.publicKeys = new byte[1][];
                this.ecKeys = new byte[1][];
                this.publicKeys[0] = new byte[20];
                this.ecKeys[0] = new byte[32];
                System.arraycopy(data, 2, this.publicKeys[0], 0, 20);
                System.arraycopy(data, 22, this.ecKeys[0], 0, 32);
                Logger2.warn(EMPTY_TEXT, StringTableA.decode("") + this.publicKeys);
                Logger2.warn(EMPTY_TEXT, AuthenticatorRecord.decryptString("") + this.ecKeys);
                int signatureLength = ((data[54] & 255) << 8) + (data[55] & 255);
                this.signature = new byte[signatureLength];
                System.arraycopy(data, 56, this.signature, 0, signatureLength);
                Logger2.warn(EMPTY_TEXT, StringTableA.decode("") + this.signature);
                break;
            }
            // Versions 17 and 18 read the count at byte 2. Entries then follow from offset 3, each
            // as a 2-byte length and that many bytes. Version 19 adds a length-prefixed signature
            // after the last entry.
            case 17:
            case 18: {
                this.partCount = data[2] & 255;
                this.certChain = new byte[this.partCount][];
                for(int index = 0; index < this.partCount; ++index) {
                    int length = ((data[offset] & 255) << 8) + (data[offset + 1] & 255);
                    this.certChain[index] = new byte[length];
                    System.arraycopy(data, offset + 2, this.certChain[index], 0, length);
                    offset = offset + 2 + length;
                }

                Logger2.warn(EMPTY_TEXT, AuthenticatorRecord.decryptString("") + this.certChain);
                break;
            }
            case 19: {
                this.partCount = data[2] & 255;
                this.certChain = new byte[this.partCount][];
                for(int index = 0; index < this.partCount; ++index) {
                    int length = ((data[offset] & 255) << 8) + (data[offset + 1] & 255);
                    this.certChain[index] = new byte[length];
                    System.arraycopy(data, offset + 2, this.certChain[index], 0, length);
                    offset = offset + 2 + length;
                }

                Logger2.warn(EMPTY_TEXT, StringTableA.decode("") + this.certChain);
                int signatureLength = ((data[offset] & 255) << 8) + (data[offset + 1] & 255);
                this.signature = new byte[signatureLength];
                System.arraycopy(data, offset + 2, this.signature, 0, signatureLength);
                Logger2.warn(EMPTY_TEXT, AuthenticatorRecord.decryptString("") + this.signature);
                break;
            }
            // Each version 20 entry is 2 skipped bytes, a 20-byte public key and a 32-byte key, so
            // 54 bytes in all. With two entries they start at 3 and 57, and the signature length
            // is read at 111.
            case 20: {
                this.partCount = (data[2] & 255);
                this.publicKeys = new byte[this.partCount][];
                this.ecKeys = new byte[this.partCount][];
                for(int index = 0; index < this.partCount; ++index) {
                    offset += 2;
                    this.publicKeys[index] = new byte[20];
                    this.ecKeys[index] = new byte[32];
                    System.arraycopy(data, offset, this.publicKeys[index], 0, 20);
                    System.arraycopy(data, offset + 20, this.ecKeys[index], 0, 32);
                    offset += 52;
                }

                Logger2.warn(EMPTY_TEXT, StringTableA.decode("") + this.publicKeys);
                Logger2.warn(EMPTY_TEXT, AuthenticatorRecord.decryptString("") + this.ecKeys);
                int signatureLength = ((data[offset] & 255) << 8) + (data[offset + 1] & 255);
                this.signature = new byte[signatureLength];
                System.arraycopy(data, offset + 2, this.signature, 0, signatureLength);
                Logger2.warn(EMPTY_TEXT, StringTableA.decode("") + this.signature);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Returns false on a length difference or at the first differing byte. A null argument throws.
     */
    private boolean equalsBytes(byte[] first, byte[] second) {
        int length = first.length;
        if(length != second.length) {
            return false;
        }

        for(int index = 0; index < length; ++index) {
            if(first[index] != second[index]) {
                return false;
            }
        }

        return true;
    }
}
