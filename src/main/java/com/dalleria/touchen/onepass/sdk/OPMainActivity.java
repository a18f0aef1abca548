package com.dalleria.touchen.onepass.sdk;

/**
 * SDK 화면: 처리 중인 요청(requestKey = 요청 key)의 결과를 MainResultDialog 로 알린다
 */
public class OPMainActivity extends OPBaseActivity {
    /** 결과를 돌려받을 요청의 key (OnePassManager.ResponseToApp) */
    String requestKey;

    void releaseResources() {
        finish();
    }
}
