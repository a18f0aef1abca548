/*
 * Builds and parses the byte packets of a length-prefixed binary protocol, and derives the key
 * material some of those packets carry. The packet builders write a two-byte prefix taken from a
 * key string and a two-byte big-endian length, then fields at fixed offsets. The pack and read
 * helpers use a two-byte big-endian length before each value, or a one-byte length for the first
 * field in readFirstField and readSecondField. computeHashTable and generateSeedTable turn a
 * twelve-digit string into a Hashtable of material through a native routine. seedEncryptPadded and
 * decryptSeedPadded add and strip block padding around KSSeed's CBC methods.
 */
package com.dalleria.crypto;

import com.dalleria.ksw.RSKSWCertRelay;
import com.dalleria.ksw.RSKSWException;

import java.security.SecureRandom;
import java.util.Hashtable;

/**
 * Inherits securityLevel and the RSKSWConstCRSecLevel_* constants that generateSeedTable compares,
 * and declares no fields of its own besides constants.
 */
public class KSICRProtocolTools extends RSKSWCertRelay {
	
	public static final String CODE_SUCCESS_A1 = "";
	public static final String CODE_SUCCESS_A2_SAVE_CERT = "";
	public static final String CODE_SUCCESS_A2_SAVE_CERT_KMCERT = "";
	/**
	 * Upper bound on the two-byte length accepted by readPayloadLength; any larger header value is
	 * rejected as invalid.
	 */
	public static final int MAX_PROTOCOL_DATA_LENGTH = 8192;
	
	/**
	 * Codes handed to RSKSWException so the caller can tell which check failed;
	 * CODE_ERR_PD_INVALID covers every malformed or out-of-range packet field.
	 */
	public static final String CODE_ERR_NULL_CERTPLUSKEY = "";
	public static final String CODE_ERR_NULL_INDEX = "";
	public static final String CODE_ERR_NET_CONNECTION_FAIL = "";
	public static final String CODE_ERR_NET_WRITE = "";
	public static final String CODE_ERR_NET_READ = "";
	public static final String CODE_ERR_NULL_KEY = "";
	public static final String CODE_ERR_NULL_RANDOMVALUE = "";
	public static final String CODE_ERR_NULL_IV = "";
	public static final String CODE_ERR_NULL_DATA = "";
	public static final String CODE_ERR_NULL_PRIKEY = "";
	public static final String CODE_ERR_NULL_CERT = "";
	public static final String CODE_ERR_NULL_USERRANDOMINPUT = "";
	public static final String CODE_ERR_PT_ENCRYPTION = "";
	public static final String CODE_ERR_PT_DECRYPTION = "";
	public static final String CODE_ERR_PT_INVALID_TYPE = "";
	public static final String CODE_ERR_PT_LENGTH = "";
	public static final String CODE_ERR_PT_PICK_LENGTH = "";
	public static final String CODE_ERR_PT_PICK_CERTPLUSKEY = "";
	public static final String CODE_ERR_CL_PASSWORD_ATTEMPT_COUNT_EXCEED = "";
	public static final String CODE_ERR_PT_MAKE_INDEX = "";
	public static final String CODE_ERR_CL_SAVE_CERT_AND_KEY_FAIL = "";
	public static final String CODE_ERR_PD_INVALID = "";

	/**
	 * Layout: two bytes from encryKey, a two-byte big-endian length, randomInput in the 40-byte
	 * area at offsets 4 to 43, a one-byte message length at offset 44, then the message from
	 * offset 45.
	 */
	protected byte[] buildPacket(String encryKey, byte[] randomInput,byte[] message) throws RSKSWException {
		
		// Only randomInput is checked here; a null encryKey or message fails later with a
		// NullPointerException.
		if(randomInput == null)
			throw new RSKSWException(CODE_ERR_NULL_RANDOMVALUE);
		
		byte[] packet = new byte[2+2+40+1+message.length];
		
		// getBytes uses the platform default charset, and encryKey must yield at least two bytes;
		// adding to the freshly zeroed packet is the same as assigning.
		byte[] keyString = encryKey.getBytes();
		for(int i=0;i<2;i++)
			packet[i] += keyString[i];
		
		// With a 40-byte randomInput and a 5-byte message the length is 46, so packet[2] is 0x00,
		// packet[3] is 0x2E, and the packet is 50 bytes long.
		packet[2] = (byte) ((((randomInput.length+1+message.length) >>> 8) & 0xFF));
		packet[3] = (byte)(((randomInput.length+1+message.length) & 0xFF));
		
		System.arraycopy(randomInput, 0, packet, 2+2, randomInput.length);
		
		// Only the low eight bits of the message length fit in this byte.
		packet[2+2+40] = (byte)(message.length & 0xFF);
		System.arraycopy(message, 0, packet, 2+2+40+1, message.length);
		
		return packet;
		
	}
	
	/*
	 * (2 bytes) length, (variable) field1, (2 bytes) length, (variable) field2, (2 bytes) length, (variable) field3, (2 bytes) length, (variable) field4
	 */
	protected byte[] packFourFields(byte[] randomInput, byte[] userRandomInput, byte[] certPlusIVKContainer, byte[] key) {
		
		// Total size is eight header bytes plus the four lengths; for lengths 3, 0, 2 and 1 the
		// packet is 14 bytes. readLeadingField, readFieldAfterLeading, readThirdField and
		// readFourthField read the four fields back. Lengths above 65535 keep only their low
		// sixteen bits in the headers.
		byte[] packet = new byte[2+randomInput.length+2+userRandomInput.length+2+certPlusIVKContainer.length+2+key.length];
		
		//first
		packet[0] = (byte) ((randomInput.length >>> 8) & 0xFF);
		packet[1] = (byte)((randomInput.length) & 0xFF);
		//value
		System.arraycopy(randomInput, 0, packet, 2, randomInput.length);
		
		//second
		packet[2+randomInput.length] = (byte) ((userRandomInput.length >>> 8) & 0xFF);
		packet[2+randomInput.length+1] = (byte)((userRandomInput.length) & 0xFF);
		//value
		System.arraycopy(userRandomInput, 0, packet, 2+randomInput.length+2, userRandomInput.length);
		
		//third
		packet[2+randomInput.length+2+userRandomInput.length] = (byte) ((certPlusIVKContainer.length >>> 8) & 0xFF);
		packet[2+randomInput.length+2+userRandomInput.length+1] = (byte)((certPlusIVKContainer.length) & 0xFF);
		//value
		System.arraycopy(certPlusIVKContainer, 0, packet, 2+randomInput.length+2+userRandomInput.length+2, certPlusIVKContainer.length);
		
		//fourth
		packet[2+randomInput.length+2+userRandomInput.length+2+certPlusIVKContainer.length] = (byte) ((key.length >>> 8) & 0xFF);
		packet[2+randomInput.length+2+userRandomInput.length+2+certPlusIVKContainer.length+1] = (byte)((key.length) & 0xFF);
		//value
		System.arraycopy(key, 0, packet, 2+randomInput.length+2+userRandomInput.length+2+certPlusIVKContainer.length+2, key.length);
		
		return packet;
	}
	
	/*
	 * (2 bytes) length, (variable) field1, (2 bytes) length, (variable) field2
	 */
	protected byte[] packTwoFields(byte[] randomInput, byte[] userRandomInput) {
		// Same layout as the first two fields of packFourFields; inputs of 3 and 4 bytes give 00
		// 03, the three bytes, 00 04, the four bytes, 11 bytes in all.
		byte[] packet = new byte[2+randomInput.length+2+userRandomInput.length];
		
		//first
		packet[0] = (byte) ((randomInput.length >>> 8) & 0xFF);
		packet[1] = (byte)((randomInput.length) & 0xFF);
		//value
		System.arraycopy(randomInput, 0, packet, 2, randomInput.length);
		
		//second
		packet[2+randomInput.length] = (byte) ((userRandomInput.length >>> 8) & 0xFF);
		packet[2+randomInput.length+1] = (byte)((userRandomInput.length) & 0xFF);
		//value
		System.arraycopy(userRandomInput, 0, packet, 2+randomInput.length+2, userRandomInput.length);
		return packet;
	}
	
	/*
	 * (2 bytes) type, (2 bytes) length, (variable) key, (2 bytes) length, (variable) encrypted
	 */
	protected byte[] buildEncryptedPacket(String encryptKey, String data, byte[] dataEncryptionSeed) throws RSKSWException,RSKSWException {
		
		Hashtable info = new Hashtable();
		// Index 0 makes computeHashTable use icrpcore; data must be exactly twelve characters or
		// it throws.
		info = computeHashTable(data, 0);
		byte[] key = (byte[]) info.get(RSKSWException.decodeString(""));
		byte[] random = (byte[]) info.get(KSPkcs1.decodeString(""));
		// Argument order follows seedEncryptPadded(buffer, iv, key): dataEncryptionSeed is the
		// padded and encrypted plaintext, and the random entry from the table is used as the key.
		byte[] encrypted = seedEncryptPadded(dataEncryptionSeed, (byte[]) info.get(RSKSWException.decodeString("")), random);
		// With a 40-byte key this size equals 4 + 40 + 2 + encrypted.length, matching the layout
		// written below.
		byte[] packet = new byte[2+2+40+1+encrypted.length+1];
		byte[] keyString = encryptKey.getBytes();
		for(int i=0;i<2;i++)
			packet[i] += keyString[i];
		
		// Length covers key, its two-byte length and the cipher text; a 40-byte key and 32-byte
		// cipher text give 74, written as 00 4A.
		packet[2] = (byte) ((((key.length+2+encrypted.length) >>> 8) & 0xFF));
		packet[3] = (byte)(((key.length+2+encrypted.length) & 0xFF));
		
		System.arraycopy(key, 0, packet, 2+2, key.length);
		
		packet[2+2+key.length] = (byte) ((encrypted.length >>> 8) & 0xFF);
		packet[2+2+key.length+1] = (byte)(encrypted.length & 0xFF);
		System.arraycopy(encrypted, 0, packet, 2+2+key.length+2, encrypted.length);
		
		return packet;
	}
	
	/*
	 * (1 byte) length, (variable) field1, (2 bytes) length, (variable) field2
	 */
	protected byte[] readSecondField(byte[] data) {
		
		// An empty array has no one-byte length, so there is no field to read.
		if(data.length == 0)
			return null;
		
		byte[] first = readFirstField(data);
		if(first == null)
			return null;
		
		int firstLength = first.length;
		
		// The check guarantees that the one-byte prefix, the first field and both bytes of the
		// second length exist; for 00 00 02 AB CD the first field is empty, the length read at
		// offset 1 is 2, and AB CD is returned.
		if(firstLength + 3 <= data.length) {
			int offset = firstLength + 1;
			int len = (data[offset] & 0xff) * 256 + (data[offset + 1] & 0xff);
			if(!hasRange(data, offset + 2, len))
				return null;
			byte[] field = new byte[len];
			System.arraycopy(data, offset + 2, field, 0, len);
			return field;
		}
		
		return null;
	}
	
	/*
	 * (1 byte) length, (variable) field1, (2 bytes) length, (variable) field2, (2 bytes) length, (variable) encrypted
	 */
	protected byte[] decryptThirdField(byte[] data, byte[] iv, byte[] data_enc_seed) throws Exception, RSKSWException {
		
		if(data == null)
			throw new RSKSWException(CODE_ERR_NULL_DATA);
		
		if(iv == null)
			throw new RSKSWException(CODE_ERR_NULL_IV);
		
		if(data_enc_seed == null)
			throw new RSKSWException(CODE_ERR_NULL_KEY);
		
		// Both leading fields must parse before the third can be located; a null from either means
		// the packet is too short or inconsistent.
		byte[] first = readFirstField(data);
		byte[] second = readSecondField(data);
		if(first == null || second == null)
			throw new RSKSWException(CODE_ERR_PD_INVALID);
		
		// Skips the one-byte length, the first field, the two-byte length and the second field;
		// first and second fields of 3 and 4 bytes put the third length at offset 10.
		int offset = first.length + 1 + second.length + 2;
		if(!hasRange(data, offset, 2))
			throw new RSKSWException(CODE_ERR_PD_INVALID);
		int len = (data[offset] & 0xff) * 256 + (data[offset + 1] & 0xff);
		if(!hasRange(data, offset + 2, len))
			throw new RSKSWException(CODE_ERR_PD_INVALID);
		byte[] encrypted = new byte[len];
		byte[] copy = new byte[len];
		System.arraycopy(data, offset + 2, encrypted, 0, len);
		
		// Decryption and padding removal happen in decryptSeedPadded, which throws
		// CODE_ERR_PD_INVALID when the last byte is not a valid pad count.
		return decryptSeedPadded(encrypted, iv, data_enc_seed);
	}
	
	/**
	 * No decryption happens here: it returns the second field from readSecondField decoded with
	 * the default charset, or an empty string when none is found.
	 */
	protected String decryptToString(byte[] buffer) {
		
		byte[] decrypted = readSecondField(buffer);
		
		if(decrypted == null)	
			return "";
		
		return new String(decrypted);
	}
	
	protected byte[] decryptSeedPadded(byte[] buffer, byte[] iv, byte[] data_enc_seed) throws Exception, RSKSWException {
	
		if(buffer == null)
			throw new RSKSWException(CODE_ERR_NULL_DATA);
		
		if(iv == null)
			throw new RSKSWException(CODE_ERR_NULL_IV);
		
		if(data_enc_seed == null)
			throw new RSKSWException(CODE_ERR_NULL_KEY);
			
		KSSeed seed = new KSSeed();
		byte[] decryptedData = seed.CBCDecrypt(buffer, iv, data_enc_seed);
		if(decryptedData == null || decryptedData.length == 0)
			throw new RSKSWException(CODE_ERR_PD_INVALID);
		// The last byte is the pad count; it must lie between 0 and 16 and not exceed the data
		// length. A 32-byte result ending in 0x04 returns its first 28 bytes, and a count of 0
		// removes nothing.
		byte last = decryptedData[decryptedData.length-1];
		
		if(last < 0 || last > 16 || last > decryptedData.length)
			throw new RSKSWException(CODE_ERR_PD_INVALID);

		byte[] decryptedString = new byte[decryptedData.length-last];
		
		System.arraycopy(decryptedData, 0, decryptedString, 0, decryptedData.length-last);
		
		return decryptedString;
	}
	
	/*
	 * (2 bytes) type, (2 bytes) length, (variable) key, (1 byte) length, (variable) message, (1 byte) index, (1 byte) length, (variable) iv, (2 bytes) length, (variable) encrypted
	 */
	protected byte[] buildPacketWithIndex(String encryKey, String data, byte[] message, int index, byte[] iv, byte[] dataEncryptionSeed) throws RSKSWException,RSKSWException {
	
		// computeHashTable requires a twelve-character data string, and index chooses the native
		// routine there.
		Hashtable info = new Hashtable();
		info = computeHashTable(data, index);
		byte[] key = (byte[]) info.get(RSKSWException.decodeString(""));
		byte[] random = (byte[]) info.get(KSPkcs1.decodeString(""));
		
		byte[] encrypted = seedEncryptPadded(dataEncryptionSeed, (byte[]) info.get(RSKSWException.decodeString("")), random);
		// With a 40-byte key, a 3-byte message, a 16-byte iv and 32 bytes of cipher text the
		// packet is 100 bytes.
		byte[] packet = new byte[2+2+40+1+message.length+1+1+iv.length+2+encrypted.length];
		byte[] keyString = encryKey.getBytes();
		for(int i=0;i<2;i++)
			packet[i] += keyString[i];
		
		// Length counts everything after the four-byte header: 40 + 1 + 3 + 1 + 1 + 16 + 2 + 32 =
		// 96 for the example above, written as 00 60.
		packet[2] = (byte) ((((key.length+1+message.length+1+1+iv.length+2+encrypted.length) >>> 8) & 0xFF));
		packet[3] = (byte)(((key.length+1+message.length+1+1+iv.length+2+encrypted.length) & 0xFF));
		
		System.arraycopy(key, 0, packet, 2+2, key.length);
		
		// The message length goes to the fixed offset 44 while the message itself is placed after
		// key.length; the two agree when the key is 40 bytes.
		packet[2+2+40] = (byte)(message.length & 0xFF);
		System.arraycopy(message, 0, packet, 2+2+key.length+1, message.length);
		
		// Index and iv length each keep only their low eight bits.
		packet[2+2+key.length+1+message.length] = (byte)(index & 0xFF);
		packet[2+2+key.length+1+message.length+1] = (byte)(iv.length & 0xFF);
		System.arraycopy(iv, 0, packet, 2+2+key.length+1+message.length+1+1, iv.length);
		
		packet[2+2+key.length+1+message.length+1+1+iv.length] = (byte) ((encrypted.length >>> 8) & 0xFF);
		packet[2+2+key.length+1+message.length+1+1+iv.length+1] = (byte)((encrypted.length) & 0xFF);
		System.arraycopy(encrypted, 0, packet, 2+2+key.length+1+message.length+1+1+iv.length+2, encrypted.length);
		
		return packet;
	}
	
	/**
	 * A null table throws with CODE_ERR_PT_PICK_CERTPLUSKEY and a missing entry with
	 * CODE_ERR_NULL_INDEX.
	 */
	protected String getValueString(Hashtable info) throws RSKSWException {
		if(info == null)
			throw new RSKSWException(CODE_ERR_PT_PICK_CERTPLUSKEY);
		
		String index = (String) info.get(KSPkcs1.decodeString(""));
		
		if(index == null)
			throw new RSKSWException(CODE_ERR_NULL_INDEX);
		
		return index;
	}
	
	/**
	 * Unlike getValueString there is no check: a null table throws NullPointerException and a
	 * missing entry returns null.
	 */
	protected byte[] getValueBytes(Hashtable info) {
		return (byte[]) info.get(KSPkcs1.decodeString(""));
	}
	
	protected byte[] readFirstField(byte[] data) {

		if(data.length == 0)
			return null;
		
		// Masking with 0xff reads the length as 0 to 255; 03 61 62 63 returns 61 62 63, while a
		// count larger than the remaining bytes returns null.
		int len = (data[0] & 0xff);
		if(!hasRange(data, 1, len))
			return null;
		byte[] field = new byte[len];
		System.arraycopy(data, 1, field, 0, len); 
		return field;
		
	}
	
	private static boolean hasRange(byte[] data, int offset, int len) {
		// Written as a subtraction so it cannot overflow while len is non-negative; for a 10-byte
		// array, offset 8 with len 2 is true and len 3 is false.
		return offset >= 0 && len >= 0 && offset <= data.length - len;
	}
	
	/**
	 * Returns the second field of the packTwoFields or packFourFields layout; for 00 01 AA 00 02
	 * BB CC the result is BB CC.
	 */
	protected byte[] readFieldAfterLeading(byte[] data) {
		byte[] leading = readLeadingField(data);
		if(leading == null || !hasRange(data, 0 + leading.length + 2, 2))
			return null;
		
		int len = (data[0 + leading.length + 2] & 0xff) * 256 + (data[0 + leading.length + 2 + 1] & 0xff);
		if(!hasRange(data, 0 + leading.length + 2 + 2, len))
			return null;
		byte[] enccmmd = new byte[len];
		System.arraycopy(data, 0 + leading.length + 2 + 2, enccmmd, 0, len);
		
		return enccmmd;
	}
	
	protected byte[] readLeadingField(byte[] data) {
		if(data == null || data.length < 2)
			return null;
		// The first two bytes give the big-endian length of the leading field, up to 65535.
		int len = (data[0] & 0xff) * 256 + (data[1] & 0xff);
		if(!hasRange(data, 0 + 2, len))
			return null;
		byte[] certandkeycontainer = new byte[len];
		System.arraycopy(data, 0 + 2, certandkeycontainer, 0, len);
		
		return certandkeycontainer;
	}
	
	protected byte[] readThirdField(byte[] data) {
		
		byte[] readBytes = readLeadingField(data);
		if(readBytes == null)
			return null;
		// Each step skips a two-byte length and its value; every offset is checked before either
		// byte is read.
		int offset = 0 + readBytes.length + 2;
		
		if(!hasRange(data, offset, 2))
			return null;
		int len = (data[offset]  & 0xff) * 256 + (data[offset+1] & 0xff);
		offset = offset + 2 + len;
		if(!hasRange(data, offset, 2))
			return null;
		len = (data[offset]  & 0xff) * 256 + (data[offset+1] & 0xff);
		if(!hasRange(data, offset+2, len))
			return null;
		
		byte[] enc_data_cl = new byte[len];
		System.arraycopy(data, offset+2, enc_data_cl, 0, len);
		
		return enc_data_cl;
	}
	
	protected byte[] readFourthField(byte[] data) {
		
		byte[] readBytes = readLeadingField(data);
		if(readBytes == null)
			return null;
		// Walks past three fields the same way as readThirdField before reading the fourth.
		int offset = 0 + readBytes.length + 2;
		
		if(!hasRange(data, offset, 2))
			return null;
		int len = (data[offset]  & 0xff) * 256 + (data[offset+1] & 0xff);
		offset = offset + 2 + len;
		if(!hasRange(data, offset, 2))
			return null;
		len = (data[offset]  & 0xff) * 256 + (data[offset+1] & 0xff);
		offset = offset + 2 + len;
		if(!hasRange(data, offset, 2))
			return null;
		len = (data[offset+0]  & 0xff) * 256 + (data[offset+1] & 0xff);
		if(!hasRange(data, offset+2, len))
			return null;
		
		byte[] encmmd = new byte[len];
		System.arraycopy(data, offset+2, encmmd, 0, len);
		
		return encmmd;
	}
	
	protected int readPayloadLength(byte[] buf) throws RSKSWException {
		if(buf == null || buf.length < 4)
			throw new RSKSWException(CODE_ERR_PD_INVALID);
		// Bytes 2 and 3 hold the big-endian length written by the packet builders.
		int len =  (buf[2] & 0xff) * 256 + (buf[3] & 0xff );
		// Values below 40 or above MAX_PROTOCOL_DATA_LENGTH are rejected; the result excludes the
		// 40-byte area, so a header length of 74 returns 34.
		if(len < 0 || len > MAX_PROTOCOL_DATA_LENGTH || len < 40)
			throw new RSKSWException(CODE_ERR_PD_INVALID);
		
		len = len - 40;
		
		return len;
	}
	
	protected String readPrefixString(byte[] buf) {
		
		// Reads back the two-byte prefix the builders take from their key string; an array shorter
		// than two bytes throws ArrayIndexOutOfBoundsException.
		byte[] dst = new byte[2];
		for(int i=0;i<2;i++)
			dst[i] = buf[i];
		
		return new String(dst);
	}
	
	protected String readFirstFieldAsString(byte[] buf) {
		byte[] field = readFirstField(buf);
		
		// A null from readFirstField makes this constructor throw NullPointerException.
		return new String(field);
	}
	
	protected Hashtable generateSeedTable() {

		Hashtable info = new Hashtable();
		byte[] passwd = new byte[20];
		byte[] data_enc_key = new byte[16];
		byte[] data_enc_iv = new byte[16];
		int passwdLength = 12;
		String data = null;
		
		byte[] indexCode = null;
		try {
			// If the generator throws, twelve bytes from SecureRandom are used instead, so the
			// method always continues with random input.
			indexCode = KSCrypto.generateRandom(passwdLength);
		} catch (RSKSWException e) {
			e.printStackTrace();
			indexCode = new byte[passwdLength];
			new SecureRandom().nextBytes(indexCode);
		}

		// map each random byte to an ASCII digit
		for(int k=0;k<passwdLength;k++) {
			int i = (int)indexCode[k] & 0xff;
			// Each byte becomes a digit from its unsigned value modulo 10, so 0xFF (255) gives '5'
			// and 0x00 gives '0'.
			indexCode[k] = (byte) (i%10+48);
		}

		data = new String(indexCode,0,passwdLength);

		// The inherited securityLevel picks the routine; any other level calls neither, and the
		// arrays stay as allocated.
		if( ( securityLevel == RSKSWConstCRSecLevel_SHA1 ) )
		{
			KSNative.getInstance().icrpcore(passwd, data_enc_iv, data_enc_key, indexCode, indexCode.length);
		}
		else if( ( securityLevel == RSKSWConstCRSecLevel_SHA256) )
		{
			KSNative.getInstance().icrpcore2(passwd, data_enc_iv, data_enc_key, indexCode, indexCode.length);
		}

		// The 20 bytes filled by the native routine become 40 lowercase hex characters.
		String pwSHA256 = KSHex.encodeLower(passwd);
		
		info.put(KSPkcs1.decodeString(""), pwSHA256.getBytes());
		info.put(RSKSWException.decodeString(""), data);
		info.put(KSPkcs1.decodeString(""), data_enc_iv);
		info.put(RSKSWException.decodeString(""), data_enc_key);
		
		return info;
	}
	
	protected byte[] seedEncryptPadded(byte[] buffer, byte[] iv, byte[] data_enc_seed) throws RSKSWException,RSKSWException {

		if(buffer == null)
			throw new RSKSWException(CODE_ERR_NULL_DATA);
		
		if(iv == null)
			throw new RSKSWException(CODE_ERR_NULL_IV);
		
		if(data_enc_seed == null)
			throw new RSKSWException(CODE_ERR_NULL_KEY);
		
		// pad_count is always between 1 and 16, and every pad byte holds it: 20 bytes get 12 pad
		// bytes to 32, and 16 bytes get a whole extra block of 16.
		int pad_count = 16 - (buffer.length % 16);
		byte[] paddedDataBytes = new byte[buffer.length + pad_count];
		
		System.arraycopy(buffer, 0, paddedDataBytes, 0, buffer.length);
		
		for (int i = 0; i < pad_count; i++) {
			paddedDataBytes[buffer.length + i] = (byte) pad_count;
		}
		
		KSSeed seed = new KSSeed();
		return seed.CBCEncrypt(paddedDataBytes, iv,data_enc_seed);
	}
	
	protected Hashtable computeHashTable(String random, int index) throws RSKSWException {
		
		// Exactly twelve characters are required, matching the digit strings produced by
		// generateSeedTable.
		if(random.length() != 12)
			throw new RSKSWException(CODE_ERR_NULL_RANDOMVALUE);
		
		Hashtable info = new Hashtable();
		byte[] passwd = new byte[20];
		byte[] data_enc_key = new byte[16];
		byte[] data_enc_iv = new byte[16];
		int passwdLength = 12;
		String data = null;
		
		byte[] indexCode = random.getBytes();
		
		data = new String(indexCode,0,passwdLength);

		// Indexes 0 and 1 use icrpcore and 2 and 3 use icrpcore2; any other index calls neither
		// routine.
		if( index == 0 || index == 1 )
		{
			KSNative.getInstance().icrpcore(passwd, data_enc_iv, data_enc_key, indexCode, indexCode.length);
		}
		else if( index == 2 || index == 3)
		{
			KSNative.getInstance().icrpcore2(passwd, data_enc_iv, data_enc_key, indexCode, indexCode.length);
		}
		
		String pwSHA256 = KSHex.encodeLower(passwd);
		
		info.put(RSKSWException.decodeString(""), pwSHA256.getBytes());
		info.put(KSPkcs1.decodeString(""), data);
		info.put(RSKSWException.decodeString(""), data_enc_iv);
		info.put(KSPkcs1.decodeString(""), data_enc_key);
		
		return info;
	}
}
