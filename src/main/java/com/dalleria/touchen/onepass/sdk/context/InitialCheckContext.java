/*
 * Builds an initial-check request by hand with org.json instead of Gson. The key names come from
 * StatusCode.decodeString and TrustedFacets.decodeKey each time toJSON runs. The device MAC is
 * read from SdkConfig at that moment too, not stored in a field.
 */
package com.dalleria.touchen.onepass.sdk.context;

import android.content.Context;

import com.priretec.fido.uaf.application.StatusCode;
import com.priretec.fido.uaf.protocol.TrustedFacets;
import com.dalleria.touchen.onepass.sdk.state.SdkConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class InitialCheckContext implements JsonConvertible {
    private String command = "";
    private String pushId;
    private String oskind;
    private Context mContext;

    private String installversion;
    private String hpNum;
    private String deviceImei;

    /**
     * The context is kept until toJSON, which needs it to look up the MAC address.
     */
    public InitialCheckContext(Context context) {
        this.mContext = context;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public void setOskind(String oskind) {
        this.oskind = oskind;
    }

    public void setInstallversion(String installversion) {
        this.installversion = installversion;
    }

    public void setHpNum(String hpNum) {
        this.hpNum = hpNum;
    }

    @Override
    public String toJSON() {
        String strJson = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put(StatusCode.decodeString(""), "");
            // If the MAC lookup returns null, JSONObject.put removes the key instead of storing a
            // null value.
            obj.put(TrustedFacets.decodeKey(""), SdkConfig.getMacAddress(mContext));

            // oskind and installversion are written only once set, so leaving either one null
            // omits its entry.
            if (this.oskind != null) {
                obj.put(StatusCode.decodeString(""), oskind);
            }

            if (this.installversion != null) {
                obj.put(TrustedFacets.decodeKey(""), installversion);
            }

            strJson = obj.toString();
        } catch (JSONException e) {
        }

        // A JSONException leaves strJson at its initial "", so callers get an empty string rather
        // than an error.
        return strJson;
    }
}
