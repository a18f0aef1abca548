package com.dalleria.oms.auth.change;

import com.dalleria.oms.auth.db.RegistrationData;

/** Checks the application of a Sign command against the authenticator's configuration. */
class RegistrationMatcher {
    /** A request can be signed when the authenticator is configured and the command names the application. */
    static boolean matches(RegistrationData registration, byte[] appData) {
        return AppIdValidator.isValid(registration, appData);
    }
}
