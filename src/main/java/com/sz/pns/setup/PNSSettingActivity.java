package com.sz.pns.setup;

import com.sz.fspmobile.BaseActivity;

/**
 * PNS 설정 화면 (PNSAppConfig 의 설정 페이지)
 */
public class PNSSettingActivity extends BaseActivity {
}
