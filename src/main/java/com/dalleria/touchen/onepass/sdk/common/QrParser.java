package com.dalleria.touchen.onepass.sdk.common;

import android.content.Context;

import com.dalleria.common.error.OPException;
import com.dalleria.touchen.onepass.sdk.structs.QrRequest;

import com.google.gson.JsonSyntaxException;

/**
 * QR 코드 문자열(JSON: url, data) 해석
 */
public class QrParser {
    public static QrRequest parseQr(String qrString) throws OPException {
        QrRequest request;
        try {
            request = JsonHelper.gson.fromJson(qrString, QrRequest.class);
        } catch (JsonSyntaxException e) {
            throw new OPException(e.getMessage(), 6028);
        }
        if (request == null || request.url == null || request.data == null) {
            throw new OPException("invalid qr", 6028);
        }
        return request;
    }

    /** main job 이 QR 문자열이면 그 요청 데이터를, 아니면 그대로 돌려준다 */
    public static String parse(String mainJob, Context context) {
        try {
            return parseQr(mainJob).data;
        } catch (OPException e) {
            return mainJob;
        }
    }
}
