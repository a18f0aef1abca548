/*
 * Carries one authenticator's descriptive properties as a flat bean that Gson maps field by field
 * to a single JSON object, not wrapped in an array. fromJson parses into a temporary instance and
 * copies each of the 22 fields onto this one, so the receiver keeps its identity, and toJson
 * writes the fields back out. validate performs no checks, so any combination of values is
 * accepted.
 */
package com.priretec.fido.uaf.protocol;

import com.priretec.fido.uaf.application.GJson;
import com.priretec.fido.uaf.metadata.DisplayPNGCharacteristicsDescriptor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class AuthenticatorInfo implements UAFObject {

	/**
	 * Numeric fields use wrapper types, so a value absent from the JSON stays null instead of
	 * becoming 0, and toJson then omits it because Gson skips null fields by default.
	 */
	private Short authenticatorIndex;
	private Version[] asmVersions;
	/**
	 * Primitive booleans default to false when the JSON lacks them and are always written out;
	 * Gson uses the field name, so the JSON key is "isUserEnrolled".
	 */
	private boolean isUserEnrolled;
	private boolean hasSettings;
	private String aaid;
	private String assertionScheme;
	private Short authenticationAlgorithm;
	private Short[] attestationTypes;
	private Integer userVerification;
	private Short keyProtection;
	private Short matcherProtection;
	private Integer attachmentHint;
	private boolean isSecondFactorOnly;
	private boolean isRoamingAuthenticator;
	private String[] supportedExtensionIDs;
	private Short tcDisplay;
	private String tcDisplayContentType;
	private DisplayPNGCharacteristicsDescriptor[] tcDisplayPNGCharacteristics;
	private String title;
	private String description;
	private String icon;
	private String[] keyID;

	/**
	 * Gson calls this no-argument constructor when parsing, so every field starts at its default
	 * before JSON values are applied.
	 */
	public AuthenticatorInfo() {
	}

	public String[] getKeyID() {
		return keyID;
	}

	/**
	 * Array fields are stored and returned by reference, so later edits to the caller's array show
	 * up in this object.
	 */
	public void setKeyID(String[] keyID) {
		this.keyID = keyID;
	}

	public Short getAuthenticatorIndex() {
		return authenticatorIndex;
	}

	public void setAuthenticatorIndex(Short authenticatorIndex) {
		this.authenticatorIndex = authenticatorIndex;
	}

	public Version[] getAsmVersions() {
		return asmVersions;
	}

	public void setAsmVersions(Version[] asmVersions) {
		this.asmVersions = asmVersions;
	}

	public boolean isUserEnrolled() {
		return isUserEnrolled;
	}

	public void setUserEnrolled(boolean isUserEnrolled) {
		this.isUserEnrolled = isUserEnrolled;
	}

	/**
	 * The getter's name does not follow the is/get pattern, but Gson reads the field directly, so
	 * serialization is unaffected.
	 */
	public boolean hasSettings() {
		return hasSettings;
	}

	public void setHasSettings(boolean hasSettings) {
		this.hasSettings = hasSettings;
	}

	public String getAaid() {
		return aaid;
	}

	public void setAaid(String aaid) {
		this.aaid = aaid;
	}

	public String getAssertionScheme() {
		return assertionScheme;
	}

	public void setAssertionScheme(String assertionScheme) {
		this.assertionScheme = assertionScheme;
	}

	public Short getAuthenticationAlgorithm() {
		return authenticationAlgorithm;
	}

	public void setAuthenticationAlgorithm(Short authenticationAlgorithm) {
		this.authenticationAlgorithm = authenticationAlgorithm;
	}

	public Short[] getAttestationTypes() {
		return attestationTypes;
	}

	public void setAttestationTypes(Short[] attestationTypes) {
		this.attestationTypes = attestationTypes;
	}

	public Integer getUserVerification() {
		return userVerification;
	}

	public void setUserVerification(Integer userVerification) {
		this.userVerification = userVerification;
	}

	public Short getKeyProtection() {
		return keyProtection;
	}

	public void setKeyProtection(Short keyProtection) {
		this.keyProtection = keyProtection;
	}

	public Short getMatcherProtection() {
		return matcherProtection;
	}

	public void setMatcherProtection(Short matcherProtection) {
		this.matcherProtection = matcherProtection;
	}

	public Integer getAttachmentHint() {
		return attachmentHint;
	}

	public void setAttachmentHint(Integer attachmentHint) {
		this.attachmentHint = attachmentHint;
	}

	public boolean isSecondFactorOnly() {
		return isSecondFactorOnly;
	}

	public void setSecondFactorOnly(boolean isSecondFactorOnly) {
		this.isSecondFactorOnly = isSecondFactorOnly;
	}

	public boolean isRoamingAuthenticator() {
		return isRoamingAuthenticator;
	}

	public void setRoamingAuthenticator(boolean isRoamingAuthenticator) {
		this.isRoamingAuthenticator = isRoamingAuthenticator;
	}

	public String[] getSupportedExtensionIDs() {
		return supportedExtensionIDs;
	}

	public void setSupportedExtensionIDs(String[] supportedExtensionIDs) {
		this.supportedExtensionIDs = supportedExtensionIDs;
	}

	public Short getTcDisplay() {
		return tcDisplay;
	}

	public void setTcDisplay(Short tcDisplay) {
		this.tcDisplay = tcDisplay;
	}

	public String getTcDisplayContentType() {
		return tcDisplayContentType;
	}

	public void setTcDisplayContentType(String tcDisplayContentType) {
		this.tcDisplayContentType = tcDisplayContentType;
	}

	public DisplayPNGCharacteristicsDescriptor[] getTcDisplayPNGCharacteristics() {
		return tcDisplayPNGCharacteristics;
	}

	public void setTcDisplayPNGCharacteristics(DisplayPNGCharacteristicsDescriptor[] tcDisplayPNGCharacteristics) {
		this.tcDisplayPNGCharacteristics = tcDisplayPNGCharacteristics;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	@Override
	public void fromJson(String json) {
		// Pretty printing only shapes output, so this parser accepts compact or indented JSON
		// alike; getClass() makes a subclass instance parse as its own type.
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		AuthenticatorInfo authenticatorInfo = gson.fromJson(json, getClass());
		// Every field must be copied here; a field added to the class but not to this list is
		// parsed and then dropped.
		this.authenticatorIndex = authenticatorInfo.getAuthenticatorIndex();
        this.asmVersions = authenticatorInfo.getAsmVersions();
		this.isUserEnrolled = authenticatorInfo.isUserEnrolled();
		this.hasSettings = authenticatorInfo.hasSettings();
		this.aaid = authenticatorInfo.getAaid();
		this.assertionScheme = authenticatorInfo.getAssertionScheme();
		this.authenticationAlgorithm = authenticatorInfo.getAuthenticationAlgorithm();
		this.attestationTypes = authenticatorInfo.getAttestationTypes();
		this.userVerification = authenticatorInfo.getUserVerification();
		this.keyProtection = authenticatorInfo.getKeyProtection();
		this.matcherProtection = authenticatorInfo.getMatcherProtection();
		this.attachmentHint = authenticatorInfo.getAttachmentHint();
		this.isSecondFactorOnly = authenticatorInfo.isSecondFactorOnly();
		this.isRoamingAuthenticator = authenticatorInfo.isRoamingAuthenticator();
		this.supportedExtensionIDs = authenticatorInfo.getSupportedExtensionIDs();
		this.tcDisplay = authenticatorInfo.getTcDisplay();
		this.tcDisplayContentType = authenticatorInfo.getTcDisplayContentType();
		this.tcDisplayPNGCharacteristics = authenticatorInfo.getTcDisplayPNGCharacteristics();
		this.title = authenticatorInfo.getTitle();
		this.description = authenticatorInfo.getDescription();
		this.icon = authenticatorInfo.getIcon();
		this.keyID = authenticatorInfo.getKeyID();
	}

	@Override
	public String toJson() {
		// Uses its own pretty-printing Gson rather than GJson.gson, so the output spans several
		// lines with indentation.
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		// Serializes every non-transient field of this object, including the keyID array.
		return gson.toJson(this);
	}

	@Override
	public void validate() {
		
	}

}
