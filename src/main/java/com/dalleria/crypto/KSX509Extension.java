/*
 * Parses the DER-encoded Extensions sequence of an X.509 certificate from a byte array at a given
 * offset, and keeps the values of the extensions it recognizes. The constructor calls dExtensions.
 * That reads the outer SEQUENCE header and calls dExtension for each Extension, adding the bytes
 * each call returns to its position. Recognized extensions are found by comparing their encoded
 * OID bytes in place, and their value contents land in the fields below.
 */
package com.dalleria.crypto;

import com.dalleria.ksw.RSKSWException;

public final class KSX509Extension {
	public KSX509Extension(byte[] pData, int iOffset) throws RSKSWException {
		int iPos = 0;
		iPos += dExtensions(pData, iOffset + iPos);	// Extensions
		ret = iPos;
	}
	
	/**
	 * Decodes one Extension at iOffset and returns the bytes it consumed, its header included.
	 * After the SEQUENCE header, the bytes are matched against each known OID in turn, and only
	 * the first match is decoded.
	 */
	public int dExtension(byte[] pData, int iOffset) throws RSKSWException {
		int iPos = 0;
		KSDerType pTlv = null;
		
		pTlv = KSDer.dSEQUENCE(pData, iOffset + iPos);	// Extension
		iPos += pTlv.ret;
		
		// byteCompare returns 0 on a match over the constant's full length, so iPos lands on the
		// next element only if each KSOid constant covers the whole encoded OID element.
		if (KSDer.byteCompare(KSOid.authorityKeyIdentifier, 0, pData, iOffset + iPos, KSOid.authorityKeyIdentifier.length)  == 0) {
			iPos += KSOid.authorityKeyIdentifier.length;
			
			pTlv = KSDer.dOCTETSTRING(pData, iOffset + iPos);	// ExtnValue
			iPos += pTlv.ret;
			
			authorityKeyIdBytes = new byte[pTlv.dest.length];
			System.arraycopy(pTlv.dest, 0, authorityKeyIdBytes, 0, pTlv.dest.length);
		} else if (KSDer.byteCompare(KSOid.subjectKeyIdentifier, 0, pData, iOffset + iPos, KSOid.subjectKeyIdentifier.length)  == 0) {
			iPos += KSOid.subjectKeyIdentifier.length;
			
			pTlv = KSDer.dOCTETSTRING(pData, iOffset + iPos);	// ExtnValue
			iPos += pTlv.ret;
			subjectKeyIdBytes = new byte[pTlv.dest.length];
			System.arraycopy(pTlv.dest, 0, subjectKeyIdBytes, 0, pTlv.dest.length);
		} else if (KSDer.byteCompare(KSOid.keyUsage, 0, pData, iOffset + iPos, KSOid.keyUsage.length)  == 0) {
			iPos += KSOid.keyUsage.length;
			
			// 0x01 is the DER tag of BOOLEAN, so this detects the optional critical field; without
			// it the OCTET STRING is read directly.
			if (pData[iOffset + iPos] == 0x01) {	// critical
				pTlv = KSDer.dBOOLEAN(pData, iOffset + iPos);
				iPos += pTlv.ret;
			}
			pTlv = KSDer.dOCTETSTRING(pData, iOffset + iPos);	// ExtnValue
			iPos += pTlv.ret;
			keyUsageBytes = new byte[pTlv.dest.length];
			System.arraycopy(pTlv.dest, 0, keyUsageBytes, 0, pTlv.dest.length);
		} else if (KSDer.byteCompare(KSOid.certificatePolicies, 0, pData, iOffset + iPos, KSOid.certificatePolicies.length)  == 0) {
			iPos += KSOid.certificatePolicies.length;

			if (pData[iOffset + iPos] == 0x01) {	// critical
				pTlv = KSDer.dBOOLEAN(pData, iOffset + iPos);
				iPos += pTlv.ret;
			}
			pTlv = KSDer.dOCTETSTRING(pData, iOffset + iPos);	// ExtnValue
			iPos += pTlv.ret;
			// Policies are parsed further by KSCertificatePolicies instead of being kept as raw
			// bytes.
			certificatePolicies = new KSCertificatePolicies(pTlv.dest);
		} else if (KSDer.byteCompare(KSOid.subjectAltName, 0, pData, iOffset + iPos, KSOid.subjectAltName.length)  == 0) {
			iPos += KSOid.subjectAltName.length;
			if (pData[iOffset + iPos] == 0x01) {	// critical
				pTlv = KSDer.dBOOLEAN(pData, iOffset + iPos);
				iPos += pTlv.ret;
			}
			
			pTlv = KSDer.dOCTETSTRING(pData, iOffset + iPos);	// ExtnValue
			iPos += pTlv.ret;
			subjectAltName = new byte[pTlv.dest.length];
			System.arraycopy(pTlv.dest, 0, subjectAltName, 0, pTlv.dest.length);
		} else if (KSDer.byteCompare(KSOid.issuerAltName, 0, pData, iOffset + iPos, KSOid.issuerAltName.length)  == 0) {
			iPos += KSOid.issuerAltName.length;
			if (pData[iOffset + iPos] == 0x01) {	// critical
				pTlv = KSDer.dBOOLEAN(pData, iOffset + iPos);
				iPos += pTlv.ret;
			}
			
			pTlv = KSDer.dOCTETSTRING(pData, iOffset + iPos);	// ExtnValue
			iPos += pTlv.ret;
			issuerAltNameBytes = new byte[pTlv.dest.length];
			System.arraycopy(pTlv.dest, 0, issuerAltNameBytes, 0, pTlv.dest.length);
		} else if (KSDer.byteCompare(KSOid.crlDistributionPoint, 0, pData, iOffset + iPos, KSOid.crlDistributionPoint.length)  == 0) {
			iPos += KSOid.crlDistributionPoint.length;
			if (pData[iOffset + iPos] == 0x01) {	// critical
				pTlv = KSDer.dBOOLEAN(pData, iOffset + iPos);
				iPos += pTlv.ret;
			}
			
			pTlv = KSDer.dOCTETSTRING(pData, iOffset + iPos);	// ExtnValue
			iPos += pTlv.ret;
			crlDistributionPointBytes = new byte[pTlv.dest.length];
			System.arraycopy(pTlv.dest, 0, crlDistributionPointBytes, 0, pTlv.dest.length);
		} else if (KSDer.byteCompare(KSOid.authorityInfoAccess, 0, pData, iOffset + iPos, KSOid.authorityInfoAccess.length)  == 0) {
			iPos += KSOid.authorityInfoAccess.length;
			if (pData[iOffset + iPos] == 0x01) {	// critical
				pTlv = KSDer.dBOOLEAN(pData, iOffset + iPos);
				iPos += pTlv.ret;
			}
			
			pTlv = KSDer.dOCTETSTRING(pData, iOffset + iPos);	// ExtnValue
			iPos += pTlv.ret;
			authorityInfoAccessBytes = new byte[pTlv.dest.length];
			System.arraycopy(pTlv.dest, 0, authorityInfoAccessBytes, 0, pTlv.dest.length);
		} else {
			// For an unrecognized OID, pTlv still holds the Extension SEQUENCE, whose header
			// length was already added, so adding its body length moves iPos to the next
			// Extension.
			iPos += pTlv.len;
		}

		return iPos;
	}
	/**
	 * Loops until the position reaches header plus body length and returns that count. Example:
	 * with ret 2 and len 48, the loop ends once iPos reaches 50.
	 */
	public int dExtensions(byte[] pData, int iOffset) throws RSKSWException {
		int iPos = 0;
		KSDerType pTlv = KSDer.dSEQUENCE(pData, iOffset + iPos);	// Extensions
		int iBodyLen = pTlv.len;
		iPos += pTlv.ret;
		
		do {
			iPos += dExtension(pData, iOffset + iPos);
			// A negative sum means the int position has overflowed, so parsing stops with an
			// exception.
			if (iOffset + iPos < 0) {
				throw new RSKSWException(KSHex.decodeString(""));
			}
		} while (iPos < pTlv.ret + iBodyLen);
		return iPos;
	}

	/**
	 * Total bytes the constructor consumed from its offset, so callers can skip past the
	 * Extensions.
	 */
	public int ret;
	public byte[] subjectAltName;
	public KSCertificatePolicies certificatePolicies;
	private byte[] keyUsageBytes;
	private byte[] authorityKeyIdBytes;
	private byte[] subjectKeyIdBytes;
	private byte[] issuerAltNameBytes;
    private byte[] crlDistributionPointBytes;
	private byte[] authorityInfoAccessBytes;
}
