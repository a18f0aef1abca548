/*
 * Exposes the logged-in user's profile fields by reading string keys from the FSPUser returned by
 * FSPUser.getUser(), and keeps the most recently built PNSUser in a static slot. The JSON
 * constructors pass their input to a new FSPUser and discard the reference. Every getter goes
 * through getString, so each returns "" while FSPUser.getUser() is null.
 */
package com.sz.pns.common;

import com.sz.fspmobile.config.FSPUser;

import org.json.JSONObject;

public class PNSUser {
    /**
     * Every constructor overwrites this, so getUser returns the latest instance built, or lazily
     * creates an empty one.
     */
    private static transient PNSUser user = null;

    public PNSUser(String jsonText){
        new FSPUser(jsonText);
        user = this;
    }

    public PNSUser(JSONObject jobj){
        new FSPUser(jobj);
        user = this;
    }

    public PNSUser(){
        user = this;
    }

    public static PNSUser getUser() {
        if (user == null) {
           user = new PNSUser();
        }
        return user;
    }

    public String getString(String key){
        if(FSPUser.getUser() == null){
            return "";
        }
        return FSPUser.getUser().getString(key);
    }

    public String getUserID(){
        return getString("userId");
    }

    public String getUserName(){
        return getString("userNm");
    }

    public void setUserName(String userName){

    }

    public String getOrgID(){
        return getString("orgId");
    }

    public String getOrgName(){
        return getString("orgNm");
    }

    public String getUserGubun(){
        return getString("userGbn");
    }

    public String getUserGroupCd(){
        return getString("USER_GRP_CD");
    }

    public String getLogoImage(){
        // Concatenates two fields: path "img/" and name "a.png" give "img/a.png". With no FSPUser,
        // both parts are "" and so is the result.
        return getString("logo_img_path") + getString("logo_img_nm");
    }

    public String getPasswordChangeYn(){
        return getString("pwdChgYn");
    }

    public String getHomelinkUrl(){
        return getString("hm_lnk");
    }

    public String getMobileNo(){
        return getString("moblNo");
    }

    public void setMobileNo(String mobileNo){

    }

    public String getMessageGubunCd(){
        return getString("msg_gbn_cd");
    }

    public String getUserPassword(){
        return getString("userPwd");
    }

    public void setUserPassword(String str){
        // Writes only when an FSPUser exists; otherwise the password is dropped without notice.
        if(FSPUser.getUser() != null) {
            FSPUser.getUser().setString("userPwd", str);
        }
    }
}
