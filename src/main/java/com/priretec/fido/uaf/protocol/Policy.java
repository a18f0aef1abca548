package com.priretec.fido.uaf.protocol;

import java.util.ArrayList;
import java.util.Collections;

/** A UAF policy: accepted combinations of criteria, and criteria of authenticators that must not be used. */
public class Policy {
	private MatchCriteria[][] accepted;
	private MatchCriteria[] disallowed;

	public MatchCriteria[][] getAccepted() {
		return accepted;
	}

	public boolean isAvailable() {
		return accepted != null && accepted.length > 0;
	}

	public ArrayList<MatchCriteria> getMatchCriteriaList() {
		ArrayList<MatchCriteria> list = new ArrayList<MatchCriteria>();
		if (accepted != null) {
			for (MatchCriteria[] combination : accepted) {
				Collections.addAll(list, combination);
			}
		}
		return list;
	}

	public String[] getAaids() {
		ArrayList<String> aaids = new ArrayList<String>();
		for (MatchCriteria criteria : getMatchCriteriaList()) {
			if (criteria.getAaid() != null) {
				Collections.addAll(aaids, criteria.getAaid());
			}
		}
		return aaids.toArray(new String[0]);
	}

	private boolean isDisallowed(AuthenticatorInfo info) {
		if (disallowed != null) {
			for (MatchCriteria criteria : disallowed) {
				if (criteria.matches(info)) {
					return true;
				}
			}
		}
		return false;
	}

	/** For each accepted combination that the given authenticators can fill, the authenticators that fill it. */
	public AuthenticatorInfo[][] matchAuthenticators(AuthenticatorInfo[] infos) {
		ArrayList<AuthenticatorInfo[]> result = new ArrayList<AuthenticatorInfo[]>();
		if (accepted == null || infos == null) {
			return new AuthenticatorInfo[0][];
		}
		for (MatchCriteria[] combination : accepted) {
			AuthenticatorInfo[] chosen = new AuthenticatorInfo[combination.length];
			boolean complete = true;
			for (int i = 0; i < combination.length && complete; i++) {
				for (AuthenticatorInfo info : infos) {
					if (!isDisallowed(info) && combination[i].matches(info)) {
						chosen[i] = info;
						break;
					}
				}
				complete = chosen[i] != null;
			}
			if (complete) {
				result.add(chosen);
			}
		}
		return result.toArray(new AuthenticatorInfo[0][]);
	}
}
