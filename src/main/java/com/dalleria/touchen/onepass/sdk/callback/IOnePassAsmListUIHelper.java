package com.dalleria.touchen.onepass.sdk.callback;

/**
 * 앱이 인증장치 선택 화면을 직접 구성할 때 SDK 에 넘기는 helper
 */
public interface IOnePassAsmListUIHelper {
}
