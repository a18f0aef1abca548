package com.dalleria.oms.auth.change;

import com.dalleria.oms.auth.db.RegistrationData;

/** Checks the application of a Register command against the authenticator's configuration. */
class AppIdValidator {
    /** An application can register when the authenticator is configured and the command names the application. */
    static boolean isValid(RegistrationData registration, byte[] appId) {
        return registration != null && appId != null && appId.length > 0;
    }
}
