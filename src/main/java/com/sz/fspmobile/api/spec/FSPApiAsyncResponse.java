package com.sz.fspmobile.api.spec;

/**
 * Receives a result later, with the api and callback id it belongs to.
 */
public interface FSPApiAsyncResponse {
    void onFinish(FSPApi spec, String callbackId, FSPResult result);
}
