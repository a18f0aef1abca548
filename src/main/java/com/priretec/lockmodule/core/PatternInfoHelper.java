/*
 * Routes pattern reads, writes and deletes to one of two stores chosen once in the constructor: a
 * FilePropertyStore when mode equals PatternDesign.MODE_FILE, otherwise a DbPatternStore. Only the
 * store for the chosen mode is created, so each method repeats the same mode test to reach the one
 * non-null store. Key-based lookups, checks and deletes go only through the database store; in
 * file mode they return null or false without touching storage. updatePattern chains getPattern,
 * savePattern and deletePattern to move a record to a new key, and close ends use of whichever
 * store is active.
 */
package com.priretec.lockmodule.core;

import android.content.Context;

import com.priretec.lockmodule.api.PatternDesign;
import com.priretec.lockmodule.pattern.info.PatternData;
import com.dalleria.common.logger.OnePassLogger;

/**
 * 패턴 정보를 관리하는 헬퍼 클래스
 * DB 또는 파일 기반 저장소 선택 및 관리
 */
public class PatternInfoHelper {

    private static final String TAG = "PatternInfoHelper";
    /**
     * The default here is always overwritten by the constructor argument.
     */
    private int mode = PatternDesign.MODE_DB;
    private String filePath;
    private DbPatternStore dbStore = null;
    private FilePropertyStore fileStore = null;

    /**
     * Every branch compares only against fileMode, so any mode value other than MODE_FILE,
     * including unknown ones, selects the database store.
     */
    private static int fileMode = PatternDesign.MODE_FILE;
    private static int dbMode = PatternDesign.MODE_DB;

    public PatternInfoHelper(Context context, String fileName, int mode) {
        OnePassLogger.d(TAG, "PatternInfoHelper", DbPatternStore.decodeString(""));
        OnePassLogger.i(TAG, "PatternInfoHelper", FilePropertyStore.decodeString("") + fileName);
        OnePassLogger.i(TAG, "PatternInfoHelper", DbPatternStore.decodeString("") + mode);
        this.mode = mode;
        // The path is built in both modes but is only handed to the file store.
        filePath = context.getFilesDir().getParent() + FilePropertyStore.decodeString("") + fileName;
        // Exactly one of fileStore and dbStore is created; the other stays null for the object's
        // whole life, which is why every method must branch on the same test.
        if(this.mode == fileMode){
            fileStore = new FilePropertyStore(filePath);
        } else {
            dbStore = new DbPatternStore(context);
        }
        OnePassLogger.d(TAG, "PatternInfoHelper", DbPatternStore.decodeString(""));
    }

    public PatternData getPattern(int index) {
        OnePassLogger.d(TAG, DbPatternStore.decodeString(""), FilePropertyStore.decodeString(""));
        OnePassLogger.i(TAG, DbPatternStore.decodeString(""), FilePropertyStore.decodeString("") + index);
        // A negative index returns null before either store is reached.
        if(index < 0) {
            OnePassLogger.i(TAG, DbPatternStore.decodeString(""), FilePropertyStore.decodeString(""));
            OnePassLogger.d(TAG, DbPatternStore.decodeString(""), FilePropertyStore.decodeString(""));
            return null;
        }
        // The store's result is passed back as is, so a missing pattern also comes back as null.
        PatternData pattern = (this.mode == fileMode)?fileStore.getPattern(index):dbStore.getPattern(index);
        OnePassLogger.d(TAG, DbPatternStore.decodeString(""), FilePropertyStore.decodeString(""));
        return pattern;
    }

    public PatternData getPatternByKey(String key) {
        OnePassLogger.d(TAG, FilePropertyStore.decodeString(""), DbPatternStore.decodeString(""));
        // A null or empty key returns null without reaching the store.
        if(key == null || key.isEmpty()) {
            OnePassLogger.w(TAG, FilePropertyStore.decodeString(""), DbPatternStore.decodeString(""));
            OnePassLogger.d(TAG, FilePropertyStore.decodeString(""), DbPatternStore.decodeString(""));
            return null;
        }
        OnePassLogger.i(TAG, FilePropertyStore.decodeString(""), DbPatternStore.decodeString("") + key);
        // File mode has no key lookup, so it yields null even for a non-empty key.
        PatternData pattern = (this.mode == fileMode)?null:dbStore.getPatternByKey(key);
        OnePassLogger.d(TAG, FilePropertyStore.decodeString(""), DbPatternStore.decodeString(""));
        return pattern;
    }


    public int getPatternCount() {
        OnePassLogger.d(TAG, DbPatternStore.decodeString(""), FilePropertyStore.decodeString(""));
        int count = (this.mode == fileMode)?fileStore.getPatternCount():dbStore.getPatternCount();
        OnePassLogger.d(TAG, DbPatternStore.decodeString(""), FilePropertyStore.decodeString(""));
        return count;
    }

    public boolean hasPattern(int index) {
        OnePassLogger.d(TAG, DbPatternStore.decodeString(""), FilePropertyStore.decodeString(""));
        OnePassLogger.i(TAG, DbPatternStore.decodeString(""), FilePropertyStore.decodeString("") + index);
        // File mode has no hasPattern call, so it loads the whole pattern and tests it for null;
        // there is no negative-index guard here, so the index goes straight to the store.
        boolean bResult = (this.mode == fileMode)?(fileStore.getPattern(index) != null):dbStore.hasPattern(index);
        OnePassLogger.i(TAG, DbPatternStore.decodeString(""), FilePropertyStore.decodeString("") + bResult);
        OnePassLogger.d(TAG, DbPatternStore.decodeString(""), FilePropertyStore.decodeString(""));
        return bResult;
    }

    public boolean hasPatternByKey(String key) {
        OnePassLogger.d(TAG, DbPatternStore.decodeString(""), FilePropertyStore.decodeString(""));
        OnePassLogger.i(TAG, DbPatternStore.decodeString(""), FilePropertyStore.decodeString("") + key);
        // File mode always answers false, whatever the key.
        boolean bResult = (this.mode == fileMode)?false:dbStore.hasPatternByKey(key);
        OnePassLogger.i(TAG, DbPatternStore.decodeString(""), FilePropertyStore.decodeString("") + bResult);
        OnePassLogger.d(TAG, DbPatternStore.decodeString(""), FilePropertyStore.decodeString(""));
        return bResult;
    }

    public boolean savePattern(PatternData patternData) {
        OnePassLogger.d(TAG, FilePropertyStore.decodeString(""), DbPatternStore.decodeString(""));
        // A null argument returns false without reaching either store.
        if(patternData == null || patternData.equals((""))) {
            OnePassLogger.w(TAG, FilePropertyStore.decodeString(""), DbPatternStore.decodeString(""));
            OnePassLogger.d(TAG, FilePropertyStore.decodeString(""), DbPatternStore.decodeString(""));
            return false;
        }
        boolean bResult = (this.mode == fileMode)?fileStore.savePattern(patternData):dbStore.savePattern(patternData);
        OnePassLogger.d(TAG, FilePropertyStore.decodeString(""), DbPatternStore.decodeString(""));
        return bResult;
    }

    public boolean deletePattern(int index) {
        OnePassLogger.d(TAG, DbPatternStore.decodeString(""), FilePropertyStore.decodeString(""));
        OnePassLogger.i(TAG, DbPatternStore.decodeString(""), FilePropertyStore.decodeString("") + index);
        // A negative index returns false before either store is reached.
        if(index < 0) {
            OnePassLogger.d(TAG, DbPatternStore.decodeString(""), FilePropertyStore.decodeString(""));
            OnePassLogger.d(TAG, DbPatternStore.decodeString(""), FilePropertyStore.decodeString(""));
            return false;
        }
        // The file store's method for this is removePattern rather than deletePattern.
        boolean bResult = (this.mode == fileMode)?fileStore.removePattern(index):dbStore.deletePattern(index);
        OnePassLogger.i(TAG, DbPatternStore.decodeString(""), FilePropertyStore.decodeString("") + bResult);
        OnePassLogger.d(TAG, DbPatternStore.decodeString(""), FilePropertyStore.decodeString(""));
        return bResult;
    }

    public boolean deletePatternByKey(String key) {
        OnePassLogger.d(TAG, DbPatternStore.decodeString(""), FilePropertyStore.decodeString(""));
        if(key == null || key.isEmpty()) {
            OnePassLogger.w(TAG, DbPatternStore.decodeString(""), FilePropertyStore.decodeString("") + key);
            OnePassLogger.d(TAG, DbPatternStore.decodeString(""), FilePropertyStore.decodeString(""));
            return false;
        }
        OnePassLogger.i(TAG, DbPatternStore.decodeString(""), FilePropertyStore.decodeString("") + key);
        // File mode never deletes by key and always reports false.
        boolean bResult = (this.mode == fileMode)?false:dbStore.deletePatternByKey(key);
        OnePassLogger.i(TAG, DbPatternStore.decodeString(""), FilePropertyStore.decodeString("") + bResult);
        OnePassLogger.d(TAG, DbPatternStore.decodeString(""), FilePropertyStore.decodeString(""));
        return bResult;
    }

    public void close() {
        OnePassLogger.d(TAG, FilePropertyStore.decodeString(""), DbPatternStore.decodeString(""));
        // Any exception from the store is caught and logged, not rethrown, so callers cannot tell
        // whether closing succeeded.
        try {
            if(this.mode == fileMode){
                // In file mode, closing means calling clearPatterns on the store rather than
                // closing it.
                fileStore.clearPatterns();
            } else {
                dbStore.close();
            }
        } catch (Exception e) {
            OnePassLogger.e(TAG, FilePropertyStore.decodeString(""), DbPatternStore.decodeString("") + e.getMessage());
        }
        OnePassLogger.d(TAG, FilePropertyStore.decodeString(""), DbPatternStore.decodeString(""));
    }

    /**
     * Re-keys a stored pattern: it loads the pattern, saves it as a new record under keyValue,
     * then removes the old index; for example updatePattern(3, "k") saves a copy with id "k" and
     * index -1, then deletes index 3. A negative or missing index loads null and nothing changes.
     */
    public void updatePattern(int index, String keyValue) {
        OnePassLogger.d(TAG, FilePropertyStore.decodeString(""), DbPatternStore.decodeString(""));
        OnePassLogger.i(TAG, FilePropertyStore.decodeString(""), DbPatternStore.decodeString("") + index);
        OnePassLogger.i(TAG, FilePropertyStore.decodeString(""), DbPatternStore.decodeString("") + keyValue);
        PatternData data = getPattern(index);
        if(data != null) {
            // The index is reset to -1 before saving, and the copy is saved before the old one is
            // deleted, so a failed save leaves the original record in place.
            data.setIndex(-1);
            data.setId(keyValue);
            if (savePattern(data)) {
                deletePattern(index);
            }
        }
        OnePassLogger.d(TAG, FilePropertyStore.decodeString(""), DbPatternStore.decodeString(""));
    }
}
