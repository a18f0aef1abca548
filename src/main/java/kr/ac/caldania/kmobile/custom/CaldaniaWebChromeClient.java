package kr.ac.caldania.kmobile.custom;

import android.app.Activity;

import com.sz.fspmobile.api.base.ApiManager;
import com.sz.fspmobile.api.base.FSPWebChromeClient;

/**
 * 앱 웹뷰의 크롬 클라이언트
 */
public class CaldaniaWebChromeClient extends FSPWebChromeClient {

    public CaldaniaWebChromeClient(ApiManager apis, Activity ctx) {
        super(apis, ctx);
    }
}
