package com.sz.pns.main;

import com.sz.fspmobile.activity.WebMainFrameActivity;

/**
 * PNS 웹 메인 화면 (PNSAppConfig 의 웹 메인 페이지)
 */
public class PNSMainActivity extends WebMainFrameActivity {
}
