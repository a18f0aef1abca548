package com.dalleria.crypto;

import com.dalleria.ksw.RSKSWException;
import com.dalleria.ksw.RSKSWUtils;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;

public final class KSX509Util extends KSX509 {
	public KSX509Util() {
	}
	public KSX509Util(byte[] pCert) throws RSKSWException {
		super(pCert);
		
		cert = new byte[pCert.length];
		System.arraycopy(pCert, 0, cert, 0, pCert.length);
	}
	/**
	 * Formats date of cert as year, month and day
	 * @param dateStr notBefore or notAfter date of cert
	 * @param delimeter - unused
	 * @return formatted date str
	 */
	public String getInnerDate(String dateStr, String delimeter)
	{	
		String year, month, day;
		
		if(dateStr.length() == 15) {
			year	=	dateStr.substring(0, 4);
			month	=	dateStr.substring(4, 6);
			day		=	dateStr.substring(6, 8);
		}
		else {
			year	=	KSPkcs1PublicKey.decodeString("")	+ dateStr.substring(0, 2);
			month	=	dateStr.substring(2, 4);
			day		=	dateStr.substring(4, 6);
		}
		return year + KSPkcs1.decodeString("")+ month + KSPkcs1PublicKey.decodeString("")+day;
	}
	/**
	 * Get SerialNumber in string type
	 * @return serial number
	 */
	public String getSerialNumberInt() {
		return new String("" + vSerialNumber);
	}	
	/**
	 * Return commonName of the given name
	 * @return CN
	 * @throws UnsupportedEncodingException
	 */
	public String getCname(KSX501Name pName) throws UnsupportedEncodingException {
		return new String(getCn(pName));
	}
	/**
	 * Get not after date of certificate
	 * 0 : RAW, 1 to 3: year, month and day, Other: empty string
	 * @return certificate After date string
	 */	
	public String getDateAfter(int flag) {
		String retStr = "";
		
		if(flag == 0)
			retStr = new String(notAfter);
		else if(flag == 1)
			retStr = getInnerDate(new String(notAfter), KSPkcs1.decodeString(""));
		else if(flag == 2)
			retStr = getInnerDate(new String(notAfter), KSPkcs1PublicKey.decodeString(""));
		else if(flag == 3)
			retStr = getInnerDate(new String(notAfter), KSPkcs1.decodeString(""));
		return retStr;
	}
	/**
	 * Get subject information of cert in OU only, without the last character
	 * @return ou - subject
	 */		
	public String getSubjectOu() {
		String returing = getOu(subject, "");
		return returing.substring(0, returing.length()-1);
	}
	/**
	 * Get SerialNumber in hex type
	 * @return serial number
	 */	
	public String getSerialNumberHex() {
		return KSHex.encodeLower(vbSerialNumber);
	}
	/**
	 * Distinguishing GPKI cert by issuer Org attribute
	 * OID=2.5.4.10, Organization Name
	 * @return true or false
	 */		
	public boolean isGPKI() {
		try {
			String sIssuerOrg = getIssuerOrg();
			if (KSPkcs1.decodeString("").equals(sIssuerOrg) || 
					"".equals(sIssuerOrg) || 
					KSPkcs1PublicKey.decodeString("").equals(sIssuerOrg) || 
					KSPkcs1.decodeString("").equals(sIssuerOrg)) {
				return true;
			} else {
				return false;
			}
		} catch (UnsupportedEncodingException e) {
			return false;
		}
	}	
	/** 
	 * notAfter 날짜를 변환하여 반환
	 */
	public String getNotAfter() {
		String sDate = getDateAfter(0);
		int iYear, iMonth, iDay, iHour, iMin, iSec;
		
		if(sDate.length() == 15) {
			iYear = Integer.parseInt(sDate.substring(0, 4));
			iMonth = Integer.parseInt(sDate.substring(4, 6));
			iDay = Integer.parseInt(sDate.substring(6, 8));
			iHour = Integer.parseInt(sDate.substring(8, 10));
			iMin = Integer.parseInt(sDate.substring(10, 12));
			iSec = Integer.parseInt(sDate.substring(12, 14));
		}
		else {
			String sFullYear = KSPkcs1PublicKey.decodeString("") + sDate.substring(0, 2);
			iYear = Integer.parseInt(sFullYear);
			iMonth = Integer.parseInt(sDate.substring(2, 4));
			iDay = Integer.parseInt(sDate.substring(4, 6));
			iHour = Integer.parseInt(sDate.substring(6, 8));
			iMin = Integer.parseInt(sDate.substring(8, 10));
			iSec = Integer.parseInt(sDate.substring(10, 12));
		}
		return RSKSWUtils.getTranslator().TranslateDate(iYear, iMonth, iDay, iHour, iMin, iSec);
	}
	/** 
	 * 남은 기간을 계산하여 반환 
	 */
	public int getRemain(String cmpDate) {
		return RSKSWUtils.diffTime(cmpDate.getBytes(), this.notAfter);
	}
	/**
	 * Get not before date of certificate
	 * 0 : RAW, 1 to 3: year, month and day, Other: empty string
	 * @return certificate Before date string
	 */
	public String getDateBefore(int flag) {
		String retStr = "";
				
		if(flag == 0)
			retStr = new String(notBefore);
		else if(flag == 1)
			retStr = getInnerDate(new String(notBefore), KSPkcs1.decodeString(""));
		else if(flag == 2)
			retStr = getInnerDate(new String(notBefore), KSPkcs1PublicKey.decodeString(""));
		else if(flag == 3)
			retStr = getInnerDate(new String(notBefore), KSPkcs1.decodeString(""));
		return retStr;
	}
	/**
	 * Get commonName of the given name
	 * @return CN
	 * @throws UnsupportedEncodingException 
	 */
	public byte[] getCn(KSX501Name pName) throws UnsupportedEncodingException {
		return pName.cn;
	}
	/**
	 * Get SerialNumber in RAW type
	 * @return serial number
	 */
	public byte[] getSerialNumberDer() {
		return m_pbSerialNumber;
	}
	/**
	 * Get Version in certificate
	 * @return Version string
	 */
	public String getVersion() {
		return new String(KSPkcs1PublicKey.decodeString("")+vVersion);
	}
	/**
	 * Get subject information of cert in CN only
	 * @return CN - subject
	 */
	public String getSubjectNameOnly()
	{
		if(subject.cn == null)
			return "";
		else
			return new String(subject.cn);
	}
	/**
	 * Get signature algorithm type of certificate
	 */
	public String getSignatureAlgorithm() {
		return m_szSignatureAlgorithm;
	}
	/**
	 * Get public key string of certificate
	 */
	public String getSubjectPublicKey() {
		return KSHex.encodeLower(vbSubjectPublicKey);
	}	
	/**
	 * Get public key of pkcs1 type of cert
	 * @throws RSKSWException
	 */
	public KSPkcs1PublicKey getPkcs1PublicKey() throws RSKSWException {
		return new KSPkcs1PublicKey(vbSubjectPublicKey);
	}
	/**
	 * Get public key value in byte array type
	 */
	public byte[] getSubjectPublicKey_ByteArray() {
		return vbSubjectPublicKey;
	}
	/**
	 * Get subjectPublicKey value in DER type
	 */
	public byte[] getSubjectPublicKeyDer() {
		return vbSubjectPublicKey;
	}
	/**
	 * Get public key value in DER type
	 */
	public byte[] getPublickeyDer() {
		return vbSubjectPublicKey;
	}
	/**
	 * Get IssuerName information of certificate, it's for only CN
	 * @return CN - IssuerName
	 */
	public String getIssuerNameOnly() {
		if(Issuer.cn == null)
			return "";
		else
			return new String(Issuer.cn);
	}
	/**
	 * Get subject information of certificate in DN string type
	 * @return DN - subject
	 */
	public String getSubjectDn() {
		return getDn(subject);
	}
	/**
	 * Get subject information of certificate in DN string type
	 * @return DN - subject, null on encoding error
	 */
	public String getSubjectDnUtf8() {
		String strSubjectDn = null;
		try {
			strSubjectDn = getDnUtf8(subject);
		} catch (UnsupportedEncodingException e) {
		}
		return strSubjectDn;
	}
	/**
	 * Get subjectName in DER type
	 * @return subject name in DER
	 */
	public byte[] getSubjectDer() {
		return m_pbSubject;
	}	
	/**
	 * Get subject information in OU string type
	 * @return subject name - OU
	 * @throws UnsupportedEncodingException 
	 */
	public String getSubjectOu(String flag, String delimeter) throws UnsupportedEncodingException {
		return getOu(subject, delimeter);
	}
	/**
	 * Get subject information in Org string type
	 * @return subject name - Org
	 * @throws UnsupportedEncodingException 
	 */
	public String getSubjectOrg() throws UnsupportedEncodingException {
		return getOrg(subject);
	}
	/**
	 * Common Function building DN string
	 * @param pName ( subject, issuerName )
	 * @return DN string
	 */
	public String getDn(KSX501Name pName) {
		StringBuffer strBuf = new StringBuffer();
		
		strBuf.append("" + new String(pName.cn) + separator);
		for(int i = pName.ouCount -1 ; i>=0; i--)
		{
			strBuf.append( "" + new String(pName.ou[i]) + separator);
		}
		strBuf.append( "" + new String(pName.o) + separator);
		strBuf.append( "" + new String(pName.c));
		
		if(pName.l != null)
			strBuf.append( separator + KSPkcs1PublicKey.decodeString("") + 
					new String(pName.l));
		if(pName.st != null)
			strBuf.append( separator + KSPkcs1.decodeString("") + new String(pName.st));
		
		return strBuf.toString();
	}
	public String getDnUtf8(KSX501Name pName) throws UnsupportedEncodingException {
		StringBuffer strBuf = new StringBuffer();
		
		strBuf.append("" + new String(pName.cn, "UTF-8") + separator);
		for(int i = pName.ouCount -1 ; i>=0; i--)
		{
			strBuf.append( "" + new String(pName.ou[i], "UTF-8") + separator);
		}
		strBuf.append( "" + new String(pName.o, "UTF-8") + separator);
		strBuf.append( "" + new String(pName.c, "UTF-8"));
		
		return strBuf.toString();
	}
	/**
	 * Get subject in byte array
	 * @return DN, null on encoding error
	 */
	public byte[] getSubjectDnByteArray() {
		byte[] retVal = null;
		try {
			retVal = getDnByteArray(subject);
		} catch (UnsupportedEncodingException e) {
		}
		return retVal;
	}
	/**
	 * Get issuer DN
	 * @return DN
	 */
	public String getIssuerDn() {
		return getDn(Issuer);
	}
	/**
	 * Get issuer DN
	 * @return DN, null on encoding error
	 */
	public String getIssuerDnUtf8() {
		String strIssuerDn = null;
		try {
			strIssuerDn = getDnUtf8(Issuer);
		} catch (UnsupportedEncodingException e) {
		}
		return strIssuerDn;
	}
	/**
	 * Get issuer in byte array
	 * @return DN, null on encoding error
	 */
	public byte[] getIssuerDnByteArray() {
		byte[] retVal = null;
		try {
			retVal = getDnByteArray(Issuer);
		} catch (UnsupportedEncodingException e) {
		}
		return retVal;
	}
	/**
	 * Get subject information in OU string type
	 * @return subject name - OU
	 * @throws UnsupportedEncodingException 
	 */
	public String getSubjectOu(String delimeter) throws UnsupportedEncodingException {
		return getOu(subject, delimeter,"");
	}
	/**
	 * Get OU of the given name, each followed by delimeter
	 * @return name - OU
	 */	
	public String getOu(KSX501Name pName, String delimeter) {
		StringBuffer strBuf = new StringBuffer();
		
		for(int i = pName.ouCount -1 ; i>=0; i--)
			strBuf.append( "" + new String(pName.ou[i]) + delimeter );

		return strBuf.toString();
		
	}
	
	/**
	 * Get issuer DN in DER
	 * @return DN
	 */
	public byte[] getIssuerDer() {
		return m_pbIssuer;
	}
	/**
	 * Get issuer Org
	 * @return issuer Org data
	 * @throws UnsupportedEncodingException
	 */
	public String getIssuerOrg() throws UnsupportedEncodingException {
		return getOrg(Issuer);
	}
	/**
	 * Get certificate policy name 
	 * @return certificate policy name
	 * @throws RSKSWException 
	 */
	public String getPolicy() throws RSKSWException 
	{
		byte[] policy = null;
		if(xExtension.certificatePolicies != null)
			policy = xExtension.certificatePolicies.policyIdentifier;
			
		return RSKSWUtils.getTranslator().TranslatePolicy(policy);
	}
	/**
	 * Get certificate policy OID
	 * @return certificate policy OID string
	 */
	public String getPolicyOID()
	{
		byte[] policy = null;
		if (xExtension.certificatePolicies == null) {
			return "";
		} else {
			policy = xExtension.certificatePolicies.policyIdentifier;
			return getOID(policy);
		}		
	}
	
	/**
	 * Get certificate policy byte array
	 * @return certificate policy byte array
	 */
	public byte[] getOIDBytes()
	{
		return xExtension.certificatePolicies.policyIdentifier;
	}
	
	/**
	 * Get certificate policy code 
	 * @return certificate policy code
	 */
	public String getPolicyCode()
	{
		if (xExtension.certificatePolicies == null) {
			return "";
		} else {
			return KSHex.encodeLower(xExtension.certificatePolicies.policyIdentifier);
		}
	}
	
	/**
	 * Get subjectAltName extension value
	 * @return subjectAltName bytes
	 */
	public byte[] getSubjectAltName() {
		return xExtension.subjectAltName;
	}
	
	/**
	 * Get trailing bytes of subjectAltName, length chosen by signature algorithm
	 * @return trailing bytes, empty array without subjectAltName
	 */
	public byte[] getVidMsg() {
		byte[] subjectAltName = getSubjectAltName();
		if (subjectAltName == null)
			return "".getBytes();
		
		int len;
		if (getSignatureAlgorithm() == "")
			len = 20;
		else if (getSignatureAlgorithm() == "")
			len = 32;
		else
			len = 0;
		
		byte[] vidMsg = new byte[len];
		System.arraycopy(subjectAltName, subjectAltName.length - len, vidMsg, 0, len);
		return vidMsg;
	}
	
	/**
	 * Get certificate Orginal byte array 
	 * @return certificate byte array
	 */
	public byte[] getCert()
	{
		return cert;
	}
	
	/**
	 * Convert encoded OID bytes to dotted OID string
	 * @return OID string
	 */
	public String getOID(byte[] oidBytes)
	{
	    StringBuffer strBuf = new StringBuffer();
        int first = 1;
        long intValue = 0;
        BigInteger bigIntValue = null;
        int firstValue;
        for (int b = 0; b != oidBytes.length; b++) 
        {
            int bignum = oidBytes[b] & 0xff;
            if (intValue < 0x0080000000000000L) {
                intValue = intValue * 0x80 + (bignum & 0x7f);
                if ((bignum & 0x80) == 0)
                {
                	if (first != 0) {
                		firstValue = (int)intValue / 40;
                		if (firstValue != 0) {
                    		if (firstValue != 1) {
                    			strBuf.append('2');
                    			intValue -= 80;
                    		} else
                    		{
                    			strBuf.append('1');
                    			intValue -= 40;
                    		}                			
                		} else
                			strBuf.append('0');
                		first = 0;
                	}
                	strBuf.append('.');
                	strBuf.append(intValue);
                	
                	intValue = 0;	
                }
            }
            else
            {
                if (bigIntValue == null){
                    bigIntValue = BigInteger.valueOf(intValue);
                }
                bigIntValue = bigIntValue.shiftLeft(7);
                bigIntValue = bigIntValue.or(BigInteger.valueOf(bignum & 0x7f));
                if ((bignum & 0x80) == 0)
                {
                	strBuf.append('.');
                	strBuf.append(bigIntValue);
                	bigIntValue = null;
                	intValue = 0;
                }
            }
        }
		return strBuf.toString();
	}
	/**
	 * Get OU of the given name, each followed by suffix
	 * @param pName ( subject, issuerName )
	 * @return name - OU
	 */
	public String getOu(KSX501Name pName, String delimeter, String suffix) throws UnsupportedEncodingException {
		StringBuffer strBuf = new StringBuffer();
		
		for(int i = pName.ouCount -1 ; i>=0; i--)
			strBuf.append( "" + new String(pName.ou[i]) + suffix);

		return strBuf.toString();
	}	
	/**
	 * Get Org of the given name
	 * @param pName ( subject, issuerName )
	 * @return name - Org
	 */
	public String getOrg(KSX501Name pName) throws UnsupportedEncodingException {
		return new String(pName.o);
	}
	/**
	 * Get Certificate as PEM format which is Base64 encoded
	 * @return Base64 string of DER
	 * @throws RSKSWException 
	 */
	public String getPEMCert() throws RSKSWException {
		return KSPem.encode("", cert);
	}
	/**
	 * Get DN of the given name in byte array
	 * @return DN
	 * @throws UnsupportedEncodingException
	 */
	public byte[] getDnByteArray(KSX501Name pName) throws UnsupportedEncodingException {
		int bufLen = cnPrefix.getBytes().length + pName.cn.length + separator.getBytes().length;
		for(int i = pName.ouCount -1 ; i>=0; i--)
			bufLen += ouPrefix.getBytes().length + pName.ou[i].length + separator.getBytes().length;
		bufLen += oPrefix.getBytes().length + pName.o.length + separator.getBytes().length;
		bufLen += cPrefix.getBytes().length + pName.c.length;
		
		byte[] strByteBuf = new byte[bufLen];
		
		int len = 0;
		System.arraycopy(cnPrefix.getBytes(), 0, strByteBuf, len, cnPrefix.getBytes().length);
		len += cnPrefix.getBytes().length;
		
		System.arraycopy(pName.cn, 0, strByteBuf, len, pName.cn.length);
		len += pName.cn.length;
		
		System.arraycopy(separator.getBytes(), 0, strByteBuf, len, separator.getBytes().length);
		len += separator.getBytes().length;
		
		for(int i = pName.ouCount -1 ; i>=0; i--) {
			System.arraycopy(ouPrefix.getBytes(), 0, strByteBuf, len, ouPrefix.getBytes().length);
			len += ouPrefix.getBytes().length;
			
			System.arraycopy(pName.ou[i], 0, strByteBuf, len, pName.ou[i].length);
			len += pName.ou[i].length;
			
			System.arraycopy(separator.getBytes(), 0, strByteBuf, len, separator.getBytes().length);
			len += separator.getBytes().length;
		}
		
		System.arraycopy(oPrefix.getBytes(), 0, strByteBuf, len, oPrefix.getBytes().length);
		len += oPrefix.getBytes().length;
		
		System.arraycopy(pName.o, 0, strByteBuf, len, pName.o.length);
		len += pName.o.length;
		
		System.arraycopy(separator.getBytes(), 0, strByteBuf, len, separator.getBytes().length);
		len += separator.getBytes().length;

		System.arraycopy(cPrefix.getBytes(), 0, strByteBuf, len, cPrefix.getBytes().length);
		len += cPrefix.length();
		
		System.arraycopy(pName.c, 0, strByteBuf, len, pName.c.length);
		len += pName.c.length;
		
		byte[] ret = new byte[len];
		System.arraycopy(strByteBuf, 0, ret, 0, len);
		
		return ret;
	}
	private String separator = "";
	private String cnPrefix = "";
	private String ouPrefix = "";
	private String oPrefix = "";
	private String cPrefix = "";
	private byte[] cert = null;
}
