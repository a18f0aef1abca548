package com.dalleria.touchen.onepass.sdk.structs;

import com.priretec.fido.uaf.protocol.AuthenticatorInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 인증장치 선택 화면의 버튼 목록: 이름(title)이 같은 인증장치는 한 버튼으로 묶는다
 */
public class AuthenticatorButtons {
    private final Map<String, AuthenticatorGroup> groups = new LinkedHashMap<>();
    private List<AuthenticatorGroup> ordered = new ArrayList<>();
    private int position = 0;

    public void clear() {
        groups.clear();
        ordered.clear();
        position = 0;
    }

    public void add(AuthenticatorInfo info) {
        if (info == null) {
            return;
        }
        String key = info.getTitle();
        AuthenticatorGroup group = groups.get(key);
        if (group == null) {
            group = new AuthenticatorGroup(android.R.drawable.ic_secure);
            groups.put(key, group);
            ordered.add(group);
        }
        group.authenticators.add(info);
    }

    public int size() {
        return ordered.size();
    }

    public void resetPosition() {
        position = 0;
    }

    public AuthenticatorGroup next() {
        return position < ordered.size() ? ordered.get(position++) : null;
    }
}
