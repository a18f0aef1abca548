package com.dalleria.touchen.onepass.sdk.structs;

import com.priretec.fido.uaf.protocol.AuthenticatorInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 선택 화면의 버튼 하나: 같은 종류(아이콘)의 인증장치 묶음
 */
public class AuthenticatorGroup {
    public int iconResId;
    public final List<AuthenticatorInfo> authenticators = new ArrayList<>();

    public AuthenticatorGroup(int iconResId) {
        this.iconResId = iconResId;
    }

    public int getCount() {
        return authenticators.size();
    }

    public AuthenticatorInfo getAuthenticator(int index) {
        return authenticators.get(index);
    }
}
