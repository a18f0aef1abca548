/*
 * Decodes keypad input that arrives as hex-encoded 16-byte cipher blocks and, in the PBKDF2 paths,
 * re-encrypts it. setSecureKey, generateSecureKey and the Serializable constructor each put a
 * 16-byte secure key in a CipherState and key the local BlockCipher with it. Global.useModule then
 * picks, per block, that cipher (0) or the CMVP_Wrapper singleton (1). Each decrypted block
 * carries a keypad table selector and an index in its first two bytes, and the looked-up word
 * passes through DEC_WORD to give one output byte or character. The Ex variants first check an
 * HMAC prefix. The PBKDF2 variants gather bytes in a static buffer, zero-pad them to whole blocks
 * and return them re-encrypted as lowercase hex.
 */
package com.quarira.transkey;

import com.quarira.transkey.cmvp.CMVP_Wrapper;
import com.quarira.transkey.crypto2.HmacDispatcher;
import com.quarira.transkey.util.Logger2;

import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Locale;

public class TransKeyCipher
{
	/**
	 * Holds the key text and secure key; the Serializable constructor adopts a passed-in
	 * CipherState object as this field.
	 */
	CipherState state;
	/**
	 * Stays null until setSecureKey, generateSecureKey or the Serializable constructor runs, so
	 * module-0 block operations before that throw NullPointerException.
	 */
	com.quarira.transkey.crypto2.BlockCipher cipher;
	/**
	 * Passed as the first argument of every BlockCipher block call in this class.
	 */
	private static byte[] EMPTY_BYTES = new byte[0];
	public static final String EMPTY_STRING = "";
	/**
	 * Block length in bytes; one block is 2 * BLOCK_SIZE = 32 hex characters, which is why the
	 * length checks use multiples of 32.
	 */
	private static final int BLOCK_SIZE = 16;

	public TransKeyCipher(String keyText)
	{
		state = new CipherState();
		state.keyText = keyText;
	}

	public TransKeyCipher()
	{
		state = new CipherState();
		state.keyText = EMPTY_STRING;
		// Clears the static pendingKey, which is shared by every instance, each time a no-argument
		// cipher is built.
		if (pendingKey != null)
		{
			pendingKey = null;
		}
	}

	/*
	 *  Converts supplied hex string to array of bytes
	 */
	public static byte[] toByteArray(String s)
	{
		// Two hex characters make one byte, high nibble first: "0aff" gives {0x0a, (byte)0xff}.
		// With an odd length, charAt(i + 1) throws StringIndexOutOfBoundsException on the last
		// pair.
		int length = s.length();
		byte[] bytes = new byte[length / 2];
		for (int i = 0; i < length; i += 2)
		{
			bytes[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
		}
		return bytes;
	}

	public static String asHexString(byte[] bytes)
	{
		// Masking with 0xFF turns negative bytes into 0..255 before formatting. For values below
		// 16, Long.toString yields a single digit, and the decoded string is appended in front of
		// it.
		StringBuffer buffer = new StringBuffer(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++)
		{
			if ((bytes[i] & 0xFF) < 16)
			{
				buffer.append(PopupWindows.decodeString(EMPTY_STRING));
			}
		    buffer.append(Long.toString(bytes[i] & 0xFF, 16));
		}
		return buffer.toString();
	}

	private static boolean hmacMatches(byte[] hmacBytes, String hmacText)
	{
		// Both sides are lowercased, so hex case in the received MAC does not matter.
		// MessageDigest.isEqual then compares the full byte arrays.
		byte[] expected = asHexString(hmacBytes).toLowerCase(Locale.ROOT).getBytes();
		byte[] actual = hmacText.toLowerCase(Locale.ROOT).getBytes();
		return MessageDigest.isEqual(expected, actual);
	}

	/*
	 *  Set cipher secure key.
	 */
	public void setSecureKey(byte[] key)
	{
		// Stores the caller's array reference and builds a fresh BlockCipher keyed with it,
		// replacing any earlier cipher.
		state.secureKey = key;
		cipher = new com.quarira.transkey.crypto2.BlockCipher();
		cipher.setKey(state.secureKey);
	}

	/*
	 *  Fetch cipher secure key.
	 */
	public byte[] getSecureKey()
	{
		return state.secureKey;
	}

	/*
	 * Checks the HMAC prefix of the supplied cipher data, then decodes the data
	 * and places it into the supplied dataArray
	 */
	public boolean getDecryptCipherDataEx(String decData, byte[] dataArray)
	{

		// The string must be at least 72 characters, and its length must leave the same remainder
		// mod 32 as the MAC hex length. Then the part after the MAC prefix is a whole number of
		// 32-character blocks. With a 64-character MAC, for example, lengths 96, 128 and so on
		// pass.
		if (	(decData == null) ||
				( decData.length() < 72) ||
				((decData.length() % (2 * BLOCK_SIZE)) != (HmacDispatcher.getMacHexLength() % (2 * BLOCK_SIZE)))
			)
		{
			Logger2.log(PopupWindows.decodeString(EMPTY_STRING), CipherState.decodeString(EMPTY_STRING));
			return false;
		}


		// The first getMacHexLength() characters are the received MAC, and everything after them
		// is the block data.
		String hmacText =   decData.substring(0, HmacDispatcher.getMacHexLength());
		String dataText =   decData.substring(HmacDispatcher.getMacHexLength());

		// The MAC is recomputed over the lowercased data hex with the secure key, so
		// state.secureKey must already be set.
		byte[] hmacBytes = HmacDispatcher.hmac(dataText.toLowerCase(), state.secureKey, BLOCK_SIZE);

		if(!hmacMatches(hmacBytes, hmacText))
		{
			Logger2.log(PopupWindows.decodeString(EMPTY_STRING), CipherState.decodeString(EMPTY_STRING));
			return false;
		}

		// The HMAC-checked remainder goes through the same block decoding as the unchecked path.
		return getDecryptCipherData(dataText, dataArray);
	}

	/*
	 * Same as getDecryptCipherDataEx, but nothing is logged on failure
	 */
	public boolean getDecryptCipherDataExWithPadding(String decData, byte[] dataArray)
	{
		// Same length rule and HMAC check as getDecryptCipherDataEx; every failure just returns
		// false.
		if (	(decData == null) ||
				( decData.length() < 72) ||
				((decData.length() % (2 * BLOCK_SIZE)) != (HmacDispatcher.getMacHexLength() % (2 * BLOCK_SIZE)))
			)
		{
			return false;
		}

		String hmacText =   decData.substring(0, HmacDispatcher.getMacHexLength());
		String dataText =   decData.substring(HmacDispatcher.getMacHexLength());

		byte[] hmacBytes = HmacDispatcher.hmac(dataText.toLowerCase(), state.secureKey, BLOCK_SIZE);

		if(!hmacMatches(hmacBytes, hmacText))
		{
			return false;
		}

		return getDecryptCipherData(dataText, dataArray);
	}

	/*
	 * Decodes the supplied cipher data and places it into the supplied dataArray
	 * (without the HMAC check)
	 */
	public boolean getDecryptCipherData(String decData, byte[] dataArray)
	{
		
		// Requires at least one block and a length that is an exact multiple of 32 hex characters.
		if (decData == null || decData.length() < (2 * BLOCK_SIZE) || (decData.length() % (2 * BLOCK_SIZE)) != 0)
		{
			return false;
		}

		byte[] encryptBytes = toByteArray(decData);
		byte[] decbuffer = new byte[16];
		// Number of 16-byte blocks. Each one is copied into decbuffer at offset i * 16 and
		// decrypted on its own.
		int k = decData.length() / 32;
		int j = 0;
		for (int i = 0; i < k; i++)
		{
			int startIndex = i * 16;
			try
			{
				System.arraycopy(encryptBytes, startIndex, decbuffer, 0, 16);
				byte[] baTemp = new byte[16];
				// If useModule is neither 0 nor 1, baTemp stays all zero. That decodes as the
				// end-of-data marker below and returns true.
				if (Global.useModule == 0)
				{
					cipher.decryptBlock(EMPTY_BYTES, decbuffer, 16, baTemp);
				}
				else if (Global.useModule == 1)
				{
					CMVP_Wrapper usedCMVPModule = CMVP_Wrapper.getInstance();
					baTemp = usedCMVPModule.decryptData(decbuffer, 16, state.secureKey);
				}
				// Bytes are signed, so byte 0 gives -1 and byte 0xFF gives -2. A block starting
				// 0x00,0x00 ends decoding with true. A block starting 0xFF,0xFF is skipped. A
				// block starting 0x05,0x03 gives x = 4, y = 2 and looks up encodedKeys4[2].
				int x = baTemp[0] - 1;
				int y = baTemp[1] - 1;
				// end-of-data marker
				if(x == -1 && y == -1)
					return true;
				// block that carries no character
				if(x == -2 && y == -2)
				{
					// The skipped block writes nothing and leaves j unchanged, so the following
					// characters close up in dataArray.
					baTemp[0] = 0;
					baTemp[1] = 0;
					java.util.Arrays.fill(baTemp, (byte)0);
					java.util.Arrays.fill(decbuffer, (byte)0);
				}
				else
				{
					int word;
					// x from 4 to 10 selects one encodedKeys table. Any other selector gives word
					// 0, and DEC_WORD(0) is 0, so a zero byte is stored.
					switch(x)
					{
					case 4: // '\004'
						word = TransKeyActivity.encodedKeys4[y];
						break;

					case 5: // '\005'
						word = TransKeyActivity.encodedKeys5[y];
						break;

					case 6: // '\006'
						word = TransKeyActivity.encodedKeys6[y];
						break;

					case 7: // '\007'
						word = TransKeyActivity.encodedKeys7[y];
						break;

					case 8: // '\b'
						word = TransKeyActivity.encodedKeys8[y];
						break;

					case 9: // '\t'
						word = TransKeyActivity.encodedKeys9[y];
						break;

					case 10:
						word = TransKeyActivity.encodedKeys10[y];
						break;

					default:
						word = 0;
						break;
					}
					// Output is packed from index 0, one byte per character block. dataArray must
					// be large enough, or the index exception below ends decoding with false.
					dataArray[j] = (byte)DEC_WORD(word);
					baTemp[0] = 0;
					baTemp[1] = 0;
					// Clears the plaintext and ciphertext copies of each block before the next one
					// is processed.
					java.util.Arrays.fill(baTemp, (byte)0);
					java.util.Arrays.fill(decbuffer, (byte)0);
					j++;
				}
			} catch (Exception exception)
			{
				
				// Bad table indexes, a too-small dataArray or an unset cipher all land here.
				// dataArray may already be partly filled when false is returned.
				if (Global.debug)
				{
					exception.printStackTrace();
				}
				return false;
			}
		}

		return true;
	}

	/*
	 * Encode and return the supplied mapped values
	 */

	public byte[] encryptData(byte[] data, int dataLenth)   throws NullPointerException
	{
		// Encrypts one block into a new 16-byte array. In module 1 the wrapper's returned array is
		// used instead. For any other useModule value the zero-filled array is returned.
		byte[] encodedData = new byte[16];
		if (Global.useModule == 0)
		{
			cipher.encryptBlock(EMPTY_BYTES, data, dataLenth, encodedData);
		}
		else if (Global.useModule == 1)
		{
			CMVP_Wrapper usedCMVPModule = CMVP_Wrapper.getInstance();
			encodedData = usedCMVPModule.encryptData(data, dataLenth, state.secureKey);
		}
		return encodedData;
	}

	/*
	 * Decodes the supplied data and returns the result
	 */
	public byte[] decryptData(byte[] data, int dataLength)
	{
		// Block-decryption counterpart of encryptData, with the same module selection and the same
		// zero-filled result for other useModule values.
		byte[] decodedData = new byte[16];

		if (Global.useModule == 0)
		{
			cipher.decryptBlock(EMPTY_BYTES, data, dataLength, decodedData);
		}
		else if (Global.useModule == 1)
		{
			CMVP_Wrapper usedCMVPModule = CMVP_Wrapper.getInstance();
			decodedData = usedCMVPModule.decryptData(data, dataLength, state.secureKey);
		}
		return decodedData;
	}

	/*
	 *  Generate and set secure key for cipher.
	 */
	public void generateSecureKey()
	{
		// A new 16-byte key array replaces the old one.
		state.secureKey = new byte[16];

		if (Global.useModule == 0)
		{
			SecureRandom srand;
			try
			{
				// The algorithm name comes from CipherState.decodeString; if the provider lacks
				// it, the catch below is used.
				srand = SecureRandom.getInstance(CipherState.decodeString(EMPTY_STRING));
				byte bytes[] = new byte[16];
				srand.nextBytes(bytes);
				// The key is the 16 seed bytes from generateSeed, not the nextBytes output.
				byte seed[] = srand.generateSeed(16);
				System.arraycopy(seed, 0, state.secureKey, 0, 16);
			}
			catch (NoSuchAlgorithmException e)
			{
				// Falls back to the default SecureRandom when the named algorithm is unavailable.
				new SecureRandom().nextBytes(state.secureKey);
			}
		}
		else if (Global.useModule == 1)
		{
			try
			{
				// Only the first 16 bytes of the module key are copied.
				byte[] keyBytes = CMVP_Wrapper.getInstance().GenerateSecureKey();
				System.arraycopy(keyBytes, 0, state.secureKey, 0, 16);
			}
			catch (NullPointerException e)
			{
				// If the module path throws NullPointerException, each key byte is set to
				// getRandomIntData(1000) times 128.0, truncated to int and then to byte.
				for (int i = 0; i < 16; i++)
				{
					state.secureKey[i] = (byte) (int) (CMVP_Wrapper.getInstance().getRandomIntData(1000) * 128.0);
				}
			}
		}

		// The local BlockCipher is rekeyed whichever module produced the key.
		cipher = new com.quarira.transkey.crypto2.BlockCipher();
		cipher.setKey(state.secureKey);
	}

	/*
	 * Creates a Transkey cipher with a secure key matching that of the
	 * Secure Key stored in the supplied Serializable.
	 */
	public TransKeyCipher(Serializable cipherData) throws java.security.InvalidParameterException
	{
		// Only a CipherState is accepted; anything else throws InvalidParameterException with a
		// decoded message.
		if (!(cipherData instanceof CipherState))
		{
			throw new java.security.InvalidParameterException(PopupWindows.decodeString(EMPTY_STRING));
		}
		// Takes the passed object itself as this cipher's state, so the secure key array is shared
		// with the caller.
		state = (CipherState) cipherData;
		cipher = new com.quarira.transkey.crypto2.BlockCipher();
		cipher.setKey(state.secureKey);
	}

	/**
	 * Builds lowercase hex by concatenating two characters per byte.
	 */
	private static String bytesToHex(byte[] data)
	{
		String ret = "";
		for (int i = 0; i < data.length; i++)
		{
			ret += byteToHex(data[i]);
		}
		return ret;
	}

	private static String byteToHex(byte i)
	{
		char[] c = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
		// The unsigned shift plus the 0xf mask keep negative bytes in range: (byte)0xFF gives "ff"
		// and 0x0a gives "0a".
		char[] ret = {c[(i >>> 4) & 0xf], c[i & 0xf]};
		return new String(ret);
	}

	/**
	 * Static scratch buffer shared by every instance and by all three PBKDF2 methods. It holds at
	 * most 256 decoded bytes, one per block.
	 */
	static byte[] pbkdfBuffer = new byte[256];
	/**
	 * Static; the no-argument constructor resets it to null.
	 */
	static byte[] pendingKey = null;

	public String getPBKDF2DataEncryptCipherData(String decData)
	{
		// Same precondition as getDecryptCipherData; failures return null instead of false.
		if (decData == null || decData.length() < (2 * BLOCK_SIZE) || (decData.length() % (2 * BLOCK_SIZE)) != 0)
		{
			return null;
		}

		// Zeroing first makes every byte past the decoded data zero, and those bytes become the
		// padding encrypted below.
		java.util.Arrays.fill(pbkdfBuffer, (byte)0);

		byte[] encryptBytes = toByteArray(decData);
		byte[] decbuffer = new byte[16];
		int k = decData.length() / 32;
		int j = 0;

		for (int i = 0; i < k; i++)
		{

			int startIndex = i * 16;
			try
			{
				java.lang.System.arraycopy(encryptBytes, startIndex, decbuffer, 0, 16);
				byte[] baTemp = new byte[16];
				if (Global.useModule == 0)
				{
					cipher.decryptBlock(EMPTY_BYTES, decbuffer, 16, baTemp);
				}
				else if (Global.useModule == 1)
				{
					CMVP_Wrapper usedCMVPModule = CMVP_Wrapper.getInstance();
					baTemp = usedCMVPModule.decryptData(decbuffer, 16, state.secureKey);
				}

				int x = baTemp[0] - 1;
				int y = baTemp[1] - 1;

				// In this variant an end marker makes the whole call return null. There is no skip
				// case, so a 0xFF,0xFF block falls to the default and stores a zero byte.
				if (x == -1 && y == -1)
				{
					return null;
				}

				int word;
				switch (x)
				{
				case 4:
				{
					word = TransKeyActivity.encodedKeys4[y];
					break;
				}
				case 5:
				{
					word = TransKeyActivity.encodedKeys5[y];
					break;
				}
				case 6: {
					word = TransKeyActivity.encodedKeys6[y];
					break;
				}
				case 7:
				{
					word = TransKeyActivity.encodedKeys7[y];
					break;
				}
				case 8:
				{
					word = TransKeyActivity.encodedKeys8[y];
					break;
				}
				case 9:
				{
					word = TransKeyActivity.encodedKeys9[y];
					break;
				}
				default:
					word = 0;
					break;
				}
				// One byte is stored per block. More than 256 blocks overflow the buffer, and the
				// catch returns null.
				pbkdfBuffer[j] = (byte)(DEC_WORD(word));
				baTemp[0] = 0;
				baTemp[1] = 0;
				j++;
			}
			catch (Exception exception)
			{
				return null;
			}
		}

		// Rounds j up to a multiple of 16: j = 5 gives 16, j = 16 stays 16, and j = 17 gives 32.
		int totalLength = j % BLOCK_SIZE != 0 ? j / BLOCK_SIZE
				* BLOCK_SIZE + BLOCK_SIZE : j;
		byte[] cipherText = new byte[totalLength];
		// Rekeys the local BlockCipher before re-encrypting, so this step never goes through
		// CMVP_Wrapper whatever useModule is. It sits outside the try, so an unset cipher throws
		// here.
		cipher.setKey(this.getSecureKey());
		byte[] cipherSaveData = new byte[totalLength + 0];
		System.arraycopy(pbkdfBuffer, 0, cipherSaveData, 0, totalLength + 0);
		// Encrypts the decoded bytes plus zero padding as totalLength / 16 blocks.
		cipher.encryptBlocks(EMPTY_BYTES, pbkdfBuffer, totalLength, cipherText);

		java.util.Arrays.fill(cipherSaveData, (byte)0);

		java.util.Arrays.fill(pbkdfBuffer, (byte)0);

		return bytesToHex(cipherText);
	}

	public String getPBKDF2DataEncryptCipherDataExWithPadding(String decData)
	{

		// Adds the same length rule and HMAC check as getDecryptCipherDataEx before the PBKDF2
		// decoding.
		if (	(decData == null) ||
				( decData.length() < 72) ||
				((decData.length() % (2 * BLOCK_SIZE)) != (HmacDispatcher.getMacHexLength() % (2 * BLOCK_SIZE)))
			)
		{
			return null;
		}


		String hmacText =   decData.substring(0, HmacDispatcher.getMacHexLength());
		String dataText =   decData.substring(HmacDispatcher.getMacHexLength());

		byte[] hmacBytes = HmacDispatcher.hmac(dataText.toLowerCase(), state.secureKey, BLOCK_SIZE);

		if(!hmacMatches(hmacBytes, hmacText))
		{
			return null;
		}

		java.util.Arrays.fill(pbkdfBuffer, (byte)0);

		byte[] encryptBytes = toByteArray(dataText);
		byte[] decbuffer = new byte[16];
		int k = dataText.length() / 32;
		int j = 0;

		for (int i = 0; i < k; i++)
		{

			int startIndex = i * 16;
			try
			{
				java.lang.System.arraycopy(encryptBytes, startIndex, decbuffer, 0, 16);
				byte[] baTemp = new byte[16];
				if (Global.useModule == 0)
				{
					cipher.decryptBlock(EMPTY_BYTES, decbuffer, 16, baTemp);
				}
				else if (Global.useModule == 1)
				{
					CMVP_Wrapper usedCMVPModule = CMVP_Wrapper.getInstance();
					baTemp = usedCMVPModule.decryptData(decbuffer, 16, state.secureKey);
				}

				int x = baTemp[0] - 1;
				int y = baTemp[1] - 1;

				// end-of-data marker: the rest is padding
				if (x == -1 && y == -1)
				{
					// Unlike the other PBKDF2 variants, decoding stops here rather than failing.
					// Three character blocks followed by a marker and two filler blocks give j = 3
					// and one 16-byte output block.
					break;
				}

				int word;
				switch (x)
				{
				case 4:
				{
					word = TransKeyActivity.encodedKeys4[y];
					break;
				}
				case 5:
				{
					word = TransKeyActivity.encodedKeys5[y];
					break;
				}
				case 6: {
					word = TransKeyActivity.encodedKeys6[y];
					break;
				}
				case 7:
				{
					word = TransKeyActivity.encodedKeys7[y];
					break;
				}
				case 8:
				{
					word = TransKeyActivity.encodedKeys8[y];
					break;
				}
				case 9:
				{
					word = TransKeyActivity.encodedKeys9[y];
					break;
				}
				default:
					word = 0;
					break;
				}
				pbkdfBuffer[j] = (byte)(DEC_WORD(word));
				baTemp[0] = 0;
				baTemp[1] = 0;
				j++;
			}
			catch (Exception exception)
			{
				return null;
			}
		}

		// Rounded up exactly as in getPBKDF2DataEncryptCipherData.
		int totalLength = j % BLOCK_SIZE != 0 ? j / BLOCK_SIZE
				* BLOCK_SIZE + BLOCK_SIZE : j;
		byte[] cipherText = new byte[totalLength];
		cipher.setKey(this.getSecureKey());
		byte[] cipherSaveData = new byte[totalLength + 0];
		System.arraycopy(pbkdfBuffer, 0, cipherSaveData, 0, totalLength + 0);
		cipher.encryptBlocks(EMPTY_BYTES, pbkdfBuffer, totalLength, cipherText);

		java.util.Arrays.fill(cipherSaveData, (byte)0);

		java.util.Arrays.fill(pbkdfBuffer, (byte)0);

		return bytesToHex(cipherText);
	}

	public String getPBKDF2DataEncryptCipherDataEx(String decData)
	{

		// HMAC-checked variant in which an end-of-data marker returns null, as in
		// getPBKDF2DataEncryptCipherData.
		if (	(decData == null) ||
				( decData.length() < 72) ||
				((decData.length() % (2 * BLOCK_SIZE)) != (HmacDispatcher.getMacHexLength() % (2 * BLOCK_SIZE)))
			)
		{
			return null;
		}


		String hmacText =   decData.substring(0, HmacDispatcher.getMacHexLength());
		String dataText =   decData.substring(HmacDispatcher.getMacHexLength());

		byte[] hmacBytes = HmacDispatcher.hmac(dataText.toLowerCase(), state.secureKey, BLOCK_SIZE);

		if(!hmacMatches(hmacBytes, hmacText))
		{
			return null;
		}

		java.util.Arrays.fill(pbkdfBuffer, (byte)0);

		byte[] encryptBytes = toByteArray(dataText);
		byte[] decbuffer = new byte[16];
		int k = dataText.length() / 32;
		int j = 0;

		for (int i = 0; i < k; i++)
		{

			int startIndex = i * 16;
			try
			{
				java.lang.System.arraycopy(encryptBytes, startIndex, decbuffer, 0, 16);
				byte[] baTemp = new byte[16];
				if (Global.useModule == 0)
				{
					cipher.decryptBlock(EMPTY_BYTES, decbuffer, 16, baTemp);
				}
				else if (Global.useModule == 1)
				{
					CMVP_Wrapper usedCMVPModule = CMVP_Wrapper.getInstance();
					baTemp = usedCMVPModule.decryptData(decbuffer, 16, state.secureKey);
				}

				int x = baTemp[0] - 1;
				int y = baTemp[1] - 1;

				if (x == -1 && y == -1)
				{
					return null;
				}

				int word;
				switch (x)
				{
				case 4:
				{
					word = TransKeyActivity.encodedKeys4[y];
					break;
				}
				case 5:
				{
					word = TransKeyActivity.encodedKeys5[y];
					break;
				}
				case 6: {
					word = TransKeyActivity.encodedKeys6[y];
					break;
				}
				case 7:
				{
					word = TransKeyActivity.encodedKeys7[y];
					break;
				}
				case 8:
				{
					word = TransKeyActivity.encodedKeys8[y];
					break;
				}
				case 9:
				{
					word = TransKeyActivity.encodedKeys9[y];
					break;
				}
				default:
					word = 0;
					break;
				}
				pbkdfBuffer[j] = (byte)(DEC_WORD(word));
				baTemp[0] = 0;
				baTemp[1] = 0;
				j++;
			}
			catch (Exception exception)
			{
				return null;
			}
		}

		int totalLength = j % BLOCK_SIZE != 0 ? j / BLOCK_SIZE
				* BLOCK_SIZE + BLOCK_SIZE : j;
		byte[] cipherText = new byte[totalLength];
		cipher.setKey(this.getSecureKey());
		byte[] cipherSaveData = new byte[totalLength + 0];
		System.arraycopy(pbkdfBuffer, 0, cipherSaveData, 0, totalLength + 0);
		cipher.encryptBlocks(EMPTY_BYTES, pbkdfBuffer, totalLength, cipherText);

		java.util.Arrays.fill(cipherSaveData, (byte)0);

		java.util.Arrays.fill(pbkdfBuffer, (byte)0);

		// The buffer is cleared again after conversion, even though it was just zeroed above.
		dataText = bytesToHex(cipherText);
		java.util.Arrays.fill(pbkdfBuffer, (byte)0);

		return dataText;
	}

	/*
	 *  Takes an encrypted string and returns a decrypted string.  The source string
	 *  starts with a magic tag followed by the key.
	 */
	public static String decryptSecureData(String str)
	{
		// Layout: 8 hex characters of tag, 32 hex characters of key, then block data. A string of
		// 32 to 39 characters passes this check but throws StringIndexOutOfBoundsException at the
		// key substring.
		if (str==null || str.length() < 32)
		{
			return EMPTY_STRING;
		}

		// The tag's 4 bytes become a String in the platform default charset and are compared
		// case-insensitively with a decoded value.
		String magicText = str.substring(0, 8);
		byte[] magicBytes = toByteArray(magicText);
		String magicBytesString = new String(magicBytes);
		if (!magicBytesString.equalsIgnoreCase(PopupWindows.decodeString(EMPTY_STRING)))
		{
			System.out.println(CipherState.decodeString(EMPTY_STRING));
			return EMPTY_STRING;
		}

		// Characters 8 to 39 give the 16-byte secure key for a throwaway cipher that decodes the
		// rest.
		String secretText = str.substring(8, 40);
		byte[] secretBytes = toByteArray(secretText);
		String dataText = str.substring(40);
		TransKeyCipher transKeyCipher = new TransKeyCipher(EMPTY_STRING);

		transKeyCipher.setSecureKey(secretBytes);
		// Uses the older decoder, which has no end marker and returns text instead of bytes.
		return transKeyCipher.getDecryptCipherDataOld(dataText);
	}

	/*
	 *  Decrypts string from input data, and returns the resulting plaintext.
	 */
	public String getDecryptCipherDataOld(String str)
	{
		// Only the length is checked. count = length / 32, so trailing characters short of a full
		// block are ignored after conversion.
		if (str==null || str.length() < 32)
		{
			return EMPTY_STRING;
		}

		byte[] encryptedData = toByteArray(str);

		byte[] destData = new byte[16];
		int count = str.length() / 32;
		String plainText = EMPTY_STRING;
		for (int i = 0; i < count; i++)
		{
			int startIndex = i * 16;
			try
			{
				System.arraycopy(encryptedData, startIndex, destData, 0, 16);
				byte[] decryptedData = new byte[16];
				if (Global.useModule == 0)
				{
					cipher.decryptBlock(EMPTY_BYTES, destData, 16, decryptedData);
				}
				else if (Global.useModule == 1)
				{
					CMVP_Wrapper usedCMVPModule = CMVP_Wrapper.getInstance();
					decryptedData = usedCMVPModule.decryptData(destData, 16, state.secureKey);
				}

				// Same two-byte layout as getDecryptCipherData, but every block adds one
				// character. An all-zero first pair does not stop decoding, and tables 4 to 9 are
				// the only ones used.
				int keypadType = decryptedData[0] - 1;
				int keyIndex = decryptedData[1] - 1;
				int word = 0;
				switch (keypadType) {

				case 4:
				{
					word = TransKeyActivity.encodedKeys4[keyIndex];
					break;
				}
				case 5:
				{
					word = TransKeyActivity.encodedKeys5[keyIndex];
					break;
				}
				case 6: {
					word = TransKeyActivity.encodedKeys6[keyIndex];
					break;
				}
				case 7:
				{
					word = TransKeyActivity.encodedKeys7[keyIndex];
					break;
				}
				case 8:
				{
					word = TransKeyActivity.encodedKeys8[keyIndex];
					break;
				}
				case 9:
				{
					word = TransKeyActivity.encodedKeys9[keyIndex];
					break;
				}
				// Selectors 0 to 3 and all others give word 0, so a character with code 0 is
				// appended.
				case 0:
				case 1:
				case 2:
				case 3:
				default:
				{
					word = 0;
					break;
				}
				}

				word = DEC_WORD(word);
				// The DEC_WORD result fits in 16 bits, so it is used directly as one char.
				plainText = plainText + (char)word;
			}
			catch (Exception exception)
			{
				return EMPTY_STRING;
			}
		}
		return plainText;
	}

	/**
	 * DEC_WORD undoes this for any value from 0 to 0xFFFF. For example, ENC_WORD(1) is 0x0080 and
	 * DEC_WORD(0x0080) is 1.
	 */
	public static int ENC_WORD(int word)
	{
		return permuteNibbles(scrambleWord(word)) & 0xffff;
	}

	/**
	 * permuteNibbles is its own inverse, so it runs first to undo ENC_WORD's last step.
	 * unscrambleWord then undoes scrambleWord.
	 */
	public static int DEC_WORD(int word)
	{
		return unscrambleWord(permuteNibbles(word)) & 0xffff;
	}

	/**
	 * Moves bits 0,1,2,3,4,5,6,7 to 6,7,4,5,1,2,3,0. For example, 1 becomes 0x40, and scrambling
	 * twice gives 8.
	 */
	static int scrambleByte(int b)
	{
		return (((b & 3) << 6) | ((b & 12) << 2) | ((b & 48) >> 3) | ((b & 64) >> 3) | ((b & 128) >> 7)) & 0xff;
	}

	/**
	 * Each byte is scrambled twice and the two bytes swap places: the low byte goes to the high
	 * byte and the high byte to the low byte.
	 */
	static int scrambleWord(int w)
	{
		return ((scrambleByte(scrambleByte(w)) << 8) | scrambleByte(scrambleByte(w >> 8))) & 0xffff;
	}

	static int permuteNibbles(int w)
	{
		// Reverses the order of the four nibbles, so 0x0800 becomes 0x0080. Applying it twice
		// returns the input.
		return (((w & 15) << 12) | ((w & 240) << 4) | ((w & 3840) >> 4) | ((w & 61440) >> 12)) & 0xffff;
	}

	static int unscrambleByte(int b)
	{
		// Exact inverse of scrambleByte: bits 6,7,4,5,1,2,3,0 return to 0,1,2,3,4,5,6,7.
		return (((b & 192) >> 6) | ((b & 48) >> 2) | ((b & 6) << 3) | ((b & 8) << 3) | ((b & 1) << 7)) & 0xff;
	}

	static int unscrambleWord(int w)
	{
		// Unscrambles each byte twice and swaps them back, undoing scrambleWord byte for byte.
		return ((unscrambleByte(unscrambleByte(w)) << 8) | unscrambleByte(unscrambleByte(w >> 8))) & 0xffff;
	}

}
