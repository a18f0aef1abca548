/*
 * Describes one authenticator, covering its index, ASM versions, enrolment and settings flags,
 * identifiers, algorithms, protection types, transaction-confirmation display details and display
 * text, and maps it to and from JSON with Gson. Every field is a reference type, so a value never
 * set stays null and Gson leaves it out of toJson; a fresh instance serializes to an empty object.
 * The getters returning short, int or boolean unbox those fields, so they may be called only after
 * the matching setter has run or the JSON supplied the key.
 */
package com.dalleria.oms.asm.command;

import com.priretec.fido.uaf.metadata.DisplayPNGCharacteristicsDescriptor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.dalleria.oms.asm.utility.AsmStringUtil;
import com.dalleria.oms.auth.utility.crypto.MultiPrecisionModMath;

import java.util.Arrays;

@SuppressWarnings("WeakerAccess")

public class AuthenticatorInfo {

	/**
	 * Field names double as JSON keys, so renaming any field here changes the format read by parse
	 * and written by toJson.
	 */
	private Short authenticatorIndex;
	private Version[] asmVersions;
	/**
	 * Boolean flags keep the "is" prefix in their JSON keys, such as "isUserEnrolled" and
	 * "isSecondFactorOnly", even though their setters drop it.
	 */
	private Boolean isUserEnrolled;
	private Boolean hasSettings;
	private String aaid;
	/**
	 * Written only by setKeyId; with no getter here, it is read back only through JSON and is left
	 * out of toString.
	 */
	private String keyId;
	private String assertionScheme;
	private Short authenticationAlgorithm;
	private Short[] attestationTypes;
	private Integer userVerification;
	private Short keyProtection;
	private Short matcherProtection;
	private Integer attachmentHint;
	private Boolean isSecondFactorOnly;
	private Boolean isRoamingAuthenticator;
	private String[] supportedExtensionIDs;
	private Short tcDisplay;
	private String tcDisplayContentType;
	/**
	 * Parsed by Gson from an array of nested objects of the metadata descriptor type; stays null
	 * when the key is absent.
	 */
	private DisplayPNGCharacteristicsDescriptor[] tcDisplayPNGCharacteristics;
	private String title;
	private String description;
	private String icon;

	public String getAaid() {
		return aaid;
	}

	public Version[] getAsmVersions() {
		return asmVersions;
	}


	public String getAssertionScheme() {
		return assertionScheme;
	}


	/**
	 * Unboxes attachmentHint, so a missing value throws NullPointerException instead of returning
	 * 0; the same holds for every getter here that returns short, int or boolean.
	 */
	public int getAttachmentHint() {
		return attachmentHint;
	}


	/**
	 * Returns the stored array itself, so changes made by the caller alter this object.
	 */
	public Short[] getAttestationTypes() {
		return attestationTypes;
	}


	public short getAuthenticationAlgorithm() {
		return authenticationAlgorithm;
	}


	public short getAuthenticatorIndex() {
		return authenticatorIndex;
	}


	public String getDescription() {
		return description;
	}


	public String getIcon() {
		return icon;
	}


	public short getKeyProtection() {
		return keyProtection;
	}


	public short getMatcherProtection() {
		return matcherProtection;
	}


	public String[] getSupportedExtensionIDs() {
		return supportedExtensionIDs;
	}


	public short getTcDisplay() {
		return tcDisplay;
	}


	public String getTcDisplayContentType() {
		return tcDisplayContentType;
	}


	public DisplayPNGCharacteristicsDescriptor[] getTcDisplayPNGCharacteristics() {
		return tcDisplayPNGCharacteristics;
	}


	public String getTitle() {
		return title;
	}


	public int getUserVerification() {
		return userVerification;
	}

	public boolean isHasSettings() {
		return hasSettings;
	}


	public boolean isRoamingAuthenticator() {
		return isRoamingAuthenticator;
	}


	public boolean isSecondFactorOnly() {
		return isSecondFactorOnly;
	}


	public boolean isUserEnrolled() {
		return isUserEnrolled;
	}


	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}

	public void setAaid(String aaid) {
		this.aaid = aaid;
	}


	public void setAsmVersions(Version[] asmVersions) {
		this.asmVersions = asmVersions;
	}


	public void setAssertionScheme(String assertionScheme) {
		this.assertionScheme = assertionScheme;
	}


	/**
	 * The int is autoboxed into the Integer field, so once any setter has run, the matching getter
	 * can no longer hit a null.
	 */
	public void setAttachmentHint(int attachmentHint) {
		this.attachmentHint = attachmentHint;
	}


	public void setAttestationTypes(Short[] attestationTypes) {
		this.attestationTypes = attestationTypes;
	}


	public void setAuthenticationAlgorithm(short authenticationAlgorithm) {
		this.authenticationAlgorithm = authenticationAlgorithm;
	}


	public void setAuthenticatorIndex(short index) {
		this.authenticatorIndex = index;
	}


	public void setDescription(String description) {
		this.description = description;
	}


	public void setHasSettings(boolean hasSettings) {
		this.hasSettings = hasSettings;
	}


	public void setIcon(String icon) {
		this.icon = icon;
	}


	public void setKeyProtection(short keyProtection) {
		this.keyProtection = keyProtection;
	}


	public void setMatcherProtection(short matcherProtection) {
		this.matcherProtection = matcherProtection;
	}


	public void setRoamingAuthenticator(boolean isRoamingAuthenticator) {
		this.isRoamingAuthenticator = isRoamingAuthenticator;
	}


	public void setSecondFactorOnly(boolean isSecondFactorOnly) {
		this.isSecondFactorOnly = isSecondFactorOnly;
	}


	public void setSupportedExtensionIDs(String[] supportedExtensionIDs) {
		this.supportedExtensionIDs = supportedExtensionIDs;
	}


	public void setTcDisplay(short tcDisplay) {
		this.tcDisplay = tcDisplay;
	}


	public void setTcDisplayContentType(String tcDisplayContentType) {
		this.tcDisplayContentType = tcDisplayContentType;
	}


	public void setTcDisplayPNGCharacteristics(DisplayPNGCharacteristicsDescriptor[] tcDisplayPNGCharacteristics) {
		this.tcDisplayPNGCharacteristics = tcDisplayPNGCharacteristics;
	}


	public void setTitle(String title) {
		this.title = title;
	}


	public void setUserEnrolled(boolean isUserEnrolled) {
		this.isUserEnrolled = isUserEnrolled;
	}


	public void setUserVerification(int userVerification) {
		this.userVerification = userVerification;
	}


	/**
	 * Keys absent from the JSON leave their fields null, Gson ignores unknown keys, and a null or
	 * empty input returns null.
	 */
	public static AuthenticatorInfo parse(String json) throws Exception {

		Gson gson = new GsonBuilder().create();

		AuthenticatorInfo authenticatorInfo = null;

		try {
			authenticatorInfo = gson.fromJson(json, AuthenticatorInfo.class);
		} catch (JsonSyntaxException e) {
			throw new Exception(AsmStringUtil.unscrambleString(""));
		}

		return authenticatorInfo;
	}


	/**
	 * Null fields are omitted and the rest are written under their field names, keyId included.
	 */
	public String toJson() {
		Gson gson = new GsonBuilder().create();

		return gson.toJson(this);
	}


	public String toPrettyJson() {
		Gson gson = new GsonBuilder().setPrettyPrinting().create();

		return gson.toJson(this);
	}

	@Override
	public String toString() {
		// Alternates separators from two helpers between the values; arrays go through
		// Arrays.toString, unset fields print as "null", and keyId is not included.
		return AsmStringUtil.unscrambleString("")
				+ authenticatorIndex
				+ MultiPrecisionModMath.unscrambleString("")
				+ Arrays.toString(asmVersions)
				+ AsmStringUtil.unscrambleString("")
				+ isUserEnrolled
				+ MultiPrecisionModMath.unscrambleString("")
				+ hasSettings
				+ AsmStringUtil.unscrambleString("")
				+ aaid
				+ MultiPrecisionModMath.unscrambleString("")
				+ assertionScheme
				+ AsmStringUtil.unscrambleString("")
				+ authenticationAlgorithm
				+ MultiPrecisionModMath.unscrambleString("")
				+ Arrays.toString(attestationTypes)
				+ AsmStringUtil.unscrambleString("")
				+ userVerification
				+ MultiPrecisionModMath.unscrambleString("")
				+ keyProtection
				+ AsmStringUtil.unscrambleString("")
				+ matcherProtection
				+ MultiPrecisionModMath.unscrambleString("")
				+ attachmentHint
				+ AsmStringUtil.unscrambleString("")
				+ isSecondFactorOnly
				+ MultiPrecisionModMath.unscrambleString("")
				+ isRoamingAuthenticator
				+ AsmStringUtil.unscrambleString("")
				+ Arrays.toString(supportedExtensionIDs)
				+ MultiPrecisionModMath.unscrambleString("")
				+ tcDisplay
				+ AsmStringUtil.unscrambleString("")
				+ tcDisplayContentType
				+ MultiPrecisionModMath.unscrambleString("")
				+ Arrays.toString(tcDisplayPNGCharacteristics)
				+ AsmStringUtil.unscrambleString("")
				+ title
				+ MultiPrecisionModMath.unscrambleString("")
				+ description
				+ AsmStringUtil.unscrambleString("")
				+ icon
				+ MultiPrecisionModMath.unscrambleString("");
	}

}
