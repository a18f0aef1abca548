package com.dalleria.touchen.onepass.sdk.context;

import com.priretec.fido.uaf.util.Base64URLHelper;
import com.google.gson.JsonArray;
import com.dalleria.touchen.onepass.sdk.common.JsonHelper;

/**
 * Custom Cmd Context
 */
public class CustomCmdsContext implements JsonConvertible {
    private JsonArray customCmds = null;

    /**
     * 생성자
     */
    public CustomCmdsContext() {
        this.customCmds = new JsonArray();
    }

    /**
     * Set Custom Command Setting
     * @param customCmds 커스텀 명령
     */
    public void setCustomCmds(JsonArray customCmds) {
        this.customCmds = customCmds;
    }

    /**
     * Get Custom Command Setting
     * @return 커스텀 명령
     */
    public JsonArray getCustomCmds() { return this.customCmds; }

    /**
     * 커스텀 명령 추가
     * @param descript 추가할 명령 객체
     */
    public void addCommand(Object descript) {
        if(descript != null){
            this.customCmds.add(JsonHelper.gson.toJsonTree(descript));
        }
    }

    /**
     * JSON 형태 문자열로 변환
     * @return json 형태 문자열
     */
    public String toJSON() {
        return JsonHelper.gson.toJson(this);
    }

    /**
     * JSON 형태 문자열을 Base64 형태 문자열로 변환
     * @return base64 형태 문자열
     */
    public String toJSONB64() {
        return Base64URLHelper.encodeUrlToString(this.toJSON().getBytes());
    }

}
