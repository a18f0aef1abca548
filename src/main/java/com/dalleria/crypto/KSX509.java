/*
 * Decodes a DER X.509 certificate from a byte array into fields, walking it strictly in order. The
 * order is: outer SEQUENCE, TBSCertificate (version, serial number, signature algorithm, issuer,
 * validity, subject, subject public key info, then up to three context-tagged optional parts),
 * outer signature algorithm, and finally the signature BIT STRING. Every d* method takes the
 * buffer and a start index and returns the number of bytes it consumed. The caller adds that count
 * to its running index, so each step depends on the previous one returning an exact size. Issuer
 * and subject are parsed by KSX501Name, and both validity times are rewritten by
 * convertTimeToBytes before being stored.
 */
package com.dalleria.crypto;

import com.dalleria.ksw.RSKSWException;
import com.dalleria.ksw.RSKSWUtils;

public class KSX509 {

	/**
	 * Set only when the TBSCertificate carries a [3] element; otherwise it stays null.
	 */
	protected KSX509Extension xExtension;
	protected KSX501Name Issuer;
	protected byte[] notBefore;
	protected byte[] vbSerialNumber;
	public KSX501Name subject;
	public byte[] notAfter;

	private byte[] vbSignatureValue;
	private byte[] vbIssuerUniqueID;
	private byte[] vbSubjectUniqueID;
	protected int vSerialNumber;
	/**
	 * Human version number: the encoded INTEGER plus one, or 1 when the version element is absent.
	 */
	protected int vVersion;
	protected byte[] vbSubjectPublicKeyAlgId;
	/**
	 * The serial number element copied as it appears in the buffer, while vbSerialNumber holds the
	 * decoded bytes from dINTEGER.
	 */
	protected byte[] m_pbSerialNumber;
	protected byte[] m_pbIssuer;
	protected byte[] m_pbSubject;

	/**
	 * Set by dSignature from the TBSCertificate's algorithm; dSignatureAlgorithm does not change
	 * it.
	 */
	protected String m_szSignatureAlgorithm = "";

	public static final String SignatureAlgorithmSha256Rsa = "";
	public static final String SignatureAlgorithmMd5Rsa = "";
	public static final String SignatureAlgorithmShaRsa = "";

	public KSX509() {
	}
	
	/**
	 * Rejects input failing RSKSWUtils.isAsnPrefix with code -8041 before any decoding starts. All
	 * fields are then filled by CerificateStructure.
	 */
	public KSX509(byte[] pbCert) throws RSKSWException {
		   
		if(!RSKSWUtils.isAsnPrefix(pbCert)){
	    	throw new RSKSWException(-8041);
	    }

	   	CerificateStructure(pbCert);
	}
	
	/**
	 * The three top-level parts are read back to back. Each offset is added to nStartInx so that
	 * the next decoder starts exactly where the previous one ended.
	 */
	public void CerificateStructure(byte[] pb) throws RSKSWException
		{
		    /* Outter SEQUENCE */
		    KSDerType derTmp = KSDer.dSEQUENCE(pb, 0);
		    int nStartInx = derTmp.ret + 0;

		    /* TBSCertificate */
		    int nOffset = dTBSCertificate(pb, nStartInx);
		    nStartInx = nStartInx + nOffset;

		    nOffset = dSignatureAlgorithm(pb, nStartInx);
		    nStartInx = nStartInx + nOffset;
		    
		    dSignatureValue(pb, nStartInx);
		}

	public int dTBSCertificate(byte[] pb, int nIdx) throws RSKSWException {
	    int nStartInx = nIdx;

	    /* TBSCertificate */
	    KSDerType derTmp = KSDer.dSEQUENCE(pb, nIdx);

	    nIdx += derTmp.ret;
	    int nLen = derTmp.len;
	    /* Version */
	    if(pb[nIdx] == KSDer.DERTYPE_CONTEXTSPECIFIC) {
	      nIdx += dVersion(pb, nIdx);
	    } else {
	      // Without a leading context-specific element, version 1 is assumed and the serial number
	      // is read from this same index.
	      this.vVersion = 1;
	    }
	    
	    /* Serial Number */
	    int nOffset = dSerialNumber(pb, nIdx);
	    nIdx = nIdx + nOffset;	    

	    /* Signature Algorithm */
	    nOffset = dSignature(pb, nIdx);
	    nIdx = nIdx + nOffset;	    

	    /* Issuer */
	    nOffset = dIssuer(pb, nIdx);
	    nIdx = nIdx + nOffset;	    

	    /* Validity */
	    nOffset = dValidity(pb, nIdx);
	    nIdx = nIdx + nOffset;	    
	    
	    /* Subject Name */
	    nOffset = dSubject(pb, nIdx);
	    nIdx = nIdx + nOffset;	    

	    /* Subject Public Key Info */
	    nOffset = dSubjectPublicKeyInfo(pb, nIdx);
	    nIdx = nIdx + nOffset;	    

	    /* IssuerUniqueId */
	    /* dSubjectUniqueId */
	    /* Extension */

	    if((nIdx - nStartInx) < nLen) {
	      // Up to three optional elements are read, one per check, while the count consumed so far
	      // (measured from the TBSCertificate's own header) is below its content length nLen. Each
	      // element is dispatched by its tag number in dOptional.
	      nOffset = dOptional(pb, nIdx);
	      nIdx = nIdx + nOffset;
	    }

	    if((nIdx - nStartInx) < nLen) {
		   nOffset = dOptional(pb, nIdx);
		   nIdx = nIdx + nOffset;
	    }

	    if((nIdx - nStartInx) < nLen) {
	      nOffset = dOptional(pb, nIdx);
	  	  nIdx = nIdx + nOffset;
	    }

	    // Bytes consumed from the start of the TBSCertificate SEQUENCE, which the caller adds to
	    // reach the outer signature algorithm.
	    int nReturnLen = nIdx - nStartInx;
	    
	    return nReturnLen;
	}

	/** DER Decoding Version */
	public int dVersion(byte[] pb, int nIdx) throws RSKSWException {
	    // Reads EXPLICIT [0] around an INTEGER and returns the bytes from the [0] tag to the end
	    // of the INTEGER; any other tag number throws.
	    int nStartIdx = nIdx;

	    /* Version : EXPLICIT[0] */
	    KSDerType derTmp = KSDer.dCONTEXTSPECIFIC(pb, nIdx);

	    if(derTmp.spec != 0) {
	      throw new RSKSWException(KSPkcs1PublicKey.anyValidIdentifierName(""));
	    }

	    nIdx += derTmp.ret;

	    /* INTEGER in Version */
	    derTmp = KSDer.dINTEGER(pb, nIdx);

	    // Example: an encoded value 2 gives vVersion 3, and 0 gives 1.
	    vVersion = derTmp.num + 1;	    

	    return derTmp.ret + nIdx - nStartIdx;
	}

	/** DER Decoding SerialNumber */
	public int dSerialNumber(byte[] pb, int nIdx) throws RSKSWException {
	    // Fills the serial number fields and returns derTmp.ret, the span dINTEGER reports for the
	    // element.
	    KSDerType derTmp = KSDer.dINTEGER(pb, nIdx);
	    vbSerialNumber = derTmp.dest;
	    vSerialNumber = derTmp.num;
	    int nRet = derTmp.ret + nIdx;

	    // Copies derTmp.ret bytes starting at nIdx, the same span that is returned and skipped.
	    m_pbSerialNumber = new byte[nRet - nIdx];

	    System.arraycopy(pb, nIdx, m_pbSerialNumber, 0, m_pbSerialNumber.length);

	    return nRet - nIdx;
	}

	/** DER Decoding Signature */
	public int dSignature(byte[] pb, int nIdx) throws RSKSWException {	

	    // Compares the buffer at nIdx with each known algorithm constant. On a match it advances
	    // by that constant's length, so the constant must cover the whole AlgorithmIdentifier
	    // encoding.
	    if(KSDer.byteCompare(KSOid.SHA1WithRSAEncryption, 0, pb, nIdx, KSOid.SHA1WithRSAEncryption.length) == 0) {
	      m_szSignatureAlgorithm = SignatureAlgorithmShaRsa;
	      return KSOid.SHA1WithRSAEncryption.length;
	    } else if(KSDer.byteCompare(KSOid.SHA256WithRSAEncryption, 0, pb, nIdx, KSOid.SHA256WithRSAEncryption.length) == 0) {
	      m_szSignatureAlgorithm = SignatureAlgorithmSha256Rsa;
	      return KSOid.SHA256WithRSAEncryption.length;
	    } else if(KSDer.byteCompare(KSOid.MD5WithRSAEncryption, 0, pb, nIdx, KSOid.MD5WithRSAEncryption.length) == 0) {
	      m_szSignatureAlgorithm = SignatureAlgorithmMd5Rsa;
	      return KSOid.MD5WithRSAEncryption.length;
	    } else {
	      // For any other algorithm the name is cleared and the SEQUENCE is skipped as header plus
	      // content length.
	      m_szSignatureAlgorithm = "";

	      KSDerType derTmp = KSDer.dSEQUENCE(pb, nIdx);
	      return derTmp.ret + derTmp.len;
	    }
	}

	/* Issuer */
	public int dIssuer(byte[] pb, int nIdx) throws RSKSWException {
		
		 // KSX501Name does the parsing; its getNameLen tells how far to advance.
		 Issuer = new KSX501Name(pb, nIdx);
		 
		 int nLen = Issuer.getNameLen();
		 
		    // Keeps the issuer Name's complete encoding, header included, as the same getNameLen
		    // bytes starting at nIdx.
		    m_pbIssuer = new byte[nLen];

		    System.arraycopy(pb, nIdx, m_pbIssuer, 0, m_pbIssuer.length);

		    return Issuer.getNameLen();
	}

	/* Subject */
	public int dSubject(byte[] pb, int nIdx) throws RSKSWException {
		// Same pattern as dIssuer: parse the Name, keep its raw bytes in m_pbSubject, and return
		// its length.
		subject = new KSX501Name(pb, nIdx);
		int nLen = subject.getNameLen();
		    m_pbSubject = new byte[nLen];

		    System.arraycopy(pb, nIdx, m_pbSubject, 0, m_pbSubject.length);

		    return subject.getNameLen();
	}

	/**
	* DER Decoding SignatureAlgorithm
	* This field contains the algorithm identifier for the algorithm used by the CA to sign the certificate.
	*/
	public int dSignatureAlgorithm(byte[] pb, int nIdx) throws RSKSWException {

	    // Only the SHA1 constant is recognised here; every other algorithm, including those
	    // dSignature knows, is skipped as a SEQUENCE.
	    if(KSDer.byteCompare(KSOid.SHA1WithRSAEncryption, 0, pb, nIdx, KSOid.SHA1WithRSAEncryption.length) == 0) {
	      return KSOid.SHA1WithRSAEncryption.length;
	    } else {
	      KSDerType derTmp = KSDer.dSEQUENCE(pb, nIdx);
	      return derTmp.ret + derTmp.len;
	    }
	}

	/**
	* Signature Value
	* This field contains the digital signature on the above field,
	* encoded as a BIT STRING.
	*/
	public int dSignatureValue(byte[] pb, int nIdx) throws RSKSWException {
	    // Keeps derTmp.len bytes of the decoded BIT STRING and returns derTmp.ret. It is the last
	    // element, so the return value is not used by CerificateStructure.
	    KSDerType derTmp = KSDer.dBITSTRING(pb, nIdx);
	    vbSignatureValue = new byte[derTmp.len];
	    System.arraycopy(derTmp.dest, 0, vbSignatureValue, 0, derTmp.len);

	    return derTmp.ret + nIdx - nIdx;
	}

	/* Optionals */
	public int dOptional(byte[] pb, int nIdx) throws RSKSWException {
		 // Returns the bytes from the context-specific tag through the end of the element it
		 // wraps. It is called at most three times from dTBSCertificate.
		 int nStartIdx = nIdx;
		 // The tag number chooses the handler: 1 is issuerUniqueID, 2 is subjectUniqueID, 3 is
		 // extensions.
		 KSDerType derTmp = KSDer.dCONTEXTSPECIFIC(pb, nIdx);
		 nIdx = derTmp.ret + nIdx;
		    
	    /* issuerUniqueID */
		 if(derTmp.spec == 1) {
		      nIdx = nIdx + dIssuerUniqueID(pb, nIdx);
		    } else if(derTmp.spec == 2) {
		      nIdx = nIdx + dSubjectUniqueID(pb, nIdx);
		    } else if(derTmp.spec == 3) {
		      // KSX509Extension parses from the index after the [3] header, and its ret field is
		      // how far to advance.
		      xExtension = new KSX509Extension(pb, nIdx);

			  nIdx += xExtension.ret;
		    } else {
		      // Any other tag number stops the whole certificate parse with an exception.
		      throw new RSKSWException(KSW_EncDecCrypto.anyValidIdentifierName(""));
		    }
		    return nIdx - nStartIdx;
	}

	/**
	* issuerUniqueID
	* The subject and issuer unique identifiers are present in the certificate to handle the possibility of
	* reuse of subject and/or issuer names over time.
	*/
	public int dIssuerUniqueID(byte[] pb, int nIdx) throws RSKSWException {
	    // Decodes the BIT STRING at nIdx and stores derTmp.len bytes of its decoded content; the
	    // returned derTmp.ret is the advance.
	    KSDerType derTmp = KSDer.dBITSTRING(pb, nIdx);
	    vbIssuerUniqueID = new byte[derTmp.len];
	    System.arraycopy(derTmp.dest, 0, vbIssuerUniqueID, 0, derTmp.len);

	    return derTmp.ret + nIdx - nIdx;
	}

	/**
	* SubjectUniqueID
	* The subject and issuer unique identifiers are present in the certificate to handle the possibility of
	* reuse of subject and/or issuer names over time.
	*/
	public int dSubjectUniqueID(byte[] pb, int nIdx) throws RSKSWException {
	    // Same as dIssuerUniqueID, but fills vbSubjectUniqueID.
	    KSDerType derTmp = KSDer.dBITSTRING(pb, nIdx);
	    vbSubjectUniqueID = new byte[derTmp.len];
	    System.arraycopy(derTmp.dest, 0, vbSubjectUniqueID, 0, derTmp.len);

	    return derTmp.ret + nIdx - nIdx;
	}

	/* SubjectPublicKeyInfo */
	public int dSubjectPublicKeyInfo(byte[] pb, int nIdx) throws RSKSWException {
	 // Reads the SubjectPublicKeyInfo SEQUENCE header, then the AlgorithmIdentifier SEQUENCE, then
	 // the subject key BIT STRING.
	 int nStartIdx = nIdx;
	 KSDerType derTmp = KSDer.dSEQUENCE(pb, nIdx);
	 nIdx += derTmp.ret;	 

	    /* AlgorithmIdentier Field */
	    derTmp = KSDer.dSEQUENCE(pb, nIdx);
	    nIdx += derTmp.ret;
	    // Marks the start of the AlgorithmIdentifier contents before nIdx jumps past them to the
	    // BIT STRING. Any parameters after the OID are never decoded.
	    int nAlgIdx = nIdx;
	    nIdx += derTmp.len;	    	    

	    /** OID */
	    derTmp = KSDer.dOBJECTIDENTIFIER(pb, nAlgIdx);
	    // Keeps the algorithm OID's decoded bytes, derTmp.len of them.
	    vbSubjectPublicKeyAlgId = new byte[derTmp.len];
	    System.arraycopy(derTmp.dest, 0, vbSubjectPublicKeyAlgId, 0, derTmp.len);

	    /* subjectPublicKey asn1 data */
	    derTmp = KSDer.dBITSTRING(pb, nIdx);
	    // Keeps the key BIT STRING's decoded content, derTmp.len bytes.
	    vbSubjectPublicKey = new byte[derTmp.len];
	    System.arraycopy(derTmp.dest, 0, vbSubjectPublicKey, 0, derTmp.len);

	    // Total bytes from the SubjectPublicKeyInfo header through the end of the BIT STRING.
	    return nIdx + derTmp.ret - nStartIdx;
	}

	/**********************************************************************************************************************
	* Validity
	* The validity period of the certificate is the period of time from notBefore through notAfter, inclusive.
	**********************************************************************************************************************/
	public int dValidity(byte[] pb, int nIdx) throws RSKSWException {
		 // Each of the two times may be UTCTime or GeneralizedTime, selected by its tag byte; any
		 // other tag throws.
		 int nStartIdx = nIdx;

		 KSDerType derTmp = KSDer.dSEQUENCE(pb, nIdx);
		 byte[] tempnotBefore;
		 byte[] tempnotAfter;
		 nIdx = derTmp.ret + nIdx;

		    if(pb[nIdx] == KSDer.DERTYPE_UTCTIME) {     //UTC Time
		      tempnotBefore = dUTCTime(pb, nIdx);
		    } else if(pb[nIdx] == KSDer.DERTYPE_GENERALIZEDTIME) {  //Generalized Time
		      tempnotBefore = dGeneralizedTime(pb, nIdx);
		    } else {
		      throw new RSKSWException(KSW_EncDecCrypto.anyValidIdentifierName(""));
		    }
		    
		    // notBefore holds the rewritten text from convertTimeToBytes, not the bytes as
		    // encoded.
		    notBefore = convertTimeToBytes(tempnotBefore);
				    
		    // The index advances by the converted text's length plus two header bytes. This step
		    // therefore relies on the converted text having the same length as the encoded time,
		    // and on a one-byte length.
		    nIdx = notBefore.length + nIdx +2;
		    
		    if(pb[nIdx] == KSDer.DERTYPE_UTCTIME) {     //UTC Time
		      tempnotAfter = dUTCTime(pb, nIdx);
		    } else if(pb[nIdx] == KSDer.DERTYPE_GENERALIZEDTIME) {  //Generalized Time
		      tempnotAfter = dGeneralizedTime(pb, nIdx);
		    } else {
		      throw new RSKSWException(KSPkcs1PublicKey.anyValidIdentifierName(""));
		    }
		    notAfter = convertTimeToBytes(tempnotAfter);
		    // Same length rule as for notBefore: header plus converted value, measured from the
		    // Validity SEQUENCE start.
		    return  nIdx + notAfter.length +2 - nStartIdx;
	}
	
	   /* GeneralizedTime Format => YYYY(4)MM(2)DD(2)hh(2)mm(2)ss(2) => 14 byte */
	   /* UTCTime(YY(2), YYYY(4)) Format => YYMMDDhhmmss => 12 byte */
	   /* The time is shifted forward by 9 hours, carrying into day, month and year */

	   private byte[] convertTimeToBytes(byte[] baIn) {
	    
	    // Parses the time's digits, adds 9 to the hour and carries into day, month and year. It
	    // returns text in the input's format (four-digit or two-digit year) followed by Z.
	    // Example: 20231231150000Z becomes hour 0, day 1, month 1, year 2024.
	    String szStrTime = new String(baIn);
	    int nYear = 0;
	    int nMonth = 0;
	    int nDay = 0;
	    int nHour = 0;
	    int nMinute = 0;
	    int nSecond = 0;

	      // A length of 15 means 14 digits plus Z, read with a four-digit year. Every other length
	      // is read as the two-digit-year layout.
	      if(szStrTime.length() == 15) { // Generalized Z format
	        nYear = Integer.parseInt(szStrTime.substring(0, 4));
	        nMonth = Integer.parseInt(szStrTime.substring(4, 6));
	        nDay = Integer.parseInt(szStrTime.substring(6, 8));
	        nHour = Integer.parseInt(szStrTime.substring(8, 10));
	        nMinute = Integer.parseInt(szStrTime.substring(10, 12));
	        nSecond = Integer.parseInt(szStrTime.substring(12, 14));
	      } else {
	        // The two year digits are appended to the string returned by
	        // KSW_EncDecCrypto.anyValidIdentifierName before parsing.
	        nYear = Integer.parseInt(KSW_EncDecCrypto.anyValidIdentifierName("") + szStrTime.substring(0, 2));
	        nMonth = Integer.parseInt(szStrTime.substring(2, 4));
	        nDay = Integer.parseInt(szStrTime.substring(4, 6)); 
	        nHour = Integer.parseInt(szStrTime.substring(6, 8));
	        nMinute = Integer.parseInt(szStrTime.substring(8, 10));
	        nSecond = Integer.parseInt(szStrTime.substring(10, 12));
	      }
	      
	    nHour = nHour + 9;
	    int nDayPlus = 0;

	    // The hour is at most 23 + 9 = 32, so a single carry of one day is enough.
	    if(nHour >= 24) {
	      nHour = nHour - 24;
	      nDayPlus = 1;
	    }

	    int nEndDay = 28;

	    if((nMonth == 1) || (nMonth == 3) || (nMonth == 5) || (nMonth == 7) ||
	      (nMonth == 8) || (nMonth == 10) || (nMonth == 12)) {
	      nEndDay = 31;
	    } else if(nMonth == 2) { // February
	      // Gregorian rule: years divisible by 400 have 29 days in February, years divisible by
	      // 100 otherwise 28, other years divisible by 4 have 29, and the rest 28.
	      if(((nYear % 4) == 0) && ((nYear % 100) == 0) && ((nYear % 400) == 0)) {
	        nEndDay = 29;
	      } else if(((nYear % 4) == 0) && ((nYear % 100) == 0)) {
	        nEndDay = 28;
	      } else if((nYear % 4) == 0) {
	        nEndDay = 29;
	      } else
	        nEndDay = 28;
	    } else
	      nEndDay = 30;

	    nDay = nDay + nDayPlus;

	    // The day can exceed the month end by at most one, so subtracting once gives day 1 of the
	    // next month.
	    if((nDay - nEndDay) > 0) {
	      nDay = nDay - nEndDay;
	      nMonth = nMonth + 1;
	    }

	    int nYearPlus = 0;
	    // Month 13 can only arise from the carry above, so it resets to 1 and bumps the year.
	    if((nMonth - 12) > 0) {
	      nMonth = 1;
	      nYearPlus = 1;
	    }

	    nYear = nYear + nYearPlus;

	    String szTemp;

	    // The four-digit format writes the full year; the other format keeps only year % 100.
	    if(szStrTime.length() == 15) { // Generalized Z format
	      szTemp = Integer.toString(nYear);
	    } else {
	      szTemp = Integer.toString(nYear % 100);

	      if(szTemp.length() == 1) {
	    	 szTemp = "" + szTemp; 
	      }
	    }

	    String szStrTime2 = Integer.toString(nMonth);
	    if(szStrTime2.length() == 1) szStrTime2 = "" + szStrTime2;
	    szTemp += szStrTime2;
	    
	    szStrTime2 = Integer.toString(nDay);
	    if(szStrTime2.length() == 1) szStrTime2 = "" + szStrTime2;
	    szTemp += szStrTime2;
	    
	    szStrTime2 = Integer.toString(nHour);
	    if(szStrTime2.length() == 1) szStrTime2 = "" + szStrTime2;
	    szTemp += szStrTime2;
	    
	    szStrTime2 = Integer.toString(nMinute);
	    if(szStrTime2.length() == 1) szStrTime2 = "" + szStrTime2;
	    szTemp += szStrTime2;
	    
	    szStrTime2 = Integer.toString(nSecond);
	    if(szStrTime2.length() == 1) szStrTime2 = "" + szStrTime2;
	    szTemp += szStrTime2;
	    
	    // The suffix is always Z, whatever the input's last character.
	    szTemp += "Z";

	    return szTemp.getBytes();
	  }

	/** UTCTime */
	public  byte[] dUTCTime(byte[] pb, int nIdx) throws RSKSWException {
	    // Checks that the index and the byte after it are in range and that the tag is UTCTime,
	    // then returns a copy of the content bytes.
	    if(nIdx < 0 || nIdx + 1 >= pb.length || pb[nIdx] != KSDer.DERTYPE_UTCTIME) 
	    { 
	    	throw new RSKSWException(KSPkcs1PublicKey.anyValidIdentifierName(""));
	    }

	    nIdx++;
	    // A single signed length byte, so only lengths 0 to 127 pass the check below.
	    int nLen = pb[nIdx];
	    nIdx++; 
	    if(nLen < 0 || nLen > pb.length - nIdx) {
	    	throw new RSKSWException(KSPkcs1PublicKey.anyValidIdentifierName(""));
	    }
	    byte[] pbRet = new byte[nLen];
	    System.arraycopy(pb, nIdx, pbRet, 0, nLen);


	    return pbRet;
	}

	/** GeneralizedTime */
	public  byte[] dGeneralizedTime(byte[] pb, int nIdx) throws RSKSWException {
		
	    // Same as dUTCTime, but requires the GeneralizedTime tag.
	    if(nIdx < 0 || nIdx + 1 >= pb.length || pb[nIdx] != KSDer.DERTYPE_GENERALIZEDTIME) {
	    	throw new RSKSWException(KSPkcs1PublicKey.anyValidIdentifierName(""));
	    }

	    nIdx++;
	    int nLen = pb[nIdx];
	    nIdx++; 
	    if(nLen < 0 || nLen > pb.length - nIdx) {
	    	throw new RSKSWException(KSPkcs1PublicKey.anyValidIdentifierName(""));
	    }
	    byte[] pbRet = new byte[nLen];
	    System.arraycopy(pb, nIdx, pbRet, 0, nLen);


	    return pbRet;
	}

	/**
	 * Decoded content of the subject public key BIT STRING, filled by dSubjectPublicKeyInfo.
	 */
	protected byte[] vbSubjectPublicKey;
}
