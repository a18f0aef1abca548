package com.priretec.lockmodule.pattern.info;

import com.priretec.lockmodule.api.PatternManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 패턴 등록 정보 클래스
 */
public class PatternData {


    public static final String KEY_ID = "PATTERN_ID";
    public static final String KEY_INDEX = "PATTERN_INDEX";
    public static final String KEY_HASH = "PATTERN_HASH";
    public static final String KEY_SR = "PATTERN_SR";
    public static final String KEY_WRONG = "PATTERN_WRONG";
    public static final String KEY_TIME = "PATTERN_TIME";
    public static final String KEY_RESOLVE1 = "PATTERN_RESOLVE1";
    public static final String KEY_RESOLVE2 = "PATTERN_RESOLVE2";
    public static final String KEY_RESOLVE3 = "PATTERN_RESOLVE3";
    private int index = -1;
    private StringBuffer sr;
    private StringBuffer hash;
    private int wrongCount;
    private String time;
    private String resolve1;
    private String resolve2;
    private String resolve3;
    private String id;

    /**
     * PatternData 클래스의 생성자
     *
     * @param index      패턴 유저 인덱스
     * @param hash       패턴 해쉬값
     * @param sr SR값
     * @param time       등록된 시간
     */
    public PatternData(int index, String id, String hash, String sr,
            int wrongCount, String time, String resolve1, String resolve2, String resolve3) {

        this.index = index;
        this.sr = new StringBuffer(sr);
        this.hash = new StringBuffer(hash);
        this.wrongCount = wrongCount;
        this.time = time;
        this.resolve1 = resolve1;
        this.resolve2 = resolve2;
        this.resolve3 = resolve3;
        this.id = id;
    }

    /**
     * 패턴 유저 인덱스를 반환합니다.
     *
     * @return int 패턴 유저 인덱스
     */
    public int getIndex() {
        return index;
    }

    /**
     * 패턴 유저 인덱스 값을 설정합니다.
     *
     * @param index 패턴 유저 인덱스
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * SR값을 반환합니다.
     *
     * @return String SR값
     */
    public String getSr() {

        return sr.toString();
    }

    /**
     * SR값을 설정합니다.
     *
     * @param sr SR값
     */
    public void setSr(String sr) {
        this.sr.setLength(0);
        this.sr.append(sr);
    }

    /**
     * 패턴 해쉬값을 반환합니다.
     *
     * @return String 패턴 해쉬값
     */
    public String getHash() {
        return hash.toString();
    }

    /**
     * 패턴 해쉬값을 설정합니다.
     *
     * @param hash 패턴 해쉬값
     */
    public void setHash(String hash) {
        this.hash.setLength(0);
        this.hash.append(hash);
    }

    /**
     * 비밀번호 실패횟수를 반환합니다.
     *
     * @return int 비밀번호 실패횟수
     */
    public int getWrongCount() {
        return wrongCount;
    }

    /**
     * 비밀번호 실패횟수를 설정합니다.
     *
     * @param wrongCount 비밀번호 실패횟수
     */
    public void setWrongCount(int wrongCount) {
        this.wrongCount = wrongCount;
    }

    public String getResolve1() {
        return resolve1;
    }

    public void setResolve1(String resolve) {
        this.resolve1 = resolve;
    }

    public String getResolve2() {
        return resolve2;
    }

    public void setResolve2(String resolve) {
        this.resolve2 = resolve;
    }

    public String getResolve3() {
        return resolve3;
    }

    public void setResolve3(String resolve) {
        this.resolve3 = resolve;
    }

    /**
     * 패턴 등록 시간을 반환합니다.
     *
     * @return String 패턴 등록 시간
     */
    public String getTime() {
        return time;
    }

    /**
     * 패턴 등록 시간을 설정합니다.
     *
     * @param time 패턴 등록 시간
     */
    public void setTime(String time) {
        this.time = time;
    }

    /**
     * SR값과 패턴 해쉬값을 'A'로 덮어씁니다.
     */
    public void maskSecrets() {
        for (int i = 0; i < sr.length(); i++) {
            sr.setCharAt(i, 'A');
        }

        for (int i = 0; i < hash.length(); i++) {
            hash.setCharAt(i, 'A');
        }
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * 문자열 형식으로 반환합니다.
     *
     * @return String 패턴 정보
     */
    @Override public String toString() {
        return PatternManager.decode("") + index + PatternManager.decode("") + sr
                + PatternManager.decode("") + hash
                + PatternManager.decode("") + wrongCount
                + PatternManager.decode("") + resolve1 + '\''
                + PatternManager.decode("") + resolve2 + '\''
                + PatternManager.decode("") + resolve3 + '\''
                + PatternManager.decode("") + time + '\''
                + PatternManager.decode("") + id + '\'' + '}';
    }

    /**
     * 패턴정보를 JSONObject로 변환하여 반환합니다.
     *
     * @return Information JSON 형식
     */
    public JSONObject toJson() {

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put(KEY_INDEX, index);
            jsonObject.put(KEY_ID, id);
            jsonObject.put(KEY_HASH, hash);
            jsonObject.put(KEY_SR, sr);
            jsonObject.put(KEY_WRONG, wrongCount);
            jsonObject.put(KEY_TIME, time);
            jsonObject.put(KEY_RESOLVE1, resolve1);
            jsonObject.put(KEY_RESOLVE2, resolve2);
            jsonObject.put(KEY_RESOLVE3, resolve3);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }
}
