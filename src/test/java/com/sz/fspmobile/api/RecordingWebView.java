package com.sz.fspmobile.api;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Robolectric's web view, keeping every URL the app loads (a call can answer twice in a row). */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
    final List<String> loaded = new ArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url) {
        loaded.add(url);
        super.loadUrl(url);
    }
}
