package com.dalleria.touchen.onepass.sdk.common;

import com.dalleria.common.util.OPRandomKeyGenerator;

/**
 * 트랜잭션/요청 id 생성
 */
public class KeyMaterialProvider extends OPRandomKeyGenerator {
    public String generateId() {
        return nextKey();
    }
}
