/*
 * Mutable bean holding one authenticator's metadata: identifiers, display text, protection and
 * algorithm codes, and several flags. Every getter and setter copies a single field with no
 * validation, so unset strings stay null and unset numbers and flags stay 0 or false. toString
 * renders all fields except attestationTypes, between labels that alternate between this class's
 * unmask and AuthenticatorState.decode. The class also carries its own two-key unmasking helper.
 */
package com.dalleria.oms.asm.db;

import com.dalleria.oms.auth.db.AuthenticatorState;

public class AuthenticatorInfo2 {
    /**
     * Held as text here, while AuthenticatorInfoColumns.readTcDisplay returns a short, so code
     * copying from a cursor must convert between the two.
     */
    private String tcDisplay;
    /**
     * Same mismatch as tcDisplay: readAttachmentHint yields a short, but this field is a String.
     */
    private String attachmentHint;
    private String icon;
    /**
     * An int, matching AuthenticatorInfoColumns.readUserVerification, unlike the short-typed
     * protection and algorithm codes.
     */
    private int userVerification;
    private boolean userEnrolled;
    private boolean secondFactorOnly;
    private short keyProtection;
    private String title;
    private int authenticatorVersion;
    private short matcherProtection;
    private short tcDisplayStatus;
    private short authenticatorIndex;
    private boolean hasSettings;
    private boolean roaming;
    private String supportedExtensionIds;
    private String assertionScheme;
    private short authenticationAlg;
    private String description;
    private String aaid;
    private String keyId;
    private String authenticatorName;
    private String attestationTypes;

    public String getTcDisplay() {
        return tcDisplay;
    }

    public String getAttachmentHint() {
        return attachmentHint;
    }

    public String getIcon() {
        return icon;
    }

    public int getUserVerification() {
        return userVerification;
    }

    public boolean isUserEnrolled() {
        return userEnrolled;
    }

    /**
     * The three flag getters are named hasSettingsFlag, isSecondFactorOnlyFlag and
     * isRoamingAuthenticator, while their setters are setHasSettings, setSecondFactorOnly and
     * setRoaming, so search for both forms when renaming a flag.
     */
    public boolean hasSettingsFlag() {
        return hasSettings;
    }

    public boolean isSecondFactorOnlyFlag() {
        return secondFactorOnly;
    }

    public short getKeyProtection() {
        return keyProtection;
    }

    public String getTitle() {
        return title;
    }

    public int getAuthenticatorVersion() {
        return authenticatorVersion;
    }

    public short getMatcherProtection() {
        return matcherProtection;
    }

    public short getTcDisplayStatus() {
        return tcDisplayStatus;
    }

    public boolean isRoamingAuthenticator() {
        return roaming;
    }

    public String getSupportedExtensionIds() {
        return supportedExtensionIds;
    }

    public String getAssertionScheme() {
        return assertionScheme;
    }

    public short getAuthenticationAlg() {
        return authenticationAlg;
    }

    public String getDescription() {
        return description;
    }

    public String getAaid() {
        return aaid;
    }

    public short getAuthenticatorIndex() {
        return authenticatorIndex;
    }

    public String getKeyId() {
        return keyId;
    }

    public String getAuthenticatorName() {
        return authenticatorName;
    }

    public String getAttestationTypes() {
        return attestationTypes;
    }

    public void setAttestationTypes(String attestationTypes) {
        this.attestationTypes = attestationTypes;
    }

    public void setTcDisplay(String tcDisplay) {
        this.tcDisplay = tcDisplay;
    }

    public void setAttachmentHint(String attachmentHint) {
        this.attachmentHint = attachmentHint;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setUserVerification(int userVerification) {
        this.userVerification = userVerification;
    }

    public void setUserEnrolled(boolean userEnrolled) {
        this.userEnrolled = userEnrolled;
    }

    public void setAuthenticatorName(String authenticatorName) {
        this.authenticatorName = authenticatorName;
    }

    public void setSecondFactorOnly(boolean secondFactorOnly) {
        this.secondFactorOnly = secondFactorOnly;
    }

    public void setKeyProtection(short keyProtection) {
        this.keyProtection = keyProtection;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAuthenticatorVersion(int authenticatorVersion) {
        this.authenticatorVersion = authenticatorVersion;
    }

    public void setMatcherProtection(short matcherProtection) {
        this.matcherProtection = matcherProtection;
    }

    public void setTcDisplayStatus(short tcDisplayStatus) {
        this.tcDisplayStatus = tcDisplayStatus;
    }

    public void setAuthenticatorIndex(short authenticatorIndex) {
        this.authenticatorIndex = authenticatorIndex;
    }

    public void setHasSettings(boolean hasSettings) {
        this.hasSettings = hasSettings;
    }

    public void setRoaming(boolean roaming) {
        this.roaming = roaming;
    }

    public void setSupportedExtensionIds(String supportedExtensionIds) {
        this.supportedExtensionIds = supportedExtensionIds;
    }

    public void setAssertionScheme(String assertionScheme) {
        this.assertionScheme = assertionScheme;
    }

    public void setAuthenticationAlg(short authenticationAlg) {
        this.authenticationAlg = authenticationAlg;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setAaid(String aaid) {
        this.aaid = aaid;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }


    /**
     * attestationTypes is the only field left out. The other 21 follow an order unrelated to the
     * field declarations, starting with tcDisplay and ending with assertionScheme, so a new field
     * has to be added here by hand to appear.
     */
    @Override
    public String toString() {
        return unmask("") + tcDisplay + AuthenticatorState.decode("") + matcherProtection + unmask("") + attachmentHint + AuthenticatorState.decode("") + roaming + unmask("") + userEnrolled + AuthenticatorState.decode("") + icon + unmask("") + keyProtection + AuthenticatorState.decode("") + title + unmask("") + authenticatorVersion + AuthenticatorState.decode("") + tcDisplayStatus + unmask("") + authenticationAlg + AuthenticatorState.decode("") + userVerification + unmask("") + secondFactorOnly + AuthenticatorState.decode("") + hasSettings + unmask("") + description + AuthenticatorState.decode("") + authenticatorIndex + unmask("") + aaid + AuthenticatorState.decode("") + keyId + unmask("") + authenticatorName + AuthenticatorState.decode("") + supportedExtensionIds + unmask("") + assertionScheme + AuthenticatorState.decode("");
    }

    // Undoes the XOR mask, walking from the last character and alternating between two keys.
    public static String unmask(String string) {
        // Output is exactly as long as the input, and each position is rewritten with none added
        // or dropped. A null input throws NullPointerException from length().
        char[] chars = new char[string.length()];
        // Starting at the end makes each character's key depend on its distance from the last
        // index: for a 4-char input, indices 3 and 1 get the first key and indices 2 and 0 get the
        // second.
        int i = chars.length - 1;
        while (i >= 0) {
            char c = string.charAt(i);
            int next = i - 1;
            chars[i] = (char) (c ^ 0x7d);
            // True only for odd lengths, after index 0 has taken the first key; breaking here
            // stops the pair step from reading index -1. Even lengths instead leave the loop
            // through its condition once i drops to -1.
            if (next < 0) {
                break;
            }
            i = next - 1;
            chars[next] = (char) (string.charAt(next) ^ 0x4f);
        }

        // XOR with a fixed key undoes itself, so the same walk both masks and unmasks a string.
        return new String(chars);
    }

    public static String decode(String s) { return unmask(s); }
}
