package com.priretec.lockmodule.core;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;

import com.priretec.lockmodule.api.PatternDesign;
import com.priretec.lockmodule.pattern.info.PatternData;
import com.dalleria.common.OPHandler;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 패턴의 등록, 인증, 변경을 처리한다.
 * 로컬 패턴은 해쉬로 PatternInfoHelper(DB 또는 파일)에 저장하고, 바이오 서버 요청은 PatternProcessor 로 보낸다.
 * 서버 응답은 LockMessageHandler 가 받아 패턴 화면의 핸들러(resultHandler)로 넘긴다.
 */
public class LockManager {
    private static final String PATTERN_FILE = "lockpattern";
    private static final int PATTERN_INDEX = 0;
    /** Request codes of the bio server, echoed back as the result message's what (see LockMessageHandler). */
    private static final int REQ_REGISTER = 1000;
    private static final int REQ_AUTH = 1001;
    private static final int REQ_LOCK_STATUS = 1003;
    private static final int REQ_CHANGE = 1006;
    private static LockManager instance;

    /** 마지막 서버 요청의 성공 여부 */
    static boolean lastRequestSucceeded = true;
    /** 마지막으로 등록/확인했거나 서버에 보낸 패턴 해쉬 */
    public byte[] patternHash;
    /** 패턴 화면의 결과 핸들러 */
    Handler resultHandler;
    /** 서버가 알려준 실패 횟수를 받은 뒤의 로컬 실패 횟수 */
    int localFailCount;

    private final Context context;
    private final PatternDesign design;
    private final LockMessageHandler messageHandler = new LockMessageHandler(this);
    private PatternProcessor processor;
    private PatternResultCallback iAuthenPatternResult;
    private boolean sendResult = true;
    private String message = "";

    private LockManager(Context context) {
        this.context = context.getApplicationContext();
        this.design = PatternDesign.getInstance(this.context);
    }

    public static synchronized LockManager getInstance(Context context) {
        if (instance == null) {
            instance = new LockManager(context);
        }
        return instance;
    }

    private PatternInfoHelper store() {
        return new PatternInfoHelper(context, PATTERN_FILE, design.getDataMode());
    }

    private PatternProcessor processor() {
        if (processor == null) {
            processor = new PatternProcessor(context);
            processor.setResultHandler(messageHandler);
        }
        return processor;
    }

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (Exception e) {
            return null;
        }
    }

    private static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    public String getSHA256Hash(char[] pattern) {
        byte[] bytes = PatternUtil.charsToBytes(pattern);
        String hash = toHex(sha256(bytes));
        PatternUtil.wipeBytes(bytes);
        return hash;
    }

    /** 기기 ID 와 패턴을 묶은 해쉬(바이오 서버에 등록하는 값) */
    public String loadBioAuthHash(char[] pattern) {
        byte[] device = PatternUtil.getDeviceId(context);
        byte[] bytes = PatternUtil.charsToBytes(pattern);
        byte[] all = new byte[(device == null ? 0 : device.length) + bytes.length];
        if (device != null) {
            System.arraycopy(device, 0, all, 0, device.length);
        }
        System.arraycopy(bytes, 0, all, all.length - bytes.length, bytes.length);
        String hash = Base64.encodeToString(sha256(all), Base64.NO_WRAP);
        PatternUtil.wipeBytes(bytes);
        PatternUtil.wipeBytes(all);
        return hash;
    }

    public boolean reqRegister(char[] pattern) {
        PatternData data = new PatternData(PATTERN_INDEX, "", getSHA256Hash(pattern), "", 0,
                new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()), "", "", "");
        PatternInfoHelper store = store();
        boolean saved = store.savePattern(data);
        patternHash = saved ? data.getHash().getBytes() : null;
        message = saved ? "" : design.getDescFailRegist();
        return saved;
    }

    /** 입력한 패턴을 등록된 패턴 해쉬와 비교한다. 틀리면 실패 횟수를 하나 올린다. */
    public boolean reqLocalRemoteAuth(char[] pattern, boolean remote) {
        PatternInfoHelper store = store();
        PatternData data = store.getPattern(PATTERN_INDEX);
        if (data == null) {
            message = design.getDescNotRegist();
            return false;
        }
        if (data.getHash().equals(getSHA256Hash(pattern))) {
            data.setWrongCount(0);
            store.savePattern(data);
            patternHash = data.getHash().getBytes();
            message = "";
            return true;
        }
        data.setWrongCount(data.getWrongCount() + 1);
        store.savePattern(data);
        localFailCount = data.getWrongCount();
        message = data.getWrongCount() >= design.getMaxWrongCnt() ? design.getDescFailMax() : design.getDescAuthIncorrect();
        return false;
    }

    /** 등록된 패턴을 지운다. */
    public void reset() {
        store().deletePattern(PATTERN_INDEX);
    }

    /** 저장된 로컬 실패 횟수 */
    int getStoredWrongCount() {
        PatternData data = store().getPattern(PATTERN_INDEX);
        return data == null ? 0 : data.getWrongCount();
    }

    public void setWrongCount(int count) {
        PatternInfoHelper store = store();
        PatternData data = store.getPattern(PATTERN_INDEX);
        if (data != null) {
            data.setWrongCount(count);
            store.savePattern(data);
        }
    }

    /** 현재 실패 횟수를 결과 콜백으로 알린다. */
    public void sendTryCnt(Bundle extras) {
        if (sendResult && iAuthenPatternResult != null) {
            iAuthenPatternResult.patternResult(0, null, (short) getStoredWrongCount(), extras);
        }
    }

    public void reqBioRegister(char[] pattern) {
        patternHash = loadBioAuthHash(pattern).getBytes();
        processor().register(new String(patternHash), new String(PatternUtil.getDeviceId(context)), null, null, REQ_REGISTER);
    }

    public void reqLocalBioRemoteAuth(char[] pattern, boolean remote) {
        patternHash = loadBioAuthHash(pattern).getBytes();
        processor().checkLockStatus(null, null, null, new String(PatternUtil.getDeviceId(context)), REQ_LOCK_STATUS);
    }

    /** 잠금 상태가 정상이면 보류한 인증 요청을 보낸다. */
    void sendPendingAuth() {
        processor().authenticate(new String(patternHash), new String(PatternUtil.getDeviceId(context)), null, null, null, REQ_AUTH);
    }

    public void reqChange(char[] currentPattern, String keyId, char[] newPattern, String trId) {
        patternHash = loadBioAuthHash(newPattern).getBytes();
        processor().change(keyId, loadBioAuthHash(currentPattern), new String(patternHash),
                new String(PatternUtil.getDeviceId(context)), trId, null, null, REQ_CHANGE);
    }

    public void reqChangeVerify(char[] pattern, String trId) {
        patternHash = loadBioAuthHash(pattern).getBytes();
        processor().changeVerify(new String(PatternUtil.getDeviceId(context)), null, new String(patternHash), trId, null, null, REQ_CHANGE);
    }

    public void setAuthenPatternHandler(OPHandler handler) {
        this.resultHandler = handler;
    }

    public void setAuthenPatternResult(PatternResultCallback callback) {
        this.iAuthenPatternResult = callback;
    }

    public PatternResultCallback getiAuthenPatternResult() {
        return iAuthenPatternResult;
    }

    public void setSendResult(boolean send) {
        this.sendResult = send;
    }

    public String getMessage() {
        return message;
    }

    /** 사용자가 패턴 입력을 취소했음을 알린다. */
    public void sendCancel() {
        if (iAuthenPatternResult != null) {
            iAuthenPatternResult.patternResult(3, null, (short) 0, null);
        }
    }
}
