package com.dalleria.touchen.onepass.sdk.context;

import com.dalleria.common.error.OPException;
import com.dalleria.touchen.onepass.sdk.common.JsonHelper;

/**
 * 서버로 보내는 context 의 JSON 변환
 */
public interface JsonConvertible {
    default String toJSON() throws OPException {
        return JsonHelper.gson.toJson(this);
    }

    default Object getObject() {
        return this;
    }
}
