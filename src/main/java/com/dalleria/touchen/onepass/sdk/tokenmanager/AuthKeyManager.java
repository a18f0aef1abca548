/*
 * Splits an AES-encrypted key blob and its random IV between a key-store-protected wrapped key and
 * an in-memory session key, later reassembles the pieces to decrypt data, signs data with the
 * session key appended, and saves account tokens in a local database. registerKey encrypts the key
 * material under a fresh 16-byte IV. wrapKey then keeps the second IV half plus the ciphertext
 * from byte 8 under KeyStoreManager, and deriveSessionKey keeps the first IV half plus the first 8
 * ciphertext bytes as the session key. The session key, wrapped key, account name and index, and
 * the authorized flag are static, so all instances share them. saveAccountWithKey writes the
 * Base64URL wrapped key only after setAuthorized(true) follows registration, and decryptBytes and
 * decryptToString read the stored value back by the current account name.
 */
package com.dalleria.touchen.onepass.sdk.tokenmanager;

import android.content.Context;

import com.priretec.fido.uaf.metadata.MetadataTOCJwt;
import com.priretec.fido.uaf.protocol.Operation;
import com.priretec.fido.uaf.util.Base64URLHelper;
import com.dalleria.common.error.OPException;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.touchen.onepass.sdk.common.RaonUtil;
import com.dalleria.touchen.onepass.sdk.common.KeyMaterialProvider;
import com.dalleria.touchen.onepass.sdk.common.KeyWiper;

import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

/**
 * Key material management, signature computation, decryption and stored accounts.
 */
public class AuthKeyManager {
    private static final String logTag = "OPAuthKeyManager";
    public static final int SERVICE_TYPE = 2;
    public static final int FLAG_ENABLED = 1;
    private static final String keyAlias = "onepassalias";

    /**
     * Length of the digest prefix that decryptPayload compares, and the offset of the length byte
     * that follows it.
     */
    public static final int HASH_LENGTH = 32;
    /**
     * Used as the IV length; registerKey's IV is later cut into two 8-byte halves that are stored
     * in different places.
     */
    public static final int AES_BLOCK_SIZE = 16;
    public static final byte[] EMPTY_BYTES = new byte[] {};

    /**
     * Passed to every KeyStoreManager and OnePassTokenDbHelper that the methods create.
     */
    private Context context;

    /**
     * Static, like the four fields below, so every instance reads and overwrites the same value.
     * deriveSessionKey and combineSessionKey set it and computeAuthSignature reads it; while it is
     * still null, signing fails into a null return.
     */
    private static byte[] sessionKey = null;
    /**
     * Key-store output of wrapKey; saveAccountWithKey persists it in Base64URL, and
     * saveAccountWithKey and clearAccount pass it to KeyWiper.wipe.
     */
    private static byte[] wrappedKey = null;
    private static String accountName = null;
    /**
     * Starts at 1, but registerKey sets it to 0 through setAccount.
     */
    private static int accountIndex = 1;
    /**
     * Cleared by wrapKey and by saveAccountWithKey; only setAuthorized can set it to true, and
     * saveAccountWithKey refuses to run while it is false.
     */
    private static boolean authorized = false;

    public static String charsetName = "UTF-8";

    public AuthKeyManager(Context context) {
        this.context = context;
    }

    public static String getAccountName() {
        return accountName;
    }

    /**
     * An instance method over the static index, so any instance returns the last value given to
     * setAccount.
     */
    public int getAccountIndex() {
        return accountIndex;
    }

    /**
     * Updates only the shared static name and index; decryptBytes and decryptToString look rows up
     * by this name, and decryptPayload hashes it.
     */
    public static void setAccount(String accountName,  int index) {
        OnePassLogger.d(logTag, Operation.decode(""), MetadataTOCJwt.decode(""));
        OnePassLogger.i(logTag, Operation.decode(""), MetadataTOCJwt.decode("") + accountName);
        OnePassLogger.i(logTag, Operation.decode(""), MetadataTOCJwt.decode("") + index);
        AuthKeyManager.accountName = accountName;
        AuthKeyManager.accountIndex = index;
        OnePassLogger.d(logTag, Operation.decode(""), MetadataTOCJwt.decode(""));
    }

    /**
     * Must be called with true after registerKey, because wrapKey clears the flag, and before
     * saveAccountWithKey, which otherwise throws 6055.
     */
    public static void setAuthorized(boolean Authorized) {
        AuthKeyManager.authorized = Authorized;
    }

    /**
     * Encrypts the key material, then stores the wrapped key and derives the session key.
     * @throws OPException 
     */
    public void registerKey(String accountName, byte[] keyMaterial) throws OPException {
        OnePassLogger.d(logTag, Operation.decode(""), MetadataTOCJwt.decode(""));
        OnePassLogger.i(logTag, Operation.decode(""), MetadataTOCJwt.decode("") + accountName);

        byte[] iv = null;
        try {
            // A fresh IV for each registration: bytes 8–15 end up in the wrapped key and bytes 0–7
            // in the session key.
            iv = new byte[AES_BLOCK_SIZE];
            new SecureRandom().nextBytes(iv);
        } catch(Exception e) {
            OnePassLogger.e(logTag, Operation.decode(""), MetadataTOCJwt.decode("") + e.getMessage());
            throw new OPException(e.getMessage(), 6095);
        }
        if(iv == null) {
            OnePassLogger.e(logTag, Operation.decode(""), MetadataTOCJwt.decode(""));
            throw new OPException(Operation.decode(""), 6052);
        }
        // A null result throws 6051 before any shared state has changed.
        byte[] encKeyMaterial = (new AesCipher()).encrypt(keyMaterial, iv);

        if(encKeyMaterial == null) {
            OnePassLogger.e(logTag, MetadataTOCJwt.decode(""), Operation.decode(""));
            throw new OPException(MetadataTOCJwt.decode(""), 6051);
        }

        // The name and index are recorded before the key steps, so they stay changed even if
        // wrapKey or deriveSessionKey then fails.
        setAccount(accountName, 0);

        // Both steps read the same ciphertext and IV without modifying them. A failing step throws
        // 6053 or 6054, leaving whatever the earlier step already stored.
        if(!wrapKey(null, encKeyMaterial, iv)) {
            OnePassLogger.e(logTag, Operation.decode(""), MetadataTOCJwt.decode(""));
            throw new OPException(Operation.decode(""), 6053);
        }
        if(!deriveSessionKey(null, encKeyMaterial, iv)) {
            OnePassLogger.e(logTag, MetadataTOCJwt.decode(""), Operation.decode(""));
            throw new OPException(MetadataTOCJwt.decode(""), 6054);
        }
    }

    /**
     * Builds a 16-byte session key from IV bytes 0–7 followed by ciphertext bytes 0–7, because
     * concatBytes puts its second argument first. For example, IV 00..0F with ciphertext A0 A1 …
     * gives 00..07 A0..A7. Both arrays need at least 8 bytes, or arraycopy throws.
     */
    private boolean deriveSessionKey(RSAPublicKey serverKey, byte[] encKeyMaterial, byte[] IV) throws OPException {
        OnePassLogger.d(logTag, Operation.decode(""), MetadataTOCJwt.decode(""));

        if(encKeyMaterial == null || encKeyMaterial.length <= 0) {
            OnePassLogger.w(logTag, Operation.decode(""), MetadataTOCJwt.decode(""));
            OnePassLogger.d(logTag, Operation.decode(""), MetadataTOCJwt.decode(""));
            return false;
        }
        if(IV == null || IV.length <= 0) {
            OnePassLogger.w(logTag, Operation.decode(""), MetadataTOCJwt.decode(""));
            OnePassLogger.d(logTag, Operation.decode(""), MetadataTOCJwt.decode(""));
            return false;
        }

        byte[] nd = new byte[8];
        System.arraycopy(IV, 0, nd, 0, 8);

        byte[] encNc = new byte[8];
        System.arraycopy(encKeyMaterial, 0, encNc, 0, 8);

        sessionKey = null;       //Reset Session Key
        sessionKey = this.concatBytes(null, encNc, nd);
        if(sessionKey == null) {
            OnePassLogger.w(logTag, Operation.decode(""), MetadataTOCJwt.decode(""));
            OnePassLogger.d(logTag, Operation.decode(""), MetadataTOCJwt.decode(""));
            return false;
        }

        OnePassLogger.d(logTag, Operation.decode(""), MetadataTOCJwt.decode(""));
        return true;
    }

    /**
     * Builds the key from the tail of the IV and the encrypted key material and stores it
     * through the key store as the wrapped key.
     * @param serverKey not used
     * @param encKeyMaterial 
     * @param IV 
     * @return false if an input is empty or the key store returned nothing
     * @throws OPException 
     */
    private boolean wrapKey(RSAPublicKey serverKey, byte[] encKeyMaterial, byte[] IV) throws OPException {
        OnePassLogger.d(logTag, MetadataTOCJwt.decode(""), Operation.decode(""));

        if(encKeyMaterial == null || encKeyMaterial.length <= 0) {
            OnePassLogger.w(logTag, MetadataTOCJwt.decode(""), Operation.decode(""));
            OnePassLogger.d(logTag, MetadataTOCJwt.decode(""), Operation.decode(""));
            return false;
        }
        if(IV == null || IV.length <= 0) {
            OnePassLogger.w(logTag, MetadataTOCJwt.decode(""), Operation.decode(""));
            OnePassLogger.d(logTag, MetadataTOCJwt.decode(""), Operation.decode(""));
            return false;
        }

        // nc is IV bytes 8–15, so the IV must be 16 bytes long.
        byte[] nc = new byte[8];
        System.arraycopy(IV, 8, nc, 0, 8);

        // encNd is the ciphertext after its first 8 bytes, which deriveSessionKey keeps instead; a
        // ciphertext shorter than 8 bytes makes this length negative and throws.
        byte[] encNd = new byte[encKeyMaterial.length - 8];
        System.arraycopy(encKeyMaterial, 8, encNd, 0, encNd.length);

        // concatBytes reverses its arguments, so the store receives nc followed by encNd. A
        // 32-byte ciphertext gives 8 IV bytes then 24 ciphertext bytes, 32 in all.
        encKeyMaterial = concatBytes(null, encNd, nc);

        KeyStoreManager keyStoreManager = new KeyStoreManager(this.context);

        // Default is not Authorized.
        authorized = false;

        // The previous wrapped key is wiped before the reference is replaced. If encrypt returns
        // null, the field stays null and saveAccountWithKey later throws 6056.
        KeyWiper.wipe(wrappedKey);
        wrappedKey = keyStoreManager.encrypt(encKeyMaterial);
        if(wrappedKey == null) {
            OnePassLogger.w(logTag, MetadataTOCJwt.decode(""), Operation.decode(""));
            OnePassLogger.d(logTag, MetadataTOCJwt.decode(""), Operation.decode(""));
            return false;
        }

        OnePassLogger.d(logTag, MetadataTOCJwt.decode(""), Operation.decode(""));
        return true;
    }

    /**
     * Signs SHA-256(encoded public key, data, rpid) followed by the session key.
     * @param wrappingKey key used for signing
     * @param data data to hash
     * @param rpid Base64URL encoded RPID
     * @return Base64URL encoded signature, or null on failure
     */
    public String computeAuthSignature(byte[] wrappingKey, String data, String rpid) {
        OnePassLogger.d(logTag, Operation.decode(""), MetadataTOCJwt.decode(""));
        OnePassLogger.i(logTag, Operation.decode(""), MetadataTOCJwt.decode("") + data);
        OnePassLogger.i(logTag, Operation.decode(""), MetadataTOCJwt.decode("") + rpid);

        byte[] signature;
        try {
            KeyStoreManager keyStoreManager = new KeyStoreManager(context);
            PublicKey publicKey = keyStoreManager.getPublicKey();
            if (publicKey == null) {
                OnePassLogger.w(logTag, Operation.decode(""), MetadataTOCJwt.decode(""));
                OnePassLogger.d(logTag, Operation.decode(""), MetadataTOCJwt.decode(""));
                return null;
            }

            // The hash input starts with the Base64URL text of the public key's encoding, not the
            // raw encoded bytes, while rpid is decoded from Base64URL into raw bytes.
            byte[] aik = Base64URLHelper.encodeUrl(publicKey.getEncoded());
            byte[]  _data = data.getBytes("UTF-8");
            byte[]  _rpid = Base64URLHelper.decodeUrlString(rpid);

            OnePassLogger.printHex(logTag, Operation.decode(""), MetadataTOCJwt.decode(""), publicKey.getEncoded());
            OnePassLogger.printHex(logTag, Operation.decode(""), MetadataTOCJwt.decode(""), _data);
            OnePassLogger.printHex(logTag, Operation.decode(""), MetadataTOCJwt.decode(""), _rpid);

            // The three parts sit back to back in this order, and changing the order changes the
            // digest.
            byte[] hashData = new byte[aik.length + _data.length + _rpid.length];

            int offset = 0;
            System.arraycopy(aik, 0, hashData, offset, aik.length);
            offset += aik.length;
            System.arraycopy(_data, 0, hashData, offset, _data.length);
            offset += _data.length;
            System.arraycopy(_rpid, 0, hashData, offset, _rpid.length);

            OnePassLogger.printHex(logTag, Operation.decode(""), MetadataTOCJwt.decode(""), hashData);
            byte[] dataBlock = RaonUtil.SHA256(hashData);

            // sigData is the digest, then one byte holding the session-key length, then the
            // session key. A 32-byte digest and the 16-byte key from deriveSessionKey give 49
            // bytes, with 0x10 at index 32. A null sessionKey throws here, and the method returns
            // null.
            byte[] sigData = new byte[dataBlock.length+1+sessionKey.length];
            offset = 0;
            System.arraycopy(dataBlock, 0, sigData, offset, dataBlock.length);
            offset += dataBlock.length;
            sigData[offset] = (byte) sessionKey.length;
            offset += 1;
            System.arraycopy(sessionKey, 0, sigData, offset, sessionKey.length);

            // wrappingKey goes to KeyStoreManager.sign as given; any exception from sign, as from
            // every earlier step, becomes a null return.
            signature = KeyStoreManager.sign(wrappingKey, sigData);
        } catch(Exception e) {
            OnePassLogger.e(logTag, Operation.decode(""), MetadataTOCJwt.decode("") + e.getMessage());
            OnePassLogger.d(logTag, Operation.decode(""), MetadataTOCJwt.decode(""));
            return null;
        }

        OnePassLogger.d(logTag, Operation.decode(""), MetadataTOCJwt.decode(""));
        return Base64URLHelper.encodeUrlToString(signature);
    }

    /**
     * Decrypts secret with the key store and expects the same layout that computeAuthSignature
     * signs: a digest, a length byte, then key bytes. The first HASH_LENGTH bytes must equal
     * RaonUtil.SHA256 of the account name followed by payload, and the key bytes after the length
     * byte are returned in Base64URL.
     */
    public String decryptPayload(byte[] secret, String payload) throws OPException {
        OnePassLogger.d(logTag, MetadataTOCJwt.decode(""), Operation.decode(""));
        OnePassLogger.i(logTag, MetadataTOCJwt.decode(""), Operation.decode("") + payload);
        String str = null;
    	try {
    		KeyStoreManager keyStoreManager = new KeyStoreManager(this.context);
    		byte[] dec = keyStoreManager.decrypt(secret);
			// String concatenation turns a null account name into the text "null", so hashing
			// still runs.
			byte[] userId = (getAccountName() + payload).getBytes("UTF-8");
			byte[] rd = RaonUtil.SHA256(userId);

			byte[] b_rd = new byte[HASH_LENGTH];
			System.arraycopy(dec, 0, b_rd, 0, HASH_LENGTH);

			OnePassLogger.printHex(logTag, MetadataTOCJwt.decode(""), Operation.decode(""), rd);
			OnePassLogger.printHex(logTag, MetadataTOCJwt.decode(""), Operation.decode(""), b_rd);

			// A mismatch throws 6040, which the first catch rethrows unchanged; other failures are
			// wrapped as 6039.
			if(Arrays.equals(b_rd, rd) == false) {
        		OnePassLogger.i(logTag, MetadataTOCJwt.decode(""), Operation.decode(""));
        		OnePassLogger.d(logTag, MetadataTOCJwt.decode(""), Operation.decode(""));
        		throw new OPException(MetadataTOCJwt.decode(""), 6040);
			}

			// The length byte is read as signed, so values 128–255 become negative and the
			// allocation throws (reported as 6039). For a 49-byte dec with 16 here, bytes 33–48
			// are returned.
			int pasWrappedLen = dec[HASH_LENGTH];
			byte[] aesKey = new byte[pasWrappedLen];
			System.arraycopy(dec, HASH_LENGTH+1, aesKey, 0, pasWrappedLen);
			str = Base64URLHelper.encodeUrlToString(aesKey);
			OnePassLogger.i(logTag, Operation.decode(""), MetadataTOCJwt.decode("") + pasWrappedLen);
			OnePassLogger.i(logTag, Operation.decode(""), MetadataTOCJwt.decode(""));
		} catch (OPException e) {
            OnePassLogger.e(logTag, Operation.decode(""), MetadataTOCJwt.decode("") + e.getMessage());
            OnePassLogger.d(logTag, Operation.decode(""), MetadataTOCJwt.decode(""));
			throw e;
		} catch (Exception e) {
			OnePassLogger.e(logTag, Operation.decode(""), MetadataTOCJwt.decode("") + e.getMessage());
            OnePassLogger.d(logTag, Operation.decode(""), MetadataTOCJwt.decode(""));
            throw new OPException(e.getMessage(), 6039);
		}

    	OnePassLogger.d(logTag, Operation.decode(""), MetadataTOCJwt.decode(""));
		return str;
    }

    /**
     * Reverses the split made by wrapKey and deriveSessionKey. key is the unwrapped stored value
     * (IV bytes 8–15, then the ciphertext from byte 8), and rData decodes to a value laid out like
     * the session key (IV bytes 0–7, then ciphertext bytes 0–7).
     */
    public byte[] decryptBytes(String rData) throws OPException {
        // The stored value is looked up by the current static account name; select runs outside
        // the try, so its failures are not wrapped.
        OnePassTokenDbHelper db = new OnePassTokenDbHelper(context);
        String wrapkey = db.select(getAccountName());
        byte[] dec = null;
        try {
            KeyStoreManager keyStoreManager = new KeyStoreManager(this.context);
            byte[] key = keyStoreManager.decrypt(Base64URLHelper.decodeUrlString(wrapkey));

            byte[] encValue = Base64URLHelper.decodeUrlString(rData);

            // The 16-byte IV is rebuilt from encValue's first 8 bytes followed by key's first 8
            // bytes.
            byte[] newIv = new byte[AES_BLOCK_SIZE];
            // With a 16-byte encValue this holds exactly key.length bytes: encValue bytes 8–15,
            // then key from byte 8. A 32-byte stored value yields the 32-byte original ciphertext.
            byte[] newData = new byte[key.length + encValue.length - 16];

            System.arraycopy(encValue, 0, newIv, 0, 8);
            System.arraycopy(key, 0, newIv, 8, 8);
            System.arraycopy(encValue, 8, newData, 0, 8);
            System.arraycopy(key, 8, newData, 8, key.length-8);

            byte[] decReq = (new AesCipher()).decrypt(newData, newIv);
            dec = decReq;
        } catch (OPException e) {
            OnePassLogger.e(logTag, Operation.decode(""), MetadataTOCJwt.decode("") + e.getMessage());
            OnePassLogger.d(logTag, Operation.decode(""), MetadataTOCJwt.decode(""));
            throw e;
        } catch(Exception e) {
            OnePassLogger.e(logTag, Operation.decode(""), MetadataTOCJwt.decode("") + e.getMessage());
            OnePassLogger.d(logTag, Operation.decode(""), MetadataTOCJwt.decode(""));
            throw new OPException(e.getMessage(), 6044);
        }

        OnePassLogger.d(logTag, Operation.decode(""), MetadataTOCJwt.decode(""));
        return dec;
    }

    /**
     * Uses a different layout from decryptBytes. The last 8 bytes of encValue and of key are the
     * two IV halves, and the data is encValue without its tail followed by key without its tail.
     */
    public String decryptToString(String rData) throws OPException {
        OnePassLogger.d(logTag, Operation.decode(""), MetadataTOCJwt.decode(""));
        OnePassLogger.i(logTag, Operation.decode(""), MetadataTOCJwt.decode("") + rData);

        OnePassTokenDbHelper db = new OnePassTokenDbHelper(context);
        String wrapkey = db.select(getAccountName());
        String str;
        // The single catch turns every failure into code 6044, including an OPException from the
        // key store or cipher.
        try {
            KeyStoreManager keyStoreManager = new KeyStoreManager(this.context);

            byte[] key = keyStoreManager.decrypt(Base64URLHelper.decodeUrlString(wrapkey));
            byte[] encValue = Base64URLHelper.decodeUrlString(rData);

            byte[] newIv = new byte[AES_BLOCK_SIZE];
            // For example, a 16-byte encValue and a 32-byte key give an IV of encValue[8..16) then
            // key[24..32), and 32 data bytes: encValue[0..8) then key[0..24).
            byte[] newData = new byte[key.length + encValue.length - 16];

            System.arraycopy(encValue, encValue.length-8, newIv, 0, 8);
            System.arraycopy(key, key.length-8, newIv, 8, 8);

            System.arraycopy(encValue, 0, newData, 0, encValue.length-8);
            System.arraycopy(key, 0, newData, encValue.length-8, newData.length-(encValue.length - 8));

            byte[] dec = (new AesCipher()).decrypt(newData, newIv);
            // new String without a charset uses the platform default charset, not charsetName.
            str = new String(dec);
        } catch (Exception e) {
            OnePassLogger.e(logTag, Operation.decode(""), MetadataTOCJwt.decode("") + e.getMessage());
            OnePassLogger.d(logTag, Operation.decode(""), MetadataTOCJwt.decode(""));
            throw new OPException(e.getMessage(), 6044);
        }

        OnePassLogger.d(logTag, Operation.decode(""), MetadataTOCJwt.decode(""));
        return str;
    }

    /**
     * Returns second followed by first, the reverse of the argument order; a null array throws.
     */
    public byte[] concatBytes(RSAPublicKey PublicKey, byte[] first, byte[] second) {
        OnePassLogger.d(logTag, MetadataTOCJwt.decode(""), Operation.decode(""));
        byte newData[] = new byte[first.length + second.length];
        Arrays.fill(newData, (byte) 0);
        System.arraycopy(second, 0, newData, 0, second.length);
        System.arraycopy(first, 0, newData, second.length, first.length);
        OnePassLogger.d(logTag, MetadataTOCJwt.decode(""), Operation.decode(""));
        return newData;
    }

    /**
     * Replaces the shared session key. When both lengths are even, the new key is the first half
     * of nc followed by the first half of nd; two 16-byte inputs give 8 + 8 = 16 bytes. An
     * exception, such as one from a null input, makes the method return false.
     */
    public boolean combineSessionKey(RSAPublicKey serverPublicKey, byte[] nc, byte[] nd) {
        OnePassLogger.d(logTag, Operation.decode(""), MetadataTOCJwt.decode(""));
        boolean retval = false;

        try {
            int nc_len = nc.length / 2;
            // 홀수의 경우 1을 감소
            if (nc.length % 2 != 0)
                nc_len -= 1;

            int nd_len = nd.length / 2;
            // 홀수의 경우 1을 감소
            if (nd.length % 2 != 0)
                nd_len -= 1;

            byte[] ncnd = new byte[nc.length + nd.length];
            Arrays.fill(ncnd, (byte) 0);

            // Nc의 전반부의 데이터를 1차 버퍼에 복사한다.
            System.arraycopy(nc, 0, ncnd, 0, nc.length - nc_len);
            // Nd의 전반부의 데이터를 1차 버퍼에 복사한다.
            System.arraycopy(nd, 0, ncnd, nc_len, nd.length - nd_len);
            // 2차 버퍼를 생성한다.
            sessionKey = new byte[nc_len + nd_len];
            System.arraycopy(ncnd, 0, sessionKey, 0, sessionKey.length);

            // 키 저장소 관련
            KeyStoreManager keyStoreManager = new KeyStoreManager(this.context);
            retval = true;
        } catch (Exception e) {
            OnePassLogger.e(logTag, Operation.decode(""), MetadataTOCJwt.decode("") + e.getMessage());
        }
        OnePassLogger.d(logTag, Operation.decode(""), MetadataTOCJwt.decode(""));
        return retval;
    }

    /**
     * Stores the tokens with the literal text "null" in the position where saveAccountWithKey
     * writes the Base64URL wrapped key.
     */
    public void saveAccount(String IDTokenJwt, String accountTokenRaw, String accountToken, String empToken, String ciToken) {
        OnePassLogger.d(logTag, Operation.decode(""), MetadataTOCJwt.decode(""));
        OnePassLogger.i(logTag, Operation.decode(""), MetadataTOCJwt.decode("") + IDTokenJwt);
        OnePassLogger.i(logTag, Operation.decode(""), MetadataTOCJwt.decode("") + accountTokenRaw);
        OnePassLogger.i(logTag, Operation.decode(""), MetadataTOCJwt.decode("") + accountToken);
        OnePassLogger.i(logTag, Operation.decode(""), MetadataTOCJwt.decode("") + empToken);
        OnePassLogger.i(logTag, Operation.decode(""), MetadataTOCJwt.decode("") + ciToken);
        OnePassTokenDbHelper db = new OnePassTokenDbHelper(context);
        // The row under IDTokenJwt is deleted before the insert runs with the same value.
        db.delete(IDTokenJwt);
        db.insert(IDTokenJwt, "null", accountTokenRaw, accountToken, empToken, ciToken);
        OnePassLogger.d(logTag, Operation.decode(""), MetadataTOCJwt.decode(""));
    }

    /**
     * Requires registerKey, then setAuthorized(true), then this call. A null or empty wrapped key
     * is checked first and throws 6056; an unauthorized state then throws 6055.
     */
    public void saveAccountWithKey(String IDTokenJwt, String accountTokenRaw, String accountToken, String empToken, String ciToken) throws OPException {
        OnePassLogger.d(logTag, MetadataTOCJwt.decode(""), Operation.decode(""));
        OnePassLogger.i(logTag, MetadataTOCJwt.decode(""), Operation.decode("") + IDTokenJwt);
        OnePassLogger.i(logTag, MetadataTOCJwt.decode(""), Operation.decode("") + accountTokenRaw);
        OnePassLogger.i(logTag, MetadataTOCJwt.decode(""), Operation.decode("") + accountToken);
        OnePassLogger.i(logTag, MetadataTOCJwt.decode(""), Operation.decode("") + empToken);
        OnePassLogger.i(logTag, MetadataTOCJwt.decode(""), Operation.decode("") + ciToken);
        if (wrappedKey == null || wrappedKey.length <= 0) {
            OnePassLogger.e(logTag, MetadataTOCJwt.decode(""), Operation.decode("") + ciToken);
            throw new OPException(MetadataTOCJwt.decode(""), 6056);
        }

        if (authorized == false) {
            OnePassLogger.e(logTag, Operation.decode(""), MetadataTOCJwt.decode("") + ciToken);
            throw new OPException(Operation.decode(""), 6055);
        }
        OnePassTokenDbHelper db = new OnePassTokenDbHelper(context);
        db.delete(IDTokenJwt);
        db.insert(IDTokenJwt, Base64URLHelper.encodeUrlToString(wrappedKey), accountTokenRaw, accountToken, empToken, ciToken);

        // 인증 정보...
        authorized = false;
        // Authorization is cleared and the in-memory wrapped key is wiped, so a second call throws
        // 6055 until setAuthorized(true) is called again.
        KeyWiper.wipe(wrappedKey);
        OnePassLogger.d(logTag, MetadataTOCJwt.decode(""), Operation.decode(""));
    }

    /**
     * Deletes every stored row when accountName equals the string Operation.decode returns here,
     * and otherwise only the row for accountName. In both cases the in-memory wrapped key is
     * wiped, while the static account name, session key and authorized flag are left as they are.
     */
    public void clearAccount(String accountName) {
        OnePassLogger.d(logTag, Operation.decode(""), MetadataTOCJwt.decode(""));
        OnePassLogger.i(logTag, Operation.decode(""), MetadataTOCJwt.decode("") + accountName);
        OnePassTokenDbHelper db = new OnePassTokenDbHelper(context);
        if(Operation.decode("").equals(accountName)) {
            db.deleteAll();
        } else {
            db.delete(accountName);
        }
        KeyWiper.wipe(wrappedKey);
        OnePassLogger.d(logTag, MetadataTOCJwt.decode(""), Operation.decode(""));
    }
}
