package com.dalleria.crypto;

import com.dalleria.ksw.RSKSWException;

/** certificatePolicies extension value: the OID (content octets) of its first PolicyInformation. */
public final class KSCertificatePolicies {
	public byte[] policyIdentifier;

	public KSCertificatePolicies(byte[] extnValue) throws RSKSWException {
		int idx = KSDer.dSEQUENCE(extnValue, 0).ret;
		idx += KSDer.dSEQUENCE(extnValue, idx).ret;
		policyIdentifier = KSDer.dOBJECTIDENTIFIER(extnValue, idx).dest;
	}
}
