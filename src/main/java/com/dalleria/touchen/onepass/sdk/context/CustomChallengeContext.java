/*
 * Binds business data to a relying-party server challenge. customData and extension are stored as
 * Base64URL text, and getCustomChallenge computes an HMAC-SHA256 over them keyed by the challenge
 * string, which verifyCustomChallenge recomputes and compares. The Msg methods convert between
 * plain text and the stored encoded form. toJSON and fromJSON move the whole object through the
 * shared Gson instance, and customChallengeVersion travels in the JSON but never enters the MAC.
 */
package com.dalleria.touchen.onepass.sdk.context;

import com.priretec.fido.uaf.util.Base64URLHelper;
import com.google.gson.JsonSyntaxException;
import com.dalleria.touchen.onepass.sdk.common.JsonHelper;

import java.io.UnsupportedEncodingException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CustomChallengeContext implements JsonConvertible {
    //SERVER CHALLENGE
    private String serverChallenge;                             // RP Server Challenge

    //CUSTOM DATA
    private String customData;                                  //업무 데이터
    private String extension;                                   //업무에 필요한 기타 추가 데이터
    private String customChallengeVersion;

    // region SET, GET
    public String getServerChallenge() {
        return this.serverChallenge;
    }

    public byte[] getServerChallengeBytes() {
        // Decodes the stored Base64URL challenge to raw bytes; the MAC key in
        // getCustomChallengeBytes uses the bytes of the encoded text instead.
        return Base64URLHelper.decodeUrlString(this.serverChallenge);
    }

    public void setServerChallenge(String serverChallenge) {
        this.serverChallenge = serverChallenge;
    }

    /**
     * getter for customData
     *
     * @return customData
     */
    public String getCustomData() {
        return customData;
    }

    /**
     * customData setter method
     */
    public void setCustomData(String customData) {
        this.customData = customData;
    }

    /**
     * getter for extension
     *
     * @return extension
     */
    public String getExtension() {
        return extension;
    }

    /**
     * setter for extension
     */
    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setCustomChallengeVersion(String customChallengeVersion) {
        this.customChallengeVersion = customChallengeVersion;
    }

    public String getCustomChallengeVersion() {
        return customChallengeVersion;
    }

    public String getCustomDataMsg() {
        try {
            // A null, empty or whitespace-only value returns null rather than an empty string.
            if (this.customData == null || this.customData.trim().length() == 0) {
                return null;
            }

            return new String(Base64URLHelper.decodeUrlString(this.customData), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setCustomDataMsg(String message) {
        try {
            // Stores the Base64URL form of the message's UTF-8 bytes, so it also changes the MAC
            // input. message must be non-null, because only UnsupportedEncodingException is
            // caught.
            this.customData = Base64URLHelper.encodeUrlToString(message.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public String getExtensionMsg() {
        try {
            // Same rule as getCustomDataMsg: a blank extension gives null instead of decoding.
            if(this.extension == null || this.extension.trim().length() == 0) {
                return null;
            }

            return new String(Base64URLHelper.decodeUrlString(this.extension), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setExtensionMsg(String message) {
        try {
            // Same encoding as setCustomDataMsg, applied to extension; changing it also changes
            // the MAC.
            this.extension = Base64URLHelper.encodeUrlToString(message.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public String getCustomChallenge() {
        try {
            // Any failure, including a null from getCustomChallengeBytes, makes this return null
            // instead of throwing.
            byte[] customChallengeMac = getCustomChallengeBytes();
            return Base64URLHelper.encodeUrlToString(customChallengeMac);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public byte[] getCustomChallengeBytes() {
        try {
            // The key is the UTF-8 bytes of the Base64URL challenge text itself, not its decoded
            // bytes. A null challenge, or an empty one that SecretKeySpec rejects, ends in the
            // catch and returns null.
            SecretKeySpec key = new SecretKeySpec(this.serverChallenge.getBytes("UTF-8"), "HmacSHA256");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(key);

            // Feeds customData and then extension, each as stored encoded text in the platform
            // charset. Null or empty parts are skipped, so with both empty the MAC covers an empty
            // message, and swapping the order would change the result.
            if(this.customData != null && this.customData.length() != 0)
                mac.update(this.customData.getBytes());
            if(this.extension != null && this.extension.length() != 0)
                mac.update(this.extension.getBytes());
            // HMAC-SHA256 output is always 32 bytes, whatever the input lengths.
            return mac.doFinal();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }



    public boolean verifyCustomChallenge(String customChallenge) {
        // A null input never matches, even when the local MAC computation would also fail.
        if (customChallenge == null) {
            return false;
        }

        try {
            // Recomputes from the current fields, so serverChallenge, customData and extension
            // must hold exactly the values the sender used. If the local computation fails it
            // returns null, which never equals a non-null input, so the result is false.
            String myCustomChallenge = getCustomChallenge();
            return customChallenge.equals(myCustomChallenge);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public String toJSON() {
        return JsonHelper.gson.toJson(this);
    }

    public static CustomChallengeContext fromJSON(String jsonString) throws JsonSyntaxException {
        // Malformed JSON throws JsonSyntaxException to the caller. Fields missing from the JSON
        // stay null, so a later MAC computation over them may return null.
        return JsonHelper.gson.fromJson(jsonString, CustomChallengeContext.class);
    }
}
