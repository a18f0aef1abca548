package com.dalleria.touchen.onepass.sdk;

import android.app.Activity;
import android.os.Bundle;

import com.dalleria.touchen.onepass.sdk.state.ResponseUrlProvider;

/**
 * SDK 화면의 기반 Activity: 상태바 색, 뒤로가기 = 취소 요청
 */
public class OPBaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OnePassManager.ChangeStatusBarColor(this);
    }

    @Override
    public void onBackPressed() {
        if (ResponseUrlProvider.isBackKeyEnabled()) {
            onCancelRequested();
        }
    }

    /** 사용자가 취소를 요청함 (하위 Activity 가 결과를 돌려준다) */
    public void onCancelRequested() {
    }
}
