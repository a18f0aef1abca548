/*
 * Keeps lock pattern records in a Java properties file, holding them in memory as one JSON object
 * keyed by each pattern's index as a decimal string. The constructor reads the P_DATA entry
 * through loadProperty and parses it into jsonData, or starts from an empty object when the entry,
 * the file or the parse is absent. savePattern, removePattern and clearPatterns first change
 * jsonData and then pass its serialized text to storeProperty, which reloads the file into the
 * shared Properties object, sets the entry and writes every held entry back. getPattern and
 * getPatternCount read only the in-memory object, and the static xorDecode helper works apart from
 * the store.
 */
package com.priretec.lockmodule.core;

import com.priretec.lockmodule.LockStrings;
import com.priretec.lockmodule.pattern.info.PatternData;
import com.dalleria.common.logger.OnePassLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

import org.json.JSONObject;

/**
 * properties 파일의 사용을 담당하는 클래스
 *
 */
public class FilePropertyStore {
    private final String logTag = "FileProperty";
    /**
     * Properties key whose value is read at construction and parsed as the whole JSON pattern map.
     */
    private static final String DATA_KEY = "P_DATA";
    /**
     * Shared by loadProperty and storeProperty; Properties.load adds to the entries it already
     * holds, so each store writes back every key loaded so far plus the one being set.
     */
    private Properties properties;
    private String filePath;
    /**
     * In-memory pattern map, where each value is the JSON from PatternData.toJson under the index
     * as text, for example index 2 under "2".
     */
    private JSONObject jsonData;


    public FilePropertyStore(String filename) {
        OnePassLogger.d(logTag, "FileProperty", LockStrings.decode(""));
        // A null or empty filename returns at once, leaving filePath, properties and jsonData
        // unset.
        if (filename == null || filename.equals("")) {
            OnePassLogger.w(logTag, "FileProperty", LockStrings.decode(""));
            OnePassLogger.d(logTag, "FileProperty", LockStrings.decode(""));
            return;
        }
        OnePassLogger.i(logTag, "FileProperty", LockStrings.decode("") + filename);

        filePath = filename;
        properties = new Properties();
        try {
            // loadProperty creates the file when it is missing and returns null, so a first run
            // lands in the empty-object branch.
            String json = loadProperty(DATA_KEY);
            if (json != null) {
                jsonData = new JSONObject(json);
            } else {
                jsonData = new JSONObject();
            }
        } catch (Exception ex) {
            OnePassLogger.e(logTag, "FileProperty", LockStrings.decode("") + ex.getMessage());
            OnePassLogger.e(logTag, "FileProperty", "\ud30c\uc77c \ub85c\ub529\uc5d0 \uc2e4\ud328\ud588\uc2b5\ub2c8\ub2e4");
            jsonData = new JSONObject();
        }
        OnePassLogger.d(logTag, "FileProperty", LockStrings.decode(""));
    }

    /**
     * pattern 정보 저장
     * @param p    PatternData 객체
     * @return    true 면 성공 , false 면 실패
     */
    public boolean savePattern(PatternData p) {
        OnePassLogger.d(logTag, LockStrings.decode(""), LockStrings.decode(""));
        try {
            if (p == null) {
                OnePassLogger.w(logTag, LockStrings.decode(""), LockStrings.decode(""));
                OnePassLogger.d(logTag, LockStrings.decode(""), LockStrings.decode(""));
                return false;
            }
            // JSONObject.put replaces any earlier entry with the same key, so saving two records
            // with index 1 keeps only the second.
            jsonData.put("" + p.getIndex(), p.toJson());

            // The result is whatever storeProperty reports, and jsonData keeps the change even
            // when that result is false.
            boolean r = storeProperty("", jsonData.toString());
            OnePassLogger.d(logTag, LockStrings.decode(""), LockStrings.decode(""));
            return r;
        } catch (Exception ex) {
            OnePassLogger.e(logTag, LockStrings.decode(""), ex.getMessage());
            OnePassLogger.e(logTag, LockStrings.decode(""), "\ud30c\uc77c \uc800\uc7a5\uc5d0 \uc2e4\ud328\ud588\uc2b5\ub2c8\ub2e4");
            OnePassLogger.d(logTag, LockStrings.decode(""), LockStrings.decode(""));
            return false;
        }
    }

    /**
     * pattern 정보 제거
     * @param index
     * @return    true 면 성공 , false 면 실패
     */
    public boolean removePattern(int index) {
        OnePassLogger.d(logTag, LockStrings.decode(""), LockStrings.decode(""));
        try {
            // Negative indexes are rejected before the map is touched.
            if (index < 0) {
                OnePassLogger.w(logTag, LockStrings.decode(""), LockStrings.decode(""));
                OnePassLogger.d(logTag, LockStrings.decode(""), LockStrings.decode(""));
                return false;
            }

            OnePassLogger.i(logTag, LockStrings.decode(""), LockStrings.decode("") + index);
            // Removing an index that is not present is not an error; the unchanged map is still
            // handed on for writing.
            jsonData.remove("" + index);
            boolean r = storeProperty("", jsonData.toString());
            OnePassLogger.d(logTag, LockStrings.decode(""), LockStrings.decode(""));
            return r;
        } catch (Exception ex) {
            OnePassLogger.e(logTag, LockStrings.decode(""), LockStrings.decode("") + ex.getMessage());
            OnePassLogger.d(logTag, LockStrings.decode(""), LockStrings.decode(""));
            return false;
        }
    }

    /**
     * pattern 정보 제거
     * @return    true 면 성공 , false 면 실패
     */
    public boolean clearPatterns() {
        OnePassLogger.d(logTag, LockStrings.decode(""), LockStrings.decode(""));
        try {
            // The old map is replaced by a new empty object, whose serialized text is "{}" and so
            // passes the empty-value guard in storeProperty.
            jsonData = new JSONObject();
            boolean r = storeProperty("", jsonData.toString());
            OnePassLogger.d(logTag, LockStrings.decode(""), LockStrings.decode(""));
            return r;
        } catch (Exception ex) {
            OnePassLogger.e(logTag, LockStrings.decode(""), LockStrings.decode("") + ex.getMessage());
            OnePassLogger.d(logTag, LockStrings.decode(""), LockStrings.decode(""));
            return false;
        }
    }

    /**
     * 정보 얻기
     * @param index
     * @return    pattern 데이터 or null
     */
    public PatternData getPattern(int index) {
        OnePassLogger.d(logTag, LockStrings.decode(""), LockStrings.decode(""));
        if (index < 0) {
            OnePassLogger.w(logTag, LockStrings.decode(""), LockStrings.decode("") + index);
            OnePassLogger.d(logTag, LockStrings.decode(""), LockStrings.decode(""));
            return null;
        }
        OnePassLogger.i(logTag, LockStrings.decode(""), LockStrings.decode("") + index);
        try {
            // jsonData.get throws for an absent key, so a missing index ends in the catch block
            // and returns null; a value that is not a JSONObject fails the cast the same way.
            JSONObject obj = (JSONObject)jsonData.get("" + index);
            // Each field lookup throws if its key is missing, which also yields null rather than a
            // partly filled record.
            int patternIndex = obj.getInt("PATTERN_INDEX");
            String id = obj.getString("PATTERN_ID");
            int wrongCount = obj.getInt("PATTERN_WRONG");
            String hash = obj.getString("PATTERN_HASH");
            String sr = obj.getString("PATTERN_SR");
            String time = obj.getString("PATTERN_TIME");
            String r1 = obj == null ? LockStrings.decode("") : obj.getString("PATTERN_RESOLVE1");
            String r2 = obj == null ? LockStrings.decode("") : obj.getString("PATTERN_RESOLVE2");
            String r3 = obj == null ? LockStrings.decode("") : obj.getString("PATTERN_RESOLVE3");

            // PatternData takes the wrong count after sr and before time, an order that differs
            // from the reads above.
            PatternData pattern = new PatternData(patternIndex, id, hash, sr, wrongCount, time, r1, r2, r3);
            // only the length of the hash is logged, never its value
            OnePassLogger.i(logTag, LockStrings.decode(""), LockStrings.decode("") + hash.length());
            OnePassLogger.i(logTag, LockStrings.decode(""), LockStrings.decode("") + sr);
            OnePassLogger.i(logTag, LockStrings.decode(""), LockStrings.decode("") + wrongCount);
            OnePassLogger.i(logTag, LockStrings.decode(""), LockStrings.decode("") + time);
            OnePassLogger.i(logTag, LockStrings.decode(""), LockStrings.decode("") + r1);
            OnePassLogger.i(logTag, LockStrings.decode(""), LockStrings.decode("") + r2);
            OnePassLogger.i(logTag, LockStrings.decode(""), LockStrings.decode("") + r3);
            OnePassLogger.d(logTag, LockStrings.decode(""), LockStrings.decode(""));
            return pattern;
        } catch (Exception ex) {
            OnePassLogger.e(logTag, LockStrings.decode(""), LockStrings.decode("") + ex.getMessage());
            OnePassLogger.e(logTag, LockStrings.decode(""), "\ub4f1\ub85d\ub41c \ub370\uc774\ud130\uac00 \uc5c6\uc2b5\ub2c8\ub2e4");
            OnePassLogger.d(logTag, LockStrings.decode(""), LockStrings.decode(""));
            return null;
        }
    }



    /**
     * Counts top-level keys, one per stored index, so stored indexes 0 and 5 give 2 even though
     * the indexes leave a gap.
     */
    public int getPatternCount() {
        OnePassLogger.i(logTag, LockStrings.decode(""), LockStrings.decode("") + jsonData.length());
        return jsonData.length();
    }

    /**
     * 데이터저장
     * @param key    키
     * @param value    값
     * @return    true 면 성공 , false 면 실패
     */
    private boolean storeProperty(String key, String value) {
        OnePassLogger.d(logTag, LockStrings.decode(""), LockStrings.decode(""));
        OnePassLogger.i(logTag, LockStrings.decode(""), LockStrings.decode("") + key);
        // the stored data holds pattern hashes, so only its length is logged
        OnePassLogger.i(logTag, LockStrings.decode(""), LockStrings.decode("") + (value == null ? 0 : value.length()));
        // These three guards return false before any file access when there is no path, no key or
        // an empty value.
        if (filePath == null || filePath.equals("")) {
            OnePassLogger.w(logTag, LockStrings.decode(""), LockStrings.decode(""));
            OnePassLogger.d(logTag, LockStrings.decode(""), LockStrings.decode(""));
            return false;
        }
        if (key == null || key.equals("")) {
            OnePassLogger.w(logTag, LockStrings.decode(""), LockStrings.decode(""));
            OnePassLogger.d(logTag, LockStrings.decode(""), LockStrings.decode(""));
            return false;
        }
        if (value == null || value.equals("")) {
            OnePassLogger.w(logTag, LockStrings.decode(""), LockStrings.decode(""));
            OnePassLogger.d(logTag, LockStrings.decode(""), LockStrings.decode(""));
            return false;
        }

        // stored and fileMissing carry the outcome of the read-and-rewrite attempt into the
        // fallback below.
        boolean stored = true;
        int fileMissing = 0;

        try {
            // The current file is loaded first so that entries already in it survive the full
            // rewrite done by properties.store.
            FileInputStream in = new FileInputStream(filePath);
            properties.load(in);
            in.close();

            properties.setProperty(key, value);
            FileOutputStream out = new FileOutputStream(filePath);
            properties.store(out, null);
            out.close();

            stored = true;
            fileMissing = 0;
        } catch(FileNotFoundException ex) {
            OnePassLogger.e(logTag, LockStrings.decode(""), LockStrings.decode("") + ex.getMessage());
            OnePassLogger.e(logTag, LockStrings.decode(""), "\ub370\uc774\ud130 \ud30c\uc77c\uc774 \uc874\uc7ac\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4");

            stored = false;
            fileMissing = 1;
        } catch(Exception ex) {
            OnePassLogger.e(logTag, LockStrings.decode(""), LockStrings.decode("") + ex.getMessage());
            OnePassLogger.d(logTag, LockStrings.decode(""), LockStrings.decode(""));
            return false;
        }

        // the data file is missing: append the entry to a new file, the result stays false
        if (fileMissing != 0) {
            FileWriter os = null;
            try {
                // FileWriter in append mode creates the file if needed; the text written is the
                // key, a separator from LockStrings and the value, ended by the value of a system
                // property named by LockStrings.
                os = new FileWriter(filePath, true);
                os.write(key + LockStrings.decode("") + value
                        + System.getProperty(LockStrings.decode("")));
            } catch (IOException e) {
                OnePassLogger.e(logTag, LockStrings.decode(""), LockStrings.decode("") + e.getMessage());
                OnePassLogger.d(logTag, LockStrings.decode(""), LockStrings.decode(""));
                return false;
            } finally {
                // A failure while closing the writer also returns false.
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        OnePassLogger.e(logTag, LockStrings.decode(""), LockStrings.decode("") + e.getMessage());
                        OnePassLogger.d(logTag, LockStrings.decode(""), LockStrings.decode(""));
                        return false;
                    }
                }
            }
        }
        OnePassLogger.d(logTag, LockStrings.decode(""), LockStrings.decode(""));
        return stored;
    }

    /**
     * 데이터 얻기
     * @param key    키
     * @return    값 or null
     */
    private String loadProperty(String key) {
        OnePassLogger.d(logTag, LockStrings.decode(""), LockStrings.decode(""));
        // Both guards return null, which the constructor treats the same as an absent entry.
        if (filePath == null || filePath.equals("")) {
            OnePassLogger.w(logTag, LockStrings.decode(""), LockStrings.decode(""));
            OnePassLogger.d(logTag, LockStrings.decode(""), LockStrings.decode(""));
            return null;
        }
        if (key == null || key.equals("")) {
            OnePassLogger.w(logTag, LockStrings.decode(""), LockStrings.decode(""));
            OnePassLogger.d(logTag, LockStrings.decode(""), LockStrings.decode(""));
            return null;
        }

        String value = null;
        OnePassLogger.i(logTag, LockStrings.decode(""), LockStrings.decode("") + key);
        FileInputStream in = null;
        try{
            in = new FileInputStream(filePath);
            properties.load(in);
            // getProperty returns null when the key is absent, which the constructor turns into an
            // empty map.
            value = properties.getProperty(key);
        } catch (FileNotFoundException ex) {
            // A missing file is created empty, so the next storeProperty finds it and takes the
            // read-and-rewrite path; a failure to create it is only logged.
            File file = new File(filePath);
            try{
                file.createNewFile();
            }catch(IOException e) {
                OnePassLogger.e(logTag, LockStrings.decode(""), LockStrings.decode("") + e.getMessage());
            }
            OnePassLogger.d(logTag, LockStrings.decode(""), LockStrings.decode(""));
            return null;
        } catch (Exception ex) {
            // Other read errors are logged and value is returned as it stands, null unless
            // getProperty already ran.
            OnePassLogger.e(logTag, LockStrings.decode(""), LockStrings.decode("") + ex.getMessage());
        } finally {
            // The stream is closed here on every path that opened it, and a close failure is only
            // logged.
            if (in != null) {
                try{
                    in.close();
                }catch(Exception ex){
                    OnePassLogger.e(logTag, LockStrings.decode(""), LockStrings.decode("") + ex.getMessage());
                }
            }
        }
        OnePassLogger.d(logTag, LockStrings.decode(""), LockStrings.decode(""));
        return value;
    }

    /**
     * Passes the argument to xorDecode unchanged.
     */
    public static String decodeString(String s) { return xorDecode(s); }

    /**
     * 문자열을 XOR 로 인코딩/디코딩한다. 끝에서부터 0x6D, 0x78 키를 번갈아 적용한다.
     * @param var
     * @return
     */
    public static String xorDecode(String var) {
        String s = var;
        // A null argument throws NullPointerException at length(), and an empty string gives back
        // an empty string.
        int count = s.length();
        char[] cb = new char[count];
        // Walks from the last character back: for "abc", index 2 is XORed with 0x6D, index 1 with
        // 0x78 and index 0 with 0x6D, after which the inner test fails and the loop breaks.
        while(count-- > 0) {
            // XOR with the same key twice restores a character, for example 0x41 ^ 0x6D is 0x2C
            // and 0x2C ^ 0x6D is 0x41 again, so one method serves to encode and to decode.
            cb[count] = (char)(s.charAt(count) ^ 0x6D);
            if(count-- > 0) {
                cb[count] = (char)(s.charAt(count) ^ 0x78);
            } else {
                break;
            }
        }
        return new String(cb);
    }
}
