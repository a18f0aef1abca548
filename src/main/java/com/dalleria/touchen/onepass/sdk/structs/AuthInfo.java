package com.dalleria.touchen.onepass.sdk.structs;

/**
 * 선택된 인증장치 정보 (SdkConfig 가 보관한다)
 */
public class AuthInfo {
}
