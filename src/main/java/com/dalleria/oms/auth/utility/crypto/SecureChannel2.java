/*
 * Runs a record-based secure channel: a handshake that agrees on a session key with the server,
 * then MAC-protected AES records in both directions. The certificate, its SHA-1 hash and the RSA
 * private key decrypted with the password are static and loaded once by init, so all instances in
 * the process share the first ones loaded. processHandshake reads the server hello. If the server
 * names another certificate hash, it answers with buildCertificateMessage. Otherwise it recovers
 * the session key with the private key, and buildKeyExchange derives MAC keys, IVs and AES keys
 * from it. encrypt and decrypt need that derived state and keep separate send and receive sequence
 * counters.
 */
package com.dalleria.oms.auth.utility.crypto;

import com.dalleria.oms.auth.db.PngHeaderReader;

import java.io.IOException;
import java.security.SecureRandom;

public class SecureChannel2
{
    /**
     * Set at the end of the first successful init. Later calls return at once, even when given
     * other paths or another password.
     */
    public static boolean initialized = false;
    static final String CERT_FILE_NAME = "";
    static final String KEY_FILE_NAME = "";
    /**
     * Length of the client random sent in the key exchange and echoed in every record.
     */
    public static int nonceLength = 20;
    private static byte[] certificate = null;
    private static byte[] certHash = null;
    private static RsaPrivateKey privateKey = null;
    /**
     * The three bytes 1, 33, 0 taken from the server hello and echoed in the key exchange.
     */
    byte[] headerBytes;
    /**
     * Session id from the server hello, at most 32 bytes.
     */
    byte[] sessionId;
    /**
     * Client random chosen in buildKeyExchange. encrypt writes it into every record, and decrypt
     * requires it in every record.
     */
    byte[] clientRandom;
    /**
     * Session key used as the HMAC key for key derivation. It is decrypted from the server hello
     * by parseServerHello, or filled with fresh random bytes by encryptSessionKey.
     */
    byte[] encKey;
    byte[] cacheBuffer;
    /**
     * This and the following key and IV fields are slices of the derived key block and stay null
     * until buildKeyExchange runs.
     */
    byte[] serverMacKey;
    byte[] clientMacKey;
    byte[] serverIv;
    byte[] clientIv;
    byte[] decryptKey;
    byte[] encryptKey;
    /**
     * Highest sequence number accepted by decrypt. Each key exchange resets it to 0.
     */
    int lastRecvSeq;
    /**
     * Sequence number of the last record sent. It is incremented before use, so the first record
     * carries 1.
     */
    int sendSeq;
    public Asn1Codec macVerifier;
    static final String fileSeparator;
    
    /**
     * Builds the certificate and key paths inside dir with fileSeparator and loads them through
     * init.
     */
    public SecureChannel2(final String dir, final String password) throws IOException, CryptoException {
        this.encKey = null;
        this.cacheBuffer = null;
        this.serverMacKey = null;
        this.clientMacKey = null;
        this.serverIv = null;
        this.clientIv = null;
        this.decryptKey = null;
        this.encryptKey = null;
        this.lastRecvSeq = 0;
        this.sendSeq = 0;
        this.macVerifier = new Asn1Codec();
        this.init(new StringBuilder().insert(0, dir).append(SecureChannel2.fileSeparator).append("").toString(), new StringBuilder().insert(0, dir).append(SecureChannel2.fileSeparator).append("").toString(), password);
    }
    
    public SecureChannel2(final String certPath, final String keyPath, final String password) throws IOException, CryptoException {
        this.encKey = null;
        this.cacheBuffer = null;
        this.serverMacKey = null;
        this.clientMacKey = null;
        this.serverIv = null;
        this.clientIv = null;
        this.decryptKey = null;
        this.encryptKey = null;
        this.lastRecvSeq = 0;
        this.sendSeq = 0;
        this.macVerifier = new Asn1Codec();
        this.init(certPath, keyPath, password);
    }
    
    /**
     * Reads the certificate and the encrypted private key, decrypts the key with password and
     * hashes the certificate. A null result from PasswordPolicy raises CryptoException.
     * initialized is set last, so a failure at any step leaves it false and a later call tries
     * again.
     */
    public void init(final String certPath, final String keyPath, final String password) throws IOException, CryptoException {
        if (SecureChannel2.initialized) {
            return;
        }
        SecureChannel2.certificate = CryptoUtil.readFile(certPath);
        final byte[] encryptedKey = CryptoUtil.readFile(keyPath);
        final byte[] privateKeyDer = new PasswordPolicy().processWithString(encryptedKey, password);
        if (privateKeyDer == null) {
            throw new CryptoException(CryptoStrings.decodeString(""));
        }
        this.setCipherKey(privateKeyDer);
        SecureChannel2.certHash = this.sha1Digest(SecureChannel2.certificate);
        SecureChannel2.initialized = true;
    }
    
    public void setCipherKey(final byte[] array) throws CryptoException {
        SecureChannel2.privateKey = new RsaPrivateKey(array);
    }
    
    /**
     * Fills a 48-byte session key from SecureRandom, reusing the buffer if one exists. Returns
     * that key encrypted to the public key taken from the loaded certificate.
     */
    public byte[] encryptSessionKey() throws CryptoException {
        final EncryptedKeyParser publicKey = new BaseAuthData(SecureChannel2.certificate).getPublicKey();
        final CmsEncoder cmsEncoder = new CmsEncoder();
        if (this.encKey == null) {
            this.encKey = new byte[48];
        }
        new SecureRandom().nextBytes(this.encKey);
        return cmsEncoder.encryptPublic(publicKey, this.encKey);
    }
    
    public byte[] sha1Digest(final byte[] array) {
        final Sha1Digest sha1 = new Sha1Digest();
        final byte[] array2 = new byte[20];
        sha1.update(array, 0, array.length);
        sha1.digestInto(array2, 0);
        return array2;
    }
    
    public byte[] hmac(final byte[] key, final byte[] array) {
        final HmacSha1 hmacSha1 = new HmacSha1(key);
        hmacSha1.update(array);
        return hmacSha1.doFinal();
    }
    
    /**
     * Expands key and seed to i bytes, rounded up to a whole number of 20-byte HMAC-SHA1 blocks. A
     * starts as HMAC(key, seed); each pass emits HMAC(key, A followed by seed) and then sets A to
     * HMAC(key, A). For i = 104, i % 20 is 4, so n is 16 and the output is 120 bytes, filled over
     * six passes with k at 0, 20, 40, 60, 80 and 100.
     */
    public byte[] expandKey(final int i, final byte[] key, final byte[] array) {
        byte[] hmac = this.hmac(key, array);
        final int n = 20 - i % 20;
        final int length = (n == 20 ? 0 : n) + i;
        final byte[] array2 = new byte[length];
        final byte[] array3 = new byte[array.length + 20];
        int k = 0;
        while (true) {
            System.arraycopy(hmac, 0, array3, 0, 20);
            System.arraycopy(array, 0, array3, 20, array.length);
            System.arraycopy(this.hmac(key, array3), 0, array2, k, 20);
            if (length <= k + 20) {
                return array2;
            }
            hmac = this.hmac(key, hmac);
            k += 20;
        }
    }
    
    /**
     * A result of -100 means the hash in the server hello differs from this certificate's, so the
     * reply is the certificate message instead of a key exchange. The server hello itself is
     * passed on because the key exchange hashes it.
     */
    public byte[] processHandshake(final byte[] array) throws IOException, CryptoException {
        final int result = this.parseServerHello(array);
        if (result == -100) {
            return this.buildCertificateMessage();
        }
        return this.buildKeyExchange(array);
    }
    
    /**
     * Same as processHandshake, but takes and returns Base64 text.
     */
    public String processHandshakeString(final String s) throws IOException, CryptoException {
        return new String(Base64Decoder.encode(this.processHandshake(Base64Decoder.decode(s))));
    }
    
    /**
     * Validates a server hello and stores its session id and header bytes. Byte 0 must be 1 and
     * byte 1 must be 2; bytes 3 and 4 hold a big-endian length from 1 to 1024, and byte 5 must be
     * 2. Byte 7 gives the session id length, and the id starts at byte 8. Then come a count byte
     * that must be 1, the three bytes 1, 33, 0, and a 20-byte certificate hash. Last are a length
     * byte and the encrypted session key. With a 16-byte id, the count is at 24, the hash at 28
     * and the key length at 48.
     */
    public int parseServerHello(final byte[] array) throws IOException, CryptoException {
        if (array == null) {
            throw new CryptoException(PngHeaderReader.decodeString(""));
        }
        if (array[0] != 1) {
            throw new CryptoException(new StringBuilder().insert(0, CryptoStrings.decodeString("")).append(array[0]).toString());
        }
        if (array[1] != 2) {
            throw new CryptoException(new StringBuilder().insert(0, PngHeaderReader.decodeString("")).append(array[1]).toString());
        }
        final int n = (array[3] & 0xFF) << 8 | (array[4] & 0xFF);
        if (n <= 0 || n > 1024) {
            throw new CryptoException(new StringBuilder().insert(0, CryptoStrings.decodeString("")).append(n).toString());
        }
        if (array[5] != 2) {
            throw new CryptoException(new StringBuilder().insert(0, PngHeaderReader.decodeString("")).append(array[5]).toString());
        }
        final int n2 = array[7] & 0xFF;
        this.sessionId = new byte[n2];
        if (n2 > 32) {
            throw new CryptoException(new StringBuilder().insert(0, CryptoStrings.decodeString("")).append(n2).toString());
        }
        System.arraycopy(array, 8, this.sessionId, 0, n2);
        int n3 = 8 + n2;
        final int n4 = array[n3] & 0xFF;
        ++n3;
        if (n4 != 1) {
            throw new CryptoException(new StringBuilder().insert(0, PngHeaderReader.decodeString("")).append(n4).toString());
        }
        if (array[n3] != 1 || array[n3 + 1] != 33 || array[n3 + 2] != 0) {
            throw new CryptoException(CryptoStrings.decodeString(""));
        }
        System.arraycopy(array, n3, this.headerBytes = new byte[3], 0, 3);
        int n5 = n3 + 3;
        // a hash other than our certificate's makes the handshake send the certificate message
        if (this.macVerifier.compareRange(SecureChannel2.certHash, 0, array, n5, 20) != 0) {
            return -100;
        }
        n5 += 20;
        final int n6 = array[n5] & 0xFF;
        final byte[] array2 = new byte[n6];
        System.arraycopy(array, n5 + 1, array2, 0, n6);
        // Only a matching hash reaches this point. The session key sent by the server is decrypted
        // with the static private key and replaces encKey.
        this.encKey = new CmsEncoder().decryptPrivate(SecureChannel2.privateKey, array2);
        return 1;
    }
    
    /**
     * Builds the key exchange reply. The body is 2, 0, the session id with its length, the client
     * random with its length, the three header bytes, 20 fresh random bytes and finally a 20-byte
     * MAC. With a 32-byte id and the default 20-byte nonce, the body is 99 bytes, inside the
     * 200-byte buffer.
     */
    public byte[] buildKeyExchange(final byte[] array) throws IOException, CryptoException {
        final byte[] array2 = new byte[200];
        array2[0] = 2;
        array2[1] = 0;
        array2[2] = (byte)this.sessionId.length;
        System.arraycopy(this.sessionId, 0, array2, 3, this.sessionId.length);
        int n = this.sessionId.length + 3;
        final NonceGenerator nonceGenerator = new NonceGenerator();
        this.clientRandom = nonceGenerator.generate(SecureChannel2.nonceLength);
        array2[n] = (byte)SecureChannel2.nonceLength;
        ++n;
        System.arraycopy(this.clientRandom, 0, array2, n, SecureChannel2.nonceLength);
        int n2 = n + SecureChannel2.nonceLength;
        System.arraycopy(this.headerBytes, 0, array2, n2, 3);
        n2 += 3;
        final byte[] keyExchangeRandom = nonceGenerator.generate(20);
        System.arraycopy(keyExchangeRandom, 0, array2, n2, 20);
        n2 += 20;
        // The derivation seed is the id length, the id, the random length, the client random and
        // the 20 extra random bytes. The master secret passed to expandKey is HMAC(encKey, seed).
        final byte[] array3 = new byte[1 + this.sessionId.length + 1 + this.clientRandom.length + 20];
        array3[0] = (byte)this.sessionId.length;
        System.arraycopy(this.sessionId, 0, array3, 1, this.sessionId.length);
        int n3 = this.sessionId.length + 1;
        array3[n3++] = (byte)this.clientRandom.length;
        System.arraycopy(this.clientRandom, 0, array3, n3, this.clientRandom.length);
        n3 += this.clientRandom.length;
        System.arraycopy(keyExchangeRandom, 0, array3, n3, 20);
        // 104 of the 120 derived bytes are used, in this order: 20 server MAC key, 20 client MAC
        // key, 16 server IV, 16 client IV, 16 decrypt key and 16 encrypt key.
        final byte[] array4 = this.expandKey(104, this.hmac(this.encKey, array3), array3);
        this.serverMacKey = new byte[20];
        this.clientMacKey = new byte[20];
        this.serverIv = new byte[16];
        this.clientIv = new byte[16];
        this.decryptKey = new byte[16];
        this.encryptKey = new byte[16];
        System.arraycopy(array4, 0, this.serverMacKey, 0, 20);
        System.arraycopy(array4, 20, this.clientMacKey, 0, 20);
        int n4 = 20 + 20;
        System.arraycopy(array4, n4, this.serverIv, 0, this.serverIv.length);
        n4 += this.serverIv.length;
        System.arraycopy(array4, n4, this.clientIv, 0, this.clientIv.length);
        n4 += this.clientIv.length;
        System.arraycopy(array4, n4, this.decryptKey, 0, this.decryptKey.length);
        n4 += this.decryptKey.length;
        System.arraycopy(array4, n4, this.encryptKey, 0, this.encryptKey.length);
        // A new key exchange restarts both sequence counters.
        this.lastRecvSeq = 0;
        this.sendSeq = 0;
        // The finishing MAC covers the SHA-1 of the server hello without its 5-byte header,
        // followed by this body up to but not including the MAC itself.
        final byte[] array5 = new byte[array.length - 5 + n2];
        System.arraycopy(array, 5, array5, 0, array.length - 5);
        System.arraycopy(array2, 0, array5, array.length - 5, n2);
        final byte[] handshakeHash = this.sha1Digest(array5);
        final byte[] hmac = this.hmac(this.clientMacKey, handshakeHash);
        System.arraycopy(hmac, 0, array2, n2, 20);
        n2 += 20;
        // The record header is type 2, then 2, 0 and the big-endian body length.
        final byte[] array6 = new byte[n2 + 5];
        array6[0] = 2;
        array6[1] = 2;
        array6[2] = 0;
        array6[3] = (byte)(n2 >> 8 & 0xFF);
        array6[4] = (byte)(n2 & 0xFF);
        System.arraycopy(array2, 0, array6, 5, n2);
        return array6;
    }
    
    /**
     * Sent when the server hello names another certificate hash. The frame is 10, 2, 0 and a
     * length, then the id length, the id, the byte 1, a two-byte certificate length and the
     * certificate. With a 16-byte id and a 1000-byte certificate, n ends at 1025 and the length
     * field holds 1020.
     */
    private byte[] buildCertificateMessage() {
        final byte[] array = new byte[this.sessionId.length + 6 + 1 + 2 + SecureChannel2.certificate.length];
        array[5] = (byte)this.sessionId.length;
        System.arraycopy(this.sessionId, 0, array, 6, this.sessionId.length);
        int n = 6 + this.sessionId.length;
        array[n++] = 1;
        array[n++] = (byte)(SecureChannel2.certificate.length >> 8 & 0xFF);
        array[n++] = (byte)(SecureChannel2.certificate.length & 0xFF);
        System.arraycopy(SecureChannel2.certificate, 0, array, n, SecureChannel2.certificate.length);
        n += SecureChannel2.certificate.length;
        array[0] = 10;
        array[1] = 2;
        array[2] = 0;
        array[3] = (byte)(n - 5 >>> 8 & 0xFF);
        array[4] = (byte)(n - 5 & 0xFF);
        return array;
    }
    
    /**
     * Wraps data in one record and needs buildKeyExchange to have run first. Lengths of 32768 or
     * more are refused, so the length always fits in 15 bits of its two-byte field.
     */
    public byte[] encrypt(final byte[] array) throws IOException, CryptoException {
        if (array == null || array.length == 0) {
            throw new CryptoException(CryptoStrings.decodeString(""));
        }
        if (array.length >= 32768) {
            throw new CryptoException(PngHeaderReader.decodeString(""));
        }
        // sequence number (4) and length (2) precede the data, padded to the AES block size
        final int padding = 16 - (array.length + 2 + 4) % 16;
        // Padding is 1 to 16 bytes, never 0, and each pad byte holds the pad count. 10 data bytes
        // give 16 - 16 % 16 = 16 bytes of padding and a 32-byte record; 11 data bytes give 15.
        final byte[] record = new byte[array.length + 6 + padding];
        final int n = ++this.sendSeq;
        record[0] = (byte)(n >> 24 & 0xFF);
        record[1] = (byte)(n >> 16 & 0xFF);
        record[2] = (byte)(n >> 8 & 0xFF);
        record[3] = (byte)(n & 0xFF);
        record[4] = (byte)(array.length >> 8 & 0xFF);
        record[5] = (byte)(array.length & 0xFF);
        System.arraycopy(array, 0, record, 6, array.length);
        for (int i = 0; i < padding; ++i) {
            record[array.length + 6 + i] = (byte)padding;
        }
        // The record is encrypted with the client key and IV. The output frame is 3, 2, 0, a
        // length, the client random with its length, the two-byte ciphertext length, the
        // ciphertext and a 20-byte HMAC-SHA1 under the client MAC key.
        final byte[] encrypted = new AesCipher().encrypt(record, this.encryptKey, this.clientIv);
        final byte[] array2 = new byte[this.clientRandom.length + 8 + encrypted.length + 20];
        array2[5] = (byte)this.clientRandom.length;
        System.arraycopy(this.clientRandom, 0, array2, 6, this.clientRandom.length);
        int n2 = 6 + this.clientRandom.length;
        array2[n2++] = (byte)(encrypted.length >> 8 & 0xFF);
        array2[n2++] = (byte)(encrypted.length & 0xFF);
        System.arraycopy(encrypted, 0, array2, n2, encrypted.length);
        n2 += encrypted.length;
        // The MAC covers every byte after the 5-byte header up to the end of the ciphertext: 1 +
        // random length + 2 + ciphertext length.
        final int macLength = this.clientRandom.length + 3 + encrypted.length;
        final byte[] macInput = new byte[macLength];
        System.arraycopy(array2, 5, macInput, 0, macLength);
        System.arraycopy(this.hmac(this.clientMacKey, macInput), 0, array2, n2, 20);
        array2[0] = 3;
        array2[1] = 2;
        array2[2] = 0;
        // The header length counts everything after the first five bytes, MAC included.
        final int n3 = n2 + 20 - 5;
        array2[3] = (byte)(n3 >> 8 & 0xFF);
        array2[4] = (byte)(n3 & 0xFF);
        return array2;
    }
    
    public String encryptToString(final byte[] array) throws IOException, CryptoException {
        return new String(Base64Decoder.encode(this.encrypt(array)));
    }
    
    /**
     * Reverses encrypt for records from the server. Before decrypting, it checks for type 3 and
     * version byte 2, checks that the length field matches the array, and checks that the echoed
     * client random is this channel's. It also verifies the HMAC under the server MAC key over the
     * same span that encrypt covers.
     */
    public byte[] decrypt(final byte[] array) throws IOException, CryptoException {
        if (array == null || array.length == 0) {
            throw new CryptoException(PngHeaderReader.decodeString(""));
        }
        if (array[0] != 3) {
            throw new CryptoException(CryptoStrings.decodeString(""));
        }
        if (array[1] != 2) {
            throw new CryptoException(PngHeaderReader.decodeString(""));
        }
        final int n = (array[3] & 0xFF) << 8 | (array[4] & 0xFF);
        if (n + 5 != array.length) {
            throw new CryptoException(CryptoStrings.decodeString(""));
        }
        final byte n2 = array[5];
        if (this.clientRandom.length != n2) {
            throw new CryptoException(PngHeaderReader.decodeString(""));
        }
        for (int i = 0; i < n2; ++i) {
            if (array[6 + i] != this.clientRandom[i]) {
                throw new CryptoException(CryptoStrings.decodeString(""));
            }
        }
        final int k = n2 + 6;
        // macOffset is the length of the MACed span that starts at byte 5, so the MAC runs from
        // macOffset + 5 to the end.
        final int macOffset = n - 20;
        final byte[] array3 = new byte[macOffset];
        System.arraycopy(array, 5, array3, 0, macOffset);
        final byte[] hmac = this.hmac(this.serverMacKey, array3);
        for (int l = 0; l < 20; ++l) {
            if (hmac[l] != array[macOffset + 5 + l]) {
                throw new CryptoException(PngHeaderReader.decodeString(""));
            }
        }
        final int n4 = (array[k] & 0xFF) << 8 | (array[k + 1] & 0xFF);
        final byte[] array4 = new byte[n4];
        System.arraycopy(array, k + 2, array4, 0, n4);
        final byte[] decrypted = new AesCipher().decrypt(array4, this.decryptKey, this.serverIv);
        // A last byte above 16 cannot be a padding count in this format, so the record is refused.
        if (decrypted[decrypted.length - 1] > 16) {
            throw new CryptoException(new StringBuilder().insert(0, CryptoStrings.decodeString("")).append(decrypted[decrypted.length - 1]).toString());
        }
        int n5;
        // The first four plaintext bytes are a big-endian sequence number. It must exceed the last
        // one accepted, so repeated or reordered records fail, and it then becomes the new floor.
        for (int i2 = n5 = 0; i2 < 4; ++i2) {
            final byte b = decrypted[i2];
            n5 <<= 8;
            n5 |= (b & 0xFF);
        }
        if (n5 <= this.lastRecvSeq) {
            throw new CryptoException(PngHeaderReader.decodeString(""));
        }
        this.lastRecvSeq = n5;
        // Bytes 4 and 5 give the payload length. The padding after the payload is dropped by
        // copying only that many bytes.
        final int n6 = (decrypted[4] & 0xFF) << 8 | (decrypted[5] & 0xFF);
        final byte[] array5 = new byte[n6];
        System.arraycopy(decrypted, 6, array5, 0, n6);
        return array5;
    }
    
    public byte[] decryptString(final String s) throws IOException, CryptoException {
        return this.decrypt(Base64Decoder.decode(s));
    }
    
    /**
     * Static, so it changes the nonce length for every instance. It must be set before the key
     * exchange that uses it.
     */
    public void setNonceLength(final int nonceLength) {
        SecureChannel2.nonceLength = nonceLength;
    }
    
    public int getNonceLength() {
        return SecureChannel2.nonceLength;
    }
    
    static {
        // Read once from a system property when the class loads. The directory constructor joins
        // paths with it.
        fileSeparator = System.getProperty(CryptoStrings.decodeString(""));
    }
}
