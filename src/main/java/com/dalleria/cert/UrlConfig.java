package com.dalleria.cert;

/** Points ChannelKeyLoader at the demo server's SID and encryption addresses; null leaves them unset. */
final class UrlConfig {
    private UrlConfig() {
    }

    static void setBaseUrl(String sidUrl, String encUrl) {
        ChannelKeyLoader.sidUrl = sidUrl;
        ChannelKeyLoader.encUrl = encUrl;
        ChannelKeyLoader.encUrl1 = encUrl;
    }
}
