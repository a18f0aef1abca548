/*
 * Wraps a registration request. parse fills it from JSON, and setAuthInfos and setTrustedFacets
 * supply the available authenticators and the facet list. selectAuthenticators then validates,
 * matches the policy, checks the caller's facet and encodes the final challenge params into fcp.
 * Unlike the authentication wrapper, matching here runs before the facet checks and does not test
 * for a missing accepted list first. unscramble is a static XOR decoder.
 */
package com.priretec.fido.uaf.processor;

import com.priretec.fido.uaf.exception.InvalidException;
import com.priretec.fido.uaf.exception.UAFException;
import com.priretec.fido.uaf.protocol.AuthenticatorInfo;
import com.priretec.fido.uaf.protocol.ChannelBinding;
import com.priretec.fido.uaf.protocol.FinalChallengeParams;
import com.priretec.fido.uaf.protocol.Policy;
import com.priretec.fido.uaf.protocol.RegistrationRequest;
import com.priretec.fido.uaf.protocol.TrustedFacets;

public class RegReq {

	private RegistrationRequest regReq = new RegistrationRequest();
	private AuthenticatorInfo[] authInfos;
	private String fcp;
	private TrustedFacets trustedFacets;
	private boolean trustedFacetsUnreadable = false;

	public void parse(String regReqJson) throws UAFException {
		try {
			regReq.fromJson(regReqJson);
		} catch (Exception e) {
			throw new UAFException(1400, e.getMessage());
		}
	}
	
	public void setAuthInfos(AuthenticatorInfo[] authInfos) {
		this.authInfos = new AuthenticatorInfo[authInfos.length];
		// The caller's array itself is stored, so later changes to it are seen by
		// selectAuthenticators.
		this.authInfos = authInfos;
	}
	
	public void setTrustedFacets(String trustedFacets) {
		try {
			// On a parse failure this assignment is skipped and any earlier facet list stays. A
			// null argument leaves the unreadable flag false, so no facet check is made.
			this.trustedFacets = TrustedFacets.fromJson(trustedFacets);
			this.trustedFacetsUnreadable = false;
		} catch (UAFException e) {
			e.printStackTrace();
			this.trustedFacetsUnreadable = trustedFacets != null;
		}
	}
	
	public String getAppId() {
		return regReq.getHeader().getAppId();
	}

	public String getUsername() {
		return regReq.getHeader().getUsername();
	}	

	public String getChallenge() {
		return regReq.getChallenge();
	}
	

	public Policy getPolicy() {
		return regReq.getPolicy();
	}
	

	public RegistrationRequest getRegistrationRequest() {
		return regReq;
	}
	

	public String getFcp() {
		return fcp;
	}
	

	public AuthenticatorInfo[][] selectAuthenticators(String clientAppId, String channelId) throws UAFException, InvalidException {
		AuthenticatorInfo[][] selectedAuthenticatorInfos = null;
		// Validation comes first, so an invalid request throws InvalidException before matching or
		// any fcp is built.
		regReq.validate();
		
		Policy policy = regReq.getPolicy();
		// find matching authenticator information
		selectedAuthenticatorInfos = policy.matchAuthenticators(authInfos);
		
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
		if ( channelId != null ) {
			cb.setChannelId(channelId);
		}
		
		FinalChallengeParams fcParams = new FinalChallengeParams();
		String appId = regReq.getHeader().getAppId();
		// The header app id is preferred and the caller's id is the fallback, while the facet id
		// is always the caller's.
		if (appId != null) {
			fcParams.setAppId(appId);
		}
		else {
			fcParams.setAppId(clientAppId);	
		}
		fcParams.setChallenge(regReq.getChallenge());
		fcParams.setFacetId(clientAppId);
		fcParams.setChannelBinding(cb);
		// fcp is set only after validation and both facet checks have passed.
		fcp = fcParams.encode();
		
		return selectedAuthenticatorInfos;
	}
	

	public static String unscramble (String s) {
		// Working back from the last character, characters are XORed with 0x38 and 0x3e in turn,
		// so the last character always gets 0x38, and the output keeps the input's length.
		char[] inFunc = new char[s.length()];
		for (int i = s.length()-1 ; i >= 0 ; i--) {
			inFunc[i] = (char) (s.charAt(i) ^ 0x38);
			if(i-1 < 0) break;
			inFunc[i-1]=(char) (s.charAt(i-1) ^ 0x3e);
			i--;
		}
		return new String(inFunc);
	}
}
