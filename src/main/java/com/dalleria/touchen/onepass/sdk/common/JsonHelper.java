package com.dalleria.touchen.onepass.sdk.common;

import com.google.gson.Gson;

/**
 * SDK 전역 Gson (context 직렬화/역직렬화)
 */
public class JsonHelper {
    public static final Gson gson = new Gson();
}
