package com.dalleria.touchen.onepass.sdk.structs;

import com.google.gson.JsonElement;

/**
 * JSON 트리로 변환되는 struct
 */
public interface JsonObjectConvertible {
    String toJSON();

    JsonElement toJsonObject();
}
