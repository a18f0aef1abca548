/*
 * Static helpers over app configuration: a one-shot "reload main" flag kept in UserConfig, and
 * page URLs built from server-config templates by filling placeholders with the current PNSUser's
 * values. Every URL method passes its result through ServerConfig.getUrl.
 */
package com.sz.pns.common;

import android.util.Log;

import com.sz.fspmobile.base.FSPConfig;
import com.sz.fspmobile.config.ServerConfig;
import com.sz.fspmobile.config.UserConfig;
import com.sz.fspmobile.util.AppDataUtility;

public class PNSConfigUtil {
    public static final String KEY_PNS_MAIN_URL = "url.main";

    /**
     * Only "Y" stores the flag; null or any other value removes it.
     */
    public static void setReloadMain(String flag) {
        if (flag != null && flag.equals("Y")) {
            UserConfig.getSharedInstance().setString("refreshYN", "Y");
            return;
        }
        UserConfig.getSharedInstance().remove("refreshYN");
    }

    public static boolean isReloadMain() {
        // The flag is cleared after it is read, so a second call sees it only if
        // setReloadMain("Y") was called in between.
        boolean isReload = UserConfig.getSharedInstance().getBoolean("refreshYN", "N");
        setReloadMain("N");
        return isReload;
    }

    public static boolean hasHomepage() {
        if (!AppDataUtility.isNotNull(PNSUser.getUser().getHomelinkUrl())) {
            return false;
        }
        return true;
    }

    public static String getPnsMainUrl() {
        ServerConfig serverConfig = FSPConfig.getInstance().getServerConfig();
        Log.d("getPnsMainUrl", PNSUser.getUser().getMessageGubunCd());
        String url;
        // Users with code "APP3" always get the home link. Others get the url.main template with
        // placeholders filled, so "main.do?u=${user_no}" with user "A1" becomes "main.do?u=A1". An
        // empty template falls back to the home link.
        if ("APP3".equals(PNSUser.getUser().getMessageGubunCd())) {
            url = PNSUser.getUser().getHomelinkUrl();
        } else {
            url = serverConfig.getExtraString(KEY_PNS_MAIN_URL, "");
            if (!url.equals("")) {
                url = url.replace("${user_no}", PNSUser.getUser().getUserID());
                url = url.replace("${msg_gbn_cd}", PNSUser.getUser().getMessageGubunCd());
            } else {
                url = PNSUser.getUser().getHomelinkUrl();
            }
        }
        return serverConfig.getUrl(url);
    }

    public static String getPageUrl(String key) {
        // A missing key gives "", which is still passed through the replaces and getUrl.
        String url = FSPConfig.getInstance().getServerConfig().getExtraString(key, "");
        url = url.replace("${user_no}", PNSUser.getUser().getUserID());
        url = url.replace("${user_gbn}", PNSUser.getUser().getUserGubun());
        url = url.replace("${user_grp_cd}", PNSUser.getUser().getUserGroupCd());
        url = url.replace("${app_version}", UserConfig.getSharedInstance().getCurrentAppVersion());
        url = url.replace("${new_version}", FSPConfig.getInstance().getServerConfig().getServerVersion());
        return FSPConfig.getInstance().getServerConfig().getUrl(url);
    }
}
