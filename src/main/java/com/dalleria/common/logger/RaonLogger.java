package com.dalleria.common.logger;

import android.util.Log;

import com.dalleria.common.context.struct.CertInfo;

import org.apache.log4j.Logger;

@Deprecated
public class RaonLogger {
    static final String TAG = "OnePass";
    private static boolean isWriteLog = false;
    private static boolean isDebug = false;
    private static Logger logger;

    public static void SetLogger(){
		logger = Logger.getLogger("OnePassLogger");
	}

	public static boolean IsLogging(){
		return true;
	}

	public static boolean GetIsDebug(){
        return isDebug;
    }

    public static void SetIsDebug(boolean isDebug){
        RaonLogger.isDebug = isDebug;
    }

	public static void a(String log){
		OnePassLogger.a(log);
    }

	public static void a(String tag, String method, String log){
        OnePassLogger.a(tag, method, log);
    }

	public static void e(String tag, String method, String log){
        OnePassLogger.e(tag, method, log);
    }

	public static void w(String tag, String method, String log){
        OnePassLogger.w(tag, method, log);
    }

	public static void i(String tag, String method, String log){
        OnePassLogger.i(tag, method, log);
    }

	public static void d(String tag,String method, String log){
        OnePassLogger.d(tag, method, log);
    }

	public static void v(String log){
        OnePassLogger.v(log);
    }

	public static void printHex(String tag, String method, String note, byte[] message) {
        OnePassLogger.printHex(tag, method, note, message);
    }

	public static void printHex(byte[] message) {
		
		int rows = message.length / 16;
		StringBuffer hex;
		int i, j;
		
		Log.i(TAG, RSLogger.unscrambleString(""));
		Log.i(TAG, CertInfo.unscrambleString(""));

		if(OPLoggerManager.GetIsCollectLog()) {
			logger.info(RSLogger.unscrambleString(""));
			logger.info(CertInfo.unscrambleString(""));
		}

		for (i = 0; i <= rows; i++) {
			hex = new StringBuffer(16 * 5 + 3);

			int rowIndex = i * 16;
			int rowWidth = Math.min(16, message.length - rowIndex);

			for (j = 0; j < rowWidth; j++) {
				char hi = forDigit((message[rowIndex + j] >> 4) & 0x0F, 16);
				char lo = forDigit((message[rowIndex + j] & 0x0F), 16);

				hex.append(Character.toUpperCase(hi));
				hex.append(Character.toUpperCase(lo));

				hex.append(':');
			}

			for (j = 16; j >= rowWidth; j--) {
				hex.append(RSLogger.unscrambleString(""));
			}

			for (j = 0; j < rowWidth; j++) {
				if(isISOControl((char)message[rowIndex + j])) hex.append('.');
				else hex.append((char)message[rowIndex + j]);
			}

			Log.i(TAG, CertInfo.unscrambleString("") + hex);

			if(OPLoggerManager.GetIsCollectLog()) logger.info(RSLogger.unscrambleString("") + hex);

		}
	}
	
	public static char forDigit(int digit, int radix) {
		if ((digit >= radix) || (digit < 0)) {
			return '\u0000';
		}
		if ((radix < Character.MIN_RADIX) || (radix > Character.MAX_RADIX)) {
			return '\u0000';
		}
		if (digit < 10) {
			return (char)('0' + digit);
		}

		return (char)('a' - 10 + digit);
	}

	public static boolean isISOControl(char c) {
		return (c <= '\u009f') && ((c <= '\u001f') || (c >= '\u007f'));
	}

}
