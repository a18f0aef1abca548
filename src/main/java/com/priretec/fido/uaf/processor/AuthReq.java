/*
 * Wraps an authentication request: parse fills it from JSON, and setAuthInfos and setTrustedFacets
 * supply the available authenticators and the facet list. selectAuthenticators then validates the
 * request, checks the caller's facet, builds and encodes the final challenge params into fcp, and
 * matches the policy. getFcp returns null until selectAuthenticators has got past its checks. The
 * other getters read through the parsed request.
 */
package com.priretec.fido.uaf.processor;

import com.priretec.fido.uaf.exception.InvalidException;
import com.priretec.fido.uaf.exception.UAFException;
import com.priretec.fido.uaf.protocol.AuthenticationRequest;
import com.priretec.fido.uaf.protocol.AuthenticatorInfo;
import com.priretec.fido.uaf.protocol.ChannelBinding;
import com.priretec.fido.uaf.protocol.FinalChallengeParams;
import com.priretec.fido.uaf.protocol.Policy;
import com.priretec.fido.uaf.protocol.TrustedFacets;

public class AuthReq {

	private AuthenticationRequest authReq = new AuthenticationRequest();
	private AuthenticatorInfo[] authInfos = null;
	private String fcp;
	private TrustedFacets trustedFacets;
	/**
	 * Set only when facet text was given but could not be parsed, so selection fails instead of
	 * quietly skipping the facet check.
	 */
	private boolean trustedFacetsUnreadable = false;
	
	public AuthenticationRequest getAuthReq() {
		return authReq;
	}

	public void setAuthInfos(AuthenticatorInfo[] authInfos) {
		this.authInfos = authInfos;
	}
	
	public void setTrustedFacets(String trustedFacets) {
		try {
			// On a parse failure this assignment is skipped, so any facet list from an earlier
			// call stays in place.
			this.trustedFacets = TrustedFacets.fromJson(trustedFacets);
			this.trustedFacetsUnreadable = false;
		} catch (UAFException e) {
			e.printStackTrace();
			// A null argument leaves the flag false, so a missing facet list means no facet check
			// rather than a failure.
			this.trustedFacetsUnreadable = trustedFacets != null;
		}
	}
	
	public String getAppId() {
		return authReq.getHeader().getAppId();
	}
	

	public String getChallenge() {
		return authReq.getChallenge();
	}

	public String getFcp() {
		return fcp;
	}
	
	public String getUsername() {
		return authReq.getHeader().getUsername();
	}
	
	public Policy getPolicy() {
		return authReq.getPolicy();
	}
	
	public boolean hasPolicy() {
		return authReq.getPolicy().isAvailable();
	}
	
	public void parse(String authReqJson) throws UAFException {
		try {
			// Fills the single request object created with this instance, and any failure becomes
			// UAFException 1400 carrying the original message.
			authReq.fromJson(authReqJson);
		} catch (Exception e) {
			throw new UAFException(1400, e.getMessage());
		}
	}

	public AuthenticatorInfo[][] selectAuthenticators(String clientAppId, String channelId) throws UAFException, InvalidException {
		// Validation runs first, so an invalid request fails with InvalidException before any
		// facet check or fcp is built.
		authReq.validate();

		// An unreadable facet list and an untrusted caller both fail with the same code, -14.
		if ( this.trustedFacetsUnreadable ) {
			throw new UAFException(-14);
		}

		if ( this.trustedFacets != null ) {
			// check if clientAppId is in 'trustedfacetlist' of MetaData.json
			if ( ! this.trustedFacets.isTrustedFacet(clientAppId)) {
				throw new UAFException(-14);
			}
		}

		// build fcp
		ChannelBinding cb = new ChannelBinding();
		// The channel binding is attached even without a channel id, just left empty.
		if ( channelId != null ) {
			cb.setChannelId(channelId);
		}
		
		FinalChallengeParams fcParams = new FinalChallengeParams();
		String appId = authReq.getHeader().getAppId();
		// The request's app id wins, and the caller's id is used only when the header has none.
		// The facet id is always the caller's.
		if (appId != null) {
			fcParams.setAppId(appId);
		}
		else {
			fcParams.setAppId(clientAppId);	
		}
		fcParams.setChallenge(authReq.getChallenge());
		fcParams.setFacetId(clientAppId);
		fcParams.setChannelBinding(cb);
		// fcp is stored before matching, so it is set even when no authenticator matches.
		fcp = fcParams.encode();
		
		AuthenticatorInfo[][] selectedAuthenticatorInfos = null;
		Policy policy = authReq.getPolicy();
		// A policy with no accepted list makes this method return null, so callers must handle
		// null as well as an empty match.
		if(policy.getAccepted() == null) {
			// the policy allows no authenticator
		}
		else {
			// find matching authenticator information
			selectedAuthenticatorInfos = policy.matchAuthenticators(authInfos);
		}
		
		return selectedAuthenticatorInfos;
	}
}
