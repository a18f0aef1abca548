/*
 * Exposes one shared instance that forwards encryption, decryption, random bytes and key
 * generation to a single TransKeyCMVP created in the private constructor. Encryption and
 * decryption both pass the fixed protocol version 2 and key length 16. initilze_Module records
 * whether the module's InitModule returned 1, and isInitialized reports that flag. printHex and
 * dumpBytes log byte contents only when Global.debug is set.
 */
package com.quarira.transkey.cmvp;

import android.content.Context;
import android.util.Log;

import com.quarira.transkey.CipherState;
import com.quarira.transkey.Global;
import com.quarira.transkey.pattern.zhanghai.PemStrings;
import com.quarira.transkey.util.Logger2;

public class CMVP_Wrapper {

	private static int protocolVersion = 2;	
	private static int keyLength = 16;	

	private TransKeyCMVP transKeyCmvp = null;
	private Boolean initialized = false;
	/**
	 * Created when the class loads, so every getInstance call returns the same wrapper and the
	 * same TransKeyCMVP.
	 */
	private static CMVP_Wrapper instance = new CMVP_Wrapper();

	private CMVP_Wrapper() {
		if (transKeyCmvp == null) {
			Logger2.log(CipherState.decode(""), PemStrings.decode(""));
			transKeyCmvp = new TransKeyCMVP(); 


		}
		
	}
	

	/**
	 * Logs its arguments, including hex dumps of data and key, then returns TransKeyCMVP's result
	 * unchanged.
	 */
	public byte[] encryptData(byte[] data, int len, byte[] key) throws NullPointerException {
		Logger2.log(PemStrings.decode(""), CipherState.decode(""));
		Logger2.log(PemStrings.decode(""), CipherState.decode(""));
		Logger2.log(PemStrings.decode(""), CipherState.decode("") + data);
		CMVP_Wrapper.printHex(PemStrings.decode(""), data);
		CMVP_Wrapper.printHex(CipherState.decode(""), key);
		Logger2.log(PemStrings.decode(""), CipherState.decode("") + len);
		Logger2.log(PemStrings.decode(""), CipherState.decode("") + key);
		Logger2.log(PemStrings.decode(""), CipherState.decode("") + keyLength);

		
		byte[] encryptedData = transKeyCmvp.encryptData(
				data,
				len, protocolVersion, key, keyLength);
		Logger2.log(PemStrings.decode(""), CipherState.decode(""));
		return encryptedData;
	}
	
	public byte[] getRandomData(int len) {
		return transKeyCmvp.getRandom(len);
	}

	/**
	 * Reads the bytes big-endian, so {0x00,0x00,0x01,0x02} and {0x01,0x02} both give 258. Any
	 * other length returns 0, and four bytes whose top bit is set give a negative int.
	 */
	public int byteArrayToInt(byte[] bytes) {
		int ret = 0;

		if (bytes.length == 4) {
			ret = ((bytes[0] & 0xff) << 24) | ((bytes[1] & 0xff) << 16) | ((bytes[2] & 0xff) << 8) | (bytes[3] & 0xff);
		} else if (bytes.length == 2) {
			ret |= (bytes[0] & 0xff);
			ret <<= 8;
			ret |= (bytes[1] & 0xff);
		}
		return ret;
	}

	
	/**
	 * A null array is reported even when debug is off. Otherwise nothing is logged unless
	 * Global.debug is set and both msg and the array are non-null.
	 */
	public static void printHex(String msg, byte[] arrBytes) {
		if(arrBytes == null){
			Log.i(CipherState.decode(""), PemStrings.decode("") + msg + CipherState.decode(""));
		}
		if(!Global.debug)
			return;

		if(msg == null||arrBytes==null)
			return;
		
		
		Log.i(PemStrings.decode(""), CipherState.decode("") + msg + PemStrings.decode("") + arrBytes.length + CipherState.decode(""));
		dumpBytes(arrBytes);
		
	}
	   // control characters (C0, DEL and C1) are shown as '.'
	   private static boolean isUnprintable(char ch)
	    {
	        // True for 0x00 to 0x1F and for 0x7F to 0x9F.
	        return ch <= 0x9F && (ch <= 0x1F || ch >= 0x7F);
	    }
	   /**
	    * Returns the lowercase digit, so (11, 16) gives 'b'. If v or radix is out of range, it
	    * returns char 0.
	    */
	   private static char toDigitChar (int v, int radix)
	    {
	        if (v >= radix || v < 0)
	            return 0;
	        if (radix < 2 || radix > 36)
	            return 0;
	        if (v < 10)
	            return (char)('0' + v);
	        return (char)('a' + v-10);
	    }
	   // logs the bytes as rows of 16 hex values followed by their characters
	   private static void dumpBytes(byte[] b)
	    {
		   if(!Global.debug)
				return;

	        final int COLUMNS = 16;

	        // rows counts only full rows; the loop runs through rows inclusive so a partial last
	        // row still prints. For example, 20 bytes give rows = 1 and passes of 16 and 4 bytes.
	        final int rows = b.length/COLUMNS;
	        final int length = b.length;

			Log.i(PemStrings.decode(""), CipherState.decode(""));
			Log.i(PemStrings.decode(""), CipherState.decode(""));


	        for(int row = 0; row <= rows; ++row)
	        {
	            StringBuffer sb = new StringBuffer(83);


	            final int count = Math.min(COLUMNS, length-row*COLUMNS);

	            for(int column = 0; column < count; ++column)
	            {
	                final int k = row*COLUMNS+column;

	                // Splits each byte into its high and low nibble, uppercases both, and follows
	                // them with a colon, so 0x3A prints as 3A:.
	                char highChar = toDigitChar(0xF & (b[k]>>4), 16);
	                char lowChar = toDigitChar(0xF & b[k], 16);

	                sb.append(Character.toUpperCase(highChar));
					sb.append(Character.toUpperCase(lowChar));

					sb.append(':');
	            }

	            // Appends COLUMNS - count + 1 fillers: a full row gets one, a 4-byte row gets 13.
	            for(int column = COLUMNS; column >= count; --column)
	                sb.append(PemStrings.decode(""));
	            

	            for(int column = 0; column < count; ++column)
	            {
	                final int k = row*COLUMNS+column;

	                // Each byte is widened to char with sign extension before the check.
	                if(isUnprintable((char)b[k]))
	                    sb.append('.');
	                else
	                    sb.append((char)b[k]);
	            }

				Log.i(CipherState.decode(""), PemStrings.decode("") + sb);
	        }
	    }
	public static CMVP_Wrapper getInstance() {
		
		return instance;
	}
	public byte[] GenerateSecureKey() {
		Logger2.log(PemStrings.decode(""), CipherState.decode(""));
		return transKeyCmvp.GenerateSeedKey();
	}
	
	/**
	 * The flag is overwritten on every call, and only a return of 1 from InitModule sets it to
	 * true.
	 */
	public Boolean initilze_Module(Context context) {
		String app_name = transKeyCmvp.getAppName(context);
		Logger2.log(PemStrings.decode(""), CipherState.decode("") + app_name);
		if (1 != transKeyCmvp.InitModule(app_name))
			initialized = false;
		else
			initialized = true;
		
		return initialized;
	}
	

	public Boolean isInitialized() {
		return initialized;
	}

	/**
	 * Takes four random bytes as a big-endian int, reduces it modulo Max_Range and drops the sign,
	 * giving 0 to Max_Range-1 for a positive range; for example, -7 % 5 is -2, which becomes 2. A
	 * Max_Range of 0 throws ArithmeticException.
	 */
	public int getRandomIntData(int Max_Range) {
		Logger2.log(CipherState.decode(""), PemStrings.decode(""));
			return Math.abs(byteArrayToInt(transKeyCmvp.getRandom(4)) % Max_Range);
	}

	/**
	 * Uses the same protocol version and key length as encryptData.
	 */
	public byte[] decryptData(byte[] decData, int lenEncData, byte[] key) {
		Logger2.log(PemStrings.decode(""), CipherState.decode(""));
		return transKeyCmvp.decryptData(decData, lenEncData, protocolVersion, key, keyLength);
	}

	
}
