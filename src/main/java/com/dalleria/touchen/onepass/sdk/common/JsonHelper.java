package com.dalleria.touchen.onepass.sdk.common;

import com.dalleria.common.util.OPGson;
import com.google.gson.Gson;

/**
 * SDK 의 Gson (context 직렬화/역직렬화): OnePass 모듈 공용 인스턴스
 */
public class JsonHelper {
    public static final Gson gson = OPGson.gson;
}
