package com.priretec.fido.uaf.protocol;

import com.google.gson.JsonSyntaxException;
import com.priretec.fido.uaf.application.GJson;
import com.priretec.fido.uaf.exception.UAFException;

/** The trusted facet list of an AppID: {"trustedFacets":[{"version":{...},"ids":[...]}]}. */
public class TrustedFacets {
	private TrustedFacet[] trustedFacets;

	static class TrustedFacet {
		Version version;
		String[] ids;
	}

	public static TrustedFacets fromJson(String json) throws UAFException {
		try {
			return GJson.gson.fromJson(json, TrustedFacets.class);
		} catch (JsonSyntaxException e) {
			throw new UAFException(-14, e.getMessage());
		}
	}

	public boolean isTrustedFacet(String facetId) {
		if (trustedFacets == null) {
			return false;
		}
		for (TrustedFacet facet : trustedFacets) {
			if (facet.ids == null) {
				continue;
			}
			for (String id : facet.ids) {
				if (id.equals(facetId)) {
					return true;
				}
			}
		}
		return false;
	}

	public static String decodeKey(String s) { return s; }
	public static String decodeString(String s) { return s; }
	public static String unscramble(String s) { return s; }
}
