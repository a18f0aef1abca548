package com.dalleria.oms.asm.context;

import com.google.gson.JsonSyntaxException;
import com.priretec.fido.uaf.util.Base64URLHelper;
import com.dalleria.oms.asm.utility.GsonHolder;

import java.io.UnsupportedEncodingException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Holds a server challenge plus optional customData and extension, and derives a MAC over them
 * keyed by the challenge text.
 */
public class CustomChallengeContext {

	private String serverChallenge;

	private String customData;

	private String extension;	

	private String customChallengeVersion;
	
	public String getServerChallenge() {
		return serverChallenge;
	}

	public byte[] getServerChallengeBytes() {
		return Base64URLHelper.decode(serverChallenge);
	}

	public void setServerChallenge(String serverChallenge) {
		this.serverChallenge = serverChallenge;
	}

	public void setCustomData(String customData) {
		this.customData = customData;
	}

	public String getCustomData() {
		return customData;
	}
	
	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}	
	
	
	public void setCustomChallengeVersion(String version) {
		this.customChallengeVersion = version;
	}

	public String getCustomChallengeVersion() {
		return this.customChallengeVersion;
	}	
	
	/**
	 * Returns customData decoded from Base64URL as a UTF-8 string.
	 * 
	 * @return decoded message, or null if customData is empty
	 */
	public String getCustomDataMsg() {
		try {
			// Whitespace-only counts as empty here. The MAC check only tests length, so
			// whitespace-only customData is still fed to the MAC.
			if (this.customData == null || this.customData.trim().length() == 0)
				return null;

			return new String(Base64URLHelper.decode(this.customData), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Stores the message as Base64URL-encoded UTF-8 bytes in customData.
	 * 
	 * @param msg
	 *            message to store
	 */
	public void setCustomDataMsg(String msg) {
		try {

			// A null msg throws NullPointerException, which is not caught here.
			this.customData = Base64URLHelper.encode(msg.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	
	public String getExtensionMsg() {
		try {
			if (this.extension == null || this.extension.trim().length() == 0)
				return null;

			return new String(Base64URLHelper.decode(this.extension), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	public void setExtensionMsg(String msg) {
		try {

			this.extension = Base64URLHelper.encode(msg.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}	

	/**
	 * Returns the Base64URL-encoded custom challenge MAC.
	 * 
	 * @return encoded MAC, or null on failure
	 */
	public String getCustomChallenge() {
		try {

			// Any failure, including a null serverChallenge, makes this return null.
			return Base64URLHelper.encode(this.getCustomChallengeBytes());

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Computes an HMAC-SHA256 keyed with the server challenge over customData
	 * and extension, each included only when non-empty.
	 * 
	 * @return MAC bytes, or null on failure
	 */
	public byte[] getCustomChallengeBytes() {
		try {

			// The key is the UTF-8 bytes of the stored challenge string itself, not its
			// Base64URL-decoded bytes. A null serverChallenge throws here, and the method returns
			// null.
			SecretKeySpec secretKeySpec = new SecretKeySpec(serverChallenge.getBytes("UTF-8"), "HmacSHA256");
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(secretKeySpec);

			// customData goes in before extension, back to back, in their stored encoded form.
			// Swapping the order changes the MAC. An absent or empty field adds nothing, so null
			// and "" give the same MAC.
			if (this.customData != null && this.customData.length() != 0) {
				mac.update(this.customData.getBytes());
			}

			if (this.extension != null && this.extension.length() != 0) {
				mac.update(this.extension.getBytes());
			}			

			return mac.doFinal();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Compares the given value with the computed custom challenge.
	 * 
	 * @param challenge
	 *            [in] value to verify
	 * @return
	 *         <ul>
	 *         <li>match : true
	 *         <li>otherwise : false
	 *         </ul>
	 */
	public boolean verifyCustomChallenge(String challenge) {

		if (challenge == null)
			return false;

		try {
			// The comparison is on the Base64URL text, so the caller must send the same encoding.
			// When the MAC cannot be computed, the right-hand side is null and the result is
			// false.
			return challenge.equals(this.getCustomChallenge());

		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Converts this object to a JSON string.
	 * 
	 * @return JSON string
	 */
	public String toJSON() {
		// Gson works on the private fields directly, so renaming a field changes the JSON form
		// read by fromJSON.
		return GsonHolder.gson.toJson(this);
	}

	/**
	 * Parses a JSON string into a CustomChallengeContext.
	 * 
	 * @param content JSON string
	 * @return parsed CustomChallengeContext
	 * @exception JsonSyntaxException if the input is not valid JSON
	 */
	public static CustomChallengeContext fromJSON(String content) throws JsonSyntaxException {
		return GsonHolder.gson.fromJson(content, CustomChallengeContext.class);
	}
}
