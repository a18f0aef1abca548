package com.dalleria.touchen.onepass.biocertmanager.callback;

import android.os.Bundle;

/**
 * 인증서 작업(발급 등)의 결과 콜백
 */
public interface IOPResultCallback {
    void onResult(int resultCode, String resultMessage, Bundle resultData);
}
