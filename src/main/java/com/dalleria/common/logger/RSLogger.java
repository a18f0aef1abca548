package com.dalleria.common.logger;

import android.content.Context;
import android.os.Handler;

public class RSLogger {
    private static RSLogger mRsLoger = null;
    private static OPLoggerManager mOPLoggerManager = null;
    private static Context mContext;
    private static String mTag;

    public static RSLogger getInstance(String tag) {
        if (mRsLoger == null) {
            mRsLoger = new RSLogger();
        }

        mOPLoggerManager = OPLoggerManager.getInstance(tag);
        mTag = tag;
        return mRsLoger;
    }

    public static RSLogger getInstance(Context context, String tag) {
        if (mRsLoger == null) {
            mRsLoger = new RSLogger();
        }
        mOPLoggerManager = OPLoggerManager.getInstance(context, tag);
        mContext = context;
        mTag = tag;
        return mRsLoger;
    }

    public void setTag(String tag) {
        mTag = tag;
    }

    public void setInitEmail(String path, int maxFileSize, String fileName, String printPattern, String mailTo, String subject) {
        mOPLoggerManager.setInitEMailLog(path, maxFileSize, fileName, printPattern, mailTo, subject);
    }

    public void setInitServer(int maxFileSize, String fileName, String printPattern, String serverIP, String serverPath, String clientID, String clientPW) {
        mOPLoggerManager.setInitServerLog(maxFileSize, fileName, printPattern, serverIP, serverPath, clientID, clientPW);
    }

    public void setConstraint(boolean isSetConstraint) {
        mOPLoggerManager.setConstraint(isSetConstraint);
    }

    public void sendLogFile(Handler resultHandler) {
        mOPLoggerManager.sendLogFile(resultHandler);
    }

    public void setIsWritableLog(boolean isWritableLog) {
        OPLoggerManager.SetIsWritableLog(isWritableLog, mTag);
    }

    /**
     * 1. ASSERT 로그
     *
     * @param tag
     * @param method
     * @param log        로그메시지
     */
    public void a(String tag, String method, String log) {
        OnePassLogger.a(mTag, tag, method, log);
    }

    /**
     * 2. 에러 로그
     *
     * @param tag
     * @param method
     * @param log        로그메시지
     */
    public void e(String tag, String method, String log) {
        OnePassLogger.e(mTag, tag, method, log);
    }

    /**
     * 3. 워닝 로그
     *
     * @param tag
     * @param method
     * @param log        로그메시지
     */
    public void w(String tag, String method, String log) {
        OnePassLogger.w(mTag, tag, method, log);
    }

    /**
     * 4. 인포메이션 로그
     *
     * @param tag
     * @param method
     * @param log        로그메시지
     */
    public void i(String tag, String method, String log) {
        OnePassLogger.i(mTag, tag, method, log);
    }

    /**
     * 5. 디버그로그
     *
     * @param tag
     * @param method
     * @param log        로그메시지
     */
    public void d(String tag, String method, String log) {
        OnePassLogger.d(mTag, tag, method, log);
    }

    /**
     * 6. 상세 메시지 로그
     *
     * @param log 로그메시지
     */
    public void v(String log) {
        OnePassLogger.v(mTag, log);
    }

    /**
     * 7. 16진수 값 로그
     *
     * @param tag
     * @param method
     * @param subTitle   로그 제목    ex) Body
     * @param message    로그 데이터
     */
    public void printHex(String tag, String method, String subTitle, byte[] message) {
        OnePassLogger.printHex(mTag, tag, method, subTitle, message);
    }

    // 끝에서부터 두 글자씩 0x5B, 0x50 으로 XOR 하여 복원
    public static String unscrambleString(String str) {
        int len = str.length();
        char[] chr = new char[len];
        int i = len - 1;

        while (i >= 0) {
            chr[i] = (char) (str.charAt(i) ^ 0x5B);
            if (--i < 0) {
                break;
            }
            chr[i] = (char) (str.charAt(i) ^ 0x50);
            i--;
        }

        return new String(chr);
    }
}
