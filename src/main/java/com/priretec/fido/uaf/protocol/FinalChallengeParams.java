package com.priretec.fido.uaf.protocol;

import com.priretec.fido.uaf.application.GJson;
import com.priretec.fido.uaf.exception.InvalidException;
import com.priretec.fido.uaf.util.Base64URLHelper;
import com.priretec.fido.uaf.util.ObjectCheck;

import java.nio.charset.StandardCharsets;

/** The final challenge: AppID, challenge, facet ID and channel binding; sent base64url-encoded JSON (fcParams). */
public class FinalChallengeParams {
	private String appID;
	private String challenge;
	private String facetID;
	private ChannelBinding channelBinding;

	public void setAppId(String appID) {
		this.appID = appID;
	}

	public String getAppId() {
		return appID;
	}

	public void setChallenge(String challenge) {
		this.challenge = challenge;
	}

	public String getChallenge() {
		return challenge;
	}

	public void setFacetId(String facetID) {
		this.facetID = facetID;
	}

	public String getFacetId() {
		return facetID;
	}

	public void setChannelBinding(ChannelBinding channelBinding) {
		this.channelBinding = channelBinding;
	}

	public String encode() {
		return Base64URLHelper.encodeUrlToString(GJson.gson.toJson(this).getBytes(StandardCharsets.UTF_8));
	}

	public void decode(String b64) {
		FinalChallengeParams p = GJson.gson.fromJson(new String(Base64URLHelper.decodeUrlString(b64), StandardCharsets.UTF_8),
				FinalChallengeParams.class);
		this.appID = p.appID;
		this.challenge = p.challenge;
		this.facetID = p.facetID;
		this.channelBinding = p.channelBinding;
	}

	public void validate() throws InvalidException {
		ObjectCheck check = new ObjectCheck(this.getClass().getName());
		check.setObj(appID);
		check.checkPresent();
		check.setObj(challenge);
		check.checkPresent();
		check.checkNotEmpty();
		check.setObj(facetID);
		check.checkPresent();
		check.setObj(channelBinding);
		check.checkPresent();
	}
}
