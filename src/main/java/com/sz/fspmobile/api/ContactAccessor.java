/*
 * Defines the contact operations a backend must supply (lookup by id, query, save and delete) and
 * the JSON key names used for contact fields. Callers pass a JSON array of wanted columns.
 * getFetchColumns turns that array into a lookup map, and isFectch then answers for each key
 * whether that column was requested.
 */
package com.sz.fspmobile.api;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ContactAccessor {
    
    public static final String COL_ID = "id";
    public static final String COL_RAW_ID = "rawId";
    public static final String COL_DISPLAY_NAME = "displayName";
    
    public static final String COL_NAMES = "names";
    public static final String COL_NAMES_FAMILY_NAME = "familyName";
    public static final String COL_NAMES_GIVEN_NAME = "givenName";
    public static final String COL_NAMES_MIDDLE_NAME = "middleName";
    public static final String COL_NAMES_PREFIX = "prefix";
    public static final String COL_NAMES_SUFFIX = "suffix";
    
    public static final String COL_NICKNAME = "nickname";
    public static final String COL_PHONE_NUMBERS = "phoneNums";
    public static final String COL_TYPE = "type";
    public static final String COL_VALUE = "value";
    public static final String COL_PREF = "pref";
    
    public static final String COL_EMAILS = "emails";
    
    public static final String COL_ADDRESSES = "addresses";
    public static final String COL_ADDRESSES_STREET = "street";
    public static final String COL_ADDRESSES_CITY = "city";
    public static final String COL_ADDRESSES_REGION = "region";
    public static final String COL_ADDRESSES_POSTCODE = "postCode";
    public static final String COL_ADDRESSES_CONUTRY = "country";
    
    public static final String COL_IMS = "ims";
    public static final String COL_NOTE = "note";
    
    public static final String COL_ORGS = "orgs";
    public static final String COL_ORGS_COMPANY = "company";
    public static final String COL_ORGS_DEPT = "dept";
    public static final String COL_ORGS_TITLE = "title";
    
    public static final String COL_BIRTHDAY = "birthday";
    
    public static final String COL_URLS = "urls";
    public static final String COL_PHOTOS = "photos";
    
    /**
     * Columns selected when the request asks for everything. COL_ID, COL_RAW_ID, COL_CATEGORIES
     * and nested sub-keys such as familyName are not listed, so a "*" request marks none of them.
     */
    public static final String[] allColumns = {
        COL_DISPLAY_NAME, COL_NAMES, COL_NICKNAME, COL_PHONE_NUMBERS, COL_EMAILS,
        COL_ADDRESSES, COL_IMS, COL_NOTE, COL_ORGS, COL_BIRTHDAY,
        COL_URLS, COL_PHOTOS
    };
    
    public static final String COL_CATEGORIES = "categories";
    
    
    public abstract JSONObject getContractById(String id);
    
    /**
     * ContactApi.query passes args[0] as inColumns and args[1] as inOptions, and reports a null
     * return as the NO_RESULT code.
     */
    public abstract JSONArray query(final JSONArray inColumns, JSONObject inOptions) throws Exception;
    
    /**
     * ContactApi treats a null return as a failed save and any other value as the id to report
     * back.
     */
    public abstract String save(JSONObject contactJSON);
    
    public abstract boolean delete(String id);
    
    /**
     * True only when the key maps to Boolean.TRUE; a missing key or an explicit false both give
     * false, so the map never needs false entries.
     */
    protected static boolean isFectch(HashMap<String, Boolean> fectchColumns, String key) {
        boolean isFectch = false;
        Boolean obj = fectchColumns.get(key);
        if (obj != null && obj == true) isFectch = true;
        
        return isFectch;
    }
    
    protected HashMap<String,Boolean> getFetchColumns(JSONArray inColumns) {
        HashMap<String, Boolean> fectchColumns = new HashMap<String, Boolean>(16);
        
        try {
            // A null or empty list, or "*" as the first element, selects allColumns; only index 0
            // is checked, so ["*", "note"] also selects everything.
            if (inColumns == null || inColumns.length() < 1 || inColumns.getString(0).equals("*")) {
                for (int i=0; i<allColumns.length; ++i) {
                    fectchColumns.put(allColumns[i], true);
                }
            }else {
                for (int i=0; i<inColumns.length(); ++i) {
                    String key = inColumns.getString(i);
                    // Entries are trimmed so " emails " matches "emails"; duplicate names collapse
                    // into one map entry.
                    if (key != null) key = key.trim();
                    fectchColumns.put(key, true);
                }
            }
        }catch (JSONException e) {}
        
        return fectchColumns;
    }

}
