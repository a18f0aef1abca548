package com.priretec.fido.uaf.protocol;

/** One UAF policy criterion; an authenticator matches when its AAID is listed (or no AAID is given) and its other listed properties agree. */
public class MatchCriteria {
	private String[] aaid;
	private String[] keyIDs;
	private Long userVerification;
	private Integer keyProtection;
	private short[] authenticationAlgorithms;
	private String[] assertionSchemes;

	public String[] getAaid() {
		return aaid;
	}

	public boolean matches(AuthenticatorInfo info) {
		if (aaid != null && !contains(aaid, info.getAaid())) {
			return false;
		}
		if (assertionSchemes != null && !contains(assertionSchemes, info.getAssertionScheme())) {
			return false;
		}
		if (authenticationAlgorithms != null && info.getAuthenticationAlgorithm() != null) {
			boolean found = false;
			for (short alg : authenticationAlgorithms) {
				found |= alg == info.getAuthenticationAlgorithm();
			}
			if (!found) {
				return false;
			}
		}
		if (userVerification != null && info.getUserVerification() != null
				&& (userVerification & info.getUserVerification()) == 0) {
			return false;
		}
		return keyProtection == null || info.getKeyProtection() == null || (keyProtection & info.getKeyProtection()) != 0;
	}

	private static boolean contains(String[] list, String value) {
		for (String s : list) {
			if (s.equals(value)) {
				return true;
			}
		}
		return false;
	}
}
