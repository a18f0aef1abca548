package com.dalleria.common.logger;

import android.util.Log;

import com.dalleria.common.constant.OPAuthnrResultCode;
import com.dalleria.common.context.struct.CertInfo;

import org.apache.log4j.Logger;

public class OnePassLogger {
    static final String TAG = "OnePass";   // 로그캣에서 해당 값으로 필터
    private static Logger mLogger;

    // 로그4j 설정
	public static void SetLogger(){
		mLogger = Logger.getLogger("OnePassLogger");
	}
	
	/* ASSERT 레벨 로그 */
	public static void a(String log){
		if(OPLoggerManager.GetIsWritableLog()){
			while(log.length() > 0){
				if(log.length() > 4000){
					Log.println(Log.ASSERT, TAG, log.substring(0, 4000));
					log = log.substring(4000);
					
					if(OPLoggerManager.GetIsCollectLog()) mLogger.fatal(log);
				}else {
					Log.println(Log.ASSERT, TAG, log);
					
					if(OPLoggerManager.GetIsCollectLog()) mLogger.fatal(log);
					
					break;
				}
			}
		}
	}
	
	/* ASSERT 레벨 로그 */
	public static void a(String tag, String method, String log){		
		if(OPLoggerManager.GetIsWritableLog()){		
			while(log.length() > 0){
				if(log.length() > 4000){
					Log.println(Log.ASSERT, TAG, buildLogMsg(tag, method, log.substring(0, 4000)));
					log = log.substring(4000);
				}else {
					Log.println(Log.ASSERT, TAG, buildLogMsg(tag, method, log));
					break;
				}
			}
		}
		
		if(OPLoggerManager.GetIsCollectLog()) mLogger.fatal(log);
	}
	
	/* ASSERT 레벨 로그 */
	public static void a(String customTag, String tag, String method, String log){
		if(OPLoggerManager.GetIsWritableLog(customTag)){
			while(log.length() > 0){
				if(log.length() > 4000){
					Log.println(Log.ASSERT, customTag, buildLogMsg(tag, method, log.substring(0, 4000)));
					log = log.substring(4000);
				}else {
					Log.println(Log.ASSERT, customTag, buildLogMsg(tag, method, log));
					break;
				}
			}
		}
		
		if(OPLoggerManager.GetIsCollectLog()) mLogger.fatal(log);
	}
	
	/* 에러 로그 */
	public static void e(String tag, String method, String log){		
		if(OPLoggerManager.GetIsWritableLog()){		
			while(log.length() > 0){
				if(log.length() > 4000){
					Log.e(TAG, buildLogMsg(tag, method, log.substring(0, 4000)));
					log = log.substring(4000);
				}else {
					Log.e(TAG, buildLogMsg(tag, method, log));
					break;
				}
			}
		}
		
		if(OPLoggerManager.GetIsCollectLog()) mLogger.error(buildLogMsg(tag, method, log));
	}
	
	/* 에러 로그 */
	public static void e(String customTag, String tag, String method, String log){
		if(OPLoggerManager.GetIsWritableLog(customTag)){
			while(log.length() > 0){
				if(log.length() > 4000){
					Log.e(customTag, buildLogMsg(tag, method, log.substring(0, 4000)));
					log = log.substring(4000);
				}else {
					Log.e(customTag, buildLogMsg(tag, method, log));
					break;
				}
			}
		}
		
		if(OPLoggerManager.GetIsCollectLog()) mLogger.error(buildLogMsg(tag, method, log));
	}
	
	/* 워닝 로그 */
	public static void w(String tag, String method, String log){		
		if(OPLoggerManager.GetIsWritableLog()){		
			while(log.length() > 0){
				if(log.length() > 4000){
					Log.w(TAG, buildLogMsg(tag, method, log.substring(0, 4000)));
					log = log.substring(4000);
				}else {
					Log.w(TAG, buildLogMsg(tag, method, log));
					break;
				}
			}
		}
		
		if(OPLoggerManager.GetIsCollectLog()) mLogger.warn(buildLogMsg(tag, method, log));
	}
	
	/* 워닝 로그 */
	public static void w(String customTag, String tag, String method, String log){
		if(OPLoggerManager.GetIsWritableLog(customTag)){
			while(log.length() > 0){
				if(log.length() > 4000){
					Log.w(customTag, buildLogMsg(tag, method, log.substring(0, 4000)));
					log = log.substring(4000);
				}else {
					Log.w(customTag, buildLogMsg(tag, method, log));
					break;
				}
			}
		}
		
		if(OPLoggerManager.GetIsCollectLog()) mLogger.warn(buildLogMsg(tag, method, log));
	}

	public static void i(String tag, String method, String log){		
		if(OPLoggerManager.GetIsWritableLog()){		
			while(log.length() > 0){
				if(log.length() > 4000){
					Log.i(TAG, buildLogMsg(tag, method, log.substring(0, 4000)));
					log = log.substring(4000);
				}else {
					Log.i(TAG, buildLogMsg(tag, method, log));
					break;
				}
			}
		}
		
		if(OPLoggerManager.GetIsCollectLog()) mLogger.info(buildLogMsg(tag, method, log));
	}
	
	public static void i(String customTag, String tag, String method, String log){
		if(OPLoggerManager.GetIsWritableLog(customTag)){
			while(log.length() > 0){
				if(log.length() > 4000){
					Log.i(customTag, buildLogMsg(tag, method, log.substring(0, 4000)));
					log = log.substring(4000);
				}else {
					Log.i(customTag, buildLogMsg(tag, method, log));
					break;
				}
			}
		}
		
		if(OPLoggerManager.GetIsCollectLog()) mLogger.info(buildLogMsg(tag, method, log));
	}

	public static void d(String tag, String method, String log){
		if(OPLoggerManager.GetIsWritableLog()){
			while(log.length() > 0){
				if(log.length() > 4000){
					Log.d(TAG, buildLogMsg(tag, method, log.substring(0, 4000)));
					log = log.substring(4000);
				}else {
					Log.d(TAG, buildLogMsg(tag, method, log));
					break;
				}
			}
		}
		
		if(OPLoggerManager.GetIsCollectLog()) mLogger.debug(buildLogMsg(tag, method, log));	
	}
	
	public static void d(String customTag, String tag, String method, String log){
		if(OPLoggerManager.GetIsWritableLog(customTag)){
			while(log.length() > 0){
				if(log.length() > 4000){
					Log.d(customTag, buildLogMsg(tag, method, log.substring(0, 4000)));
					log = log.substring(4000);
				}else {
					Log.d(customTag, buildLogMsg(tag, method, log));
					break;
				}
			}
		}
		
		if(OPLoggerManager.GetIsCollectLog()) mLogger.debug(buildLogMsg(tag, method, log));	
	}
	
	/* VERBOSE 레벨 로그 */
	public static void v(String log){		
		if(OPLoggerManager.GetIsWritableLog())
            Log.v(TAG, log);
		
		if(OPLoggerManager.GetIsCollectLog()) mLogger.trace(log);		
	}
	
	/* VERBOSE 레벨 로그 */
	public static void v(String customTag, String log){		
		if(OPLoggerManager.GetIsWritableLog(customTag))
            Log.v(customTag, log);		
		
		if(OPLoggerManager.GetIsCollectLog()) mLogger.trace(log);		
	}

	public static void printHex(String tag, String method, String note, byte[] message) {
		if(OPLoggerManager.GetIsWritableLog()){
			String printLine = buildLogMsg(tag, method, CertInfo.unscrambleString("") + note + OPAuthnrResultCode.unscrambleString("") + message.length + CertInfo.unscrambleString(""));
			
			Log.i(TAG, printLine);
			
			if(OPLoggerManager.GetIsCollectLog()) mLogger.info(printLine);
			
			printHex(message);
		}		
	}
	
	public static void printHex(String customTag, String tag, String method, String note, byte[] message) {
		if(OPLoggerManager.GetIsWritableLog(customTag)){
			String printLine = buildLogMsg(tag, method, OPAuthnrResultCode.unscrambleString("") + note + CertInfo.unscrambleString("") + message.length + OPAuthnrResultCode.unscrambleString(""));
			
			Log.i(customTag, printLine);
			
			if(OPLoggerManager.GetIsCollectLog()) mLogger.info(printLine);
			
			printHex(message);
		}		
	}
	
	public static void printHex(byte[] message) {		
		int rows = message.length / 16;
		StringBuffer hex;
	    int i, j;
	    
	    Log.i(TAG, CertInfo.unscrambleString(""));
	    Log.i(TAG, OPAuthnrResultCode.unscrambleString(""));
	    
	    if(OPLoggerManager.GetIsCollectLog()) {	    	
	    	mLogger.info(CertInfo.unscrambleString(""));
	    	mLogger.info(OPAuthnrResultCode.unscrambleString(""));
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
    		hex.append(CertInfo.unscrambleString(""));
    	}
	    	
    	for (j = 0; j < rowWidth; j++) {
    		if(isISOControl((char)message[rowIndex + j])) hex.append('.');
    		else hex.append((char)message[rowIndex + j]);
    	}
	    	
    	Log.i(TAG, OPAuthnrResultCode.unscrambleString("") + hex);
    	
    	if(OPLoggerManager.GetIsCollectLog()) mLogger.info(CertInfo.unscrambleString("") + hex);
		}
	}
	
	public static void printHex(String customTag, byte[] message) {
	    int rows = message.length / 16;
	    StringBuffer hex;
	    int i, j;
	    
	    Log.i(customTag, OPAuthnrResultCode.unscrambleString(""));
	    Log.i(customTag, CertInfo.unscrambleString(""));
	    if(OPLoggerManager.GetIsCollectLog()) {
	    	mLogger.info(OPAuthnrResultCode.unscrambleString(""));
	    	mLogger.info(CertInfo.unscrambleString(""));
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
	    		hex.append(OPAuthnrResultCode.unscrambleString(""));
	    	}
	    	
	    	for (j = 0; j < rowWidth; j++) {
	    		if(isISOControl((char)message[rowIndex + j])) hex.append('.');
	    		else hex.append((char)message[rowIndex + j]);
	    	}
	    	
	    	Log.i(customTag, CertInfo.unscrambleString("") + hex);

	    	if(OPLoggerManager.GetIsCollectLog()) mLogger.info(OPAuthnrResultCode.unscrambleString("") + hex);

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
	
	/**
	 * 로그 내용만 로그메시지 포멧으로 변경하는 함수.
	 * @param tag
	 * @param methodName
	 * @param log 입력로그
	 * @return 포멧이 적용된 로그 메시지
	 */
	public static String buildLogMsg(String tag, String methodName, String log) {
		StringBuilder logFormat = new StringBuilder();
		logFormat.append(tag).append(CertInfo.unscrambleString("")).append(methodName).append(OPAuthnrResultCode.unscrambleString("")).append(CertInfo.unscrambleString("")).append(log);
		return logFormat.toString();
	}

}
