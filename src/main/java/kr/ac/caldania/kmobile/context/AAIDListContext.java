/*
 * Pairs two AuthenticatorInfoContext arrays, accepted and registered. The setters store the given
 * arrays themselves, so later changes to those arrays show through the getters.
 */
package kr.ac.caldania.kmobile.context;

public class AAIDListContext {
    private AuthenticatorInfoContext[] accepted;
    private AuthenticatorInfoContext[] registered;

    public AuthenticatorInfoContext[] getAccepted() {
        return accepted;
    }

    public AuthenticatorInfoContext[] getRegistered() {
        return registered;
    }

    public void setAccepted(AuthenticatorInfoContext[] accepted) {
        this.accepted = accepted;
    }

    public void setRegistered(AuthenticatorInfoContext[] registered) {
        this.registered = registered;
    }
}
