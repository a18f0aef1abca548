/*
 * Holds the descriptive fields of one authenticator and moves them to and from JSON through the
 * shared GJson.gson instance. toJSON serializes the whole object. fromJSON parses into a temporary
 * instance and copies every field onto this one, so an existing object can be reloaded in place.
 * The static unscramble routine, reached directly or through decodeString, builds a new string by
 * XOR-ing each character with one of two keys, chosen by the character's distance from the end.
 */
package com.priretec.fido.uaf.application;

import com.priretec.fido.uaf.metadata.DisplayPNGCharacteristicsDescriptor;
import com.priretec.fido.uaf.protocol.Version;
import com.google.gson.JsonSyntaxException;

public class Authenticator {
	private String title;
	private String aaid;
	private String description;
	private Version[] supportedUAFVersions;
	private String assertionScheme;
	/**
	 * Boxed numeric and boolean fields stay null when a JSON document omits them, so getters can
	 * return null and callers must not unbox them blindly.
	 */
	private Short authenticationAlgorithm;
	private Short[] attestationTypes;
	private Integer userVerification;
	private Short keyProtection;
	private Short matcherProtection;
	private Integer attachmentHint;
	private Boolean isSecondFactorOnly;
	private Short tcDisplay;
	private String tcDisplayContentType;
	private DisplayPNGCharacteristicsDescriptor[] tcDisplayPNGCharacteristics;
	private String icon;
	private String[] supportedExtensionIDs;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAaid() {
		return aaid;
	}

	public void setAaid(String aaid) {
		this.aaid = aaid;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Version[] getSupportedUAFVersions() {
		return supportedUAFVersions;
	}

	public void setSupportedUAFVersions(Version[] supportedUAFVersions) {
		this.supportedUAFVersions = supportedUAFVersions;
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

	public Boolean getIsSecondFactorOnly() {
		return isSecondFactorOnly;
	}

	public void setIsSecondFactorOnly(Boolean isSecondFactorOnly) {
		this.isSecondFactorOnly = isSecondFactorOnly;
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

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String[] getSupportedExtensionIDs() {
		return supportedExtensionIDs;
	}

	public void setSupportedExtensionIDs(String[] supportedExtensionIDs) {
		this.supportedExtensionIDs = supportedExtensionIDs;
	}

	public String toJSON() {
		// Gson includes every non-transient field, so a field added to this class appears in the
		// output with no further changes.
		return GJson.gson.toJson(this);
	}

	public void fromJSON(String json) throws JsonSyntaxException{
		// Parses into a fresh object of this object's runtime class, then copies the fields, so a
		// JsonSyntaxException is thrown before anything here changes. Arrays are taken by
		// reference from the parsed object, which is then dropped. If Gson yields null, as it does
		// for empty input, the first getter call throws NullPointerException.
		Authenticator obj = GJson.gson.fromJson(json, getClass());
		
		this.title = obj.getTitle();
		this.aaid = obj.getAaid();
		this.description = obj.getDescription();
		this.supportedUAFVersions = obj.getSupportedUAFVersions();
		this.assertionScheme = obj.getAssertionScheme();
		this.authenticationAlgorithm = obj.getAuthenticationAlgorithm();
		this.attestationTypes = obj.getAttestationTypes();
		this.userVerification = obj.getUserVerification();
		this.keyProtection = obj.getKeyProtection();
		this.matcherProtection = obj.getMatcherProtection();
		this.attachmentHint = obj.getAttachmentHint();
		this.isSecondFactorOnly = obj.getIsSecondFactorOnly();
		this.tcDisplay = obj.getTcDisplay();
		this.tcDisplayContentType = obj.getTcDisplayContentType();
		this.tcDisplayPNGCharacteristics = obj.getTcDisplayPNGCharacteristics();
		this.icon = obj.getIcon();
		this.supportedExtensionIDs = obj.getSupportedExtensionIDs();
	}
	
	/**
	 * Returns exactly what unscramble returns for the same input.
	 */
	public static String decodeString(String s) { return unscramble(s); }

	// XORs the characters from the end with two alternating keys
	public static String unscramble(String input) {
      // The output has the same length as the input, and a null input throws NullPointerException
      // here.
      char[] result = new char[input.length()];
      
      // Each pass handles two characters, because the loop's i-- and the --i inside each step down
      // by one. For a 3-character input, index 2 gets key 0xd, index 1 gets 0x60 and index 0 gets
      // 0xd again. Which key a position gets therefore depends on its distance from the end, not
      // from the start.
      for(int i = input.length() - 1; i >= 0; i--) {
    	  result[i] = (char) (input.charAt(i) ^ 0xd);
    	  
    	  // Stops once the first character has been handled, which happens here when the input
    	  // length is odd.
    	  if(--i < 0) {
    		  break;
    	  }
    	  
    	  result[i] = (char) (input.charAt(i) ^ 0x60);
      }
      
      // XOR is its own inverse, so running unscramble on its output gives back the original input.
      return new String(result);
	}
}
