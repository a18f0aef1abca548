package com.dalleria.oms.auth.change;

import com.dalleria.oms.auth.command.UserNameKeyHandle;
import com.dalleria.oms.auth.utility.RawKeyHandle;

/** The key handles of a Sign command that belong to the requested key, with their user names. */
class KeyMatchResult {
    private RawKeyHandle[] keyHandles;
    private UserNameKeyHandle[] userNameKeyHandles;

    RawKeyHandle[] getKeyHandles() {
        return keyHandles;
    }

    void setKeyHandles(RawKeyHandle[] keyHandles) {
        this.keyHandles = keyHandles;
    }

    UserNameKeyHandle[] getUserNameKeyHandles() {
        return userNameKeyHandles;
    }

    void setUserNameKeyHandles(UserNameKeyHandle[] userNameKeyHandles) {
        this.userNameKeyHandles = userNameKeyHandles;
    }
}
