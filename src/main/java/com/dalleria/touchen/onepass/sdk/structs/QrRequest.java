package com.dalleria.touchen.onepass.sdk.structs;

/**
 * QR 코드에서 읽은 요청 (서버 주소, 요청 데이터)
 */
public class QrRequest {
    public String url;
    public String data;
}
