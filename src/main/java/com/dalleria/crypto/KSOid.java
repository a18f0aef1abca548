package com.dalleria.crypto;

/**
 * DER object identifiers the certificate parsers compare against.
 * Attribute and extension types: the whole OID (tag, length, content), as read at the start of an AttributeTypeAndValue or Extension.
 * Signature algorithms: the whole AlgorithmIdentifier SEQUENCE { OID, NULL }.
 * Public-key algorithm and certificate policies: the OID content only, as KSX509 and KSCertificatePolicies keep them.
 */
public final class KSOid {
	/** 2.5.4.6 */
	public static final byte[] country = { (byte) 0x06, (byte) 0x03, (byte) 0x55, (byte) 0x04, (byte) 0x06 };
	/** 2.5.4.10 */
	public static final byte[] organizationName = { (byte) 0x06, (byte) 0x03, (byte) 0x55, (byte) 0x04, (byte) 0x0A };
	/** 2.5.4.11 */
	public static final byte[] organizationalUnit = { (byte) 0x06, (byte) 0x03, (byte) 0x55, (byte) 0x04, (byte) 0x0B };
	/** 2.5.4.3 */
	public static final byte[] commonName = { (byte) 0x06, (byte) 0x03, (byte) 0x55, (byte) 0x04, (byte) 0x03 };
	/** 2.5.4.5 */
	public static final byte[] serialNumber = { (byte) 0x06, (byte) 0x03, (byte) 0x55, (byte) 0x04, (byte) 0x05 };
	/** 2.5.4.7 */
	public static final byte[] localityName = { (byte) 0x06, (byte) 0x03, (byte) 0x55, (byte) 0x04, (byte) 0x07 };
	/** 2.5.4.8 */
	public static final byte[] stateOrProvinceName = { (byte) 0x06, (byte) 0x03, (byte) 0x55, (byte) 0x04, (byte) 0x08 };
	/** 2.5.4.9 */
	public static final byte[] streetAddress = { (byte) 0x06, (byte) 0x03, (byte) 0x55, (byte) 0x04, (byte) 0x09 };
	/** 2.5.4.46 */
	public static final byte[] dnQualifier = { (byte) 0x06, (byte) 0x03, (byte) 0x55, (byte) 0x04, (byte) 0x2E };
	/** 0.9.2342.19200300.100.1.25 */
	public static final byte[] domainComponent = { (byte) 0x06, (byte) 0x0A, (byte) 0x09, (byte) 0x92, (byte) 0x26, (byte) 0x89, (byte) 0x93, (byte) 0xF2, (byte) 0x2C, (byte) 0x64, (byte) 0x01, (byte) 0x19 };
	/** 1.2.840.113549.1.9.1 */
	public static final byte[] emailAddress = { (byte) 0x06, (byte) 0x09, (byte) 0x2A, (byte) 0x86, (byte) 0x48, (byte) 0x86, (byte) 0xF7, (byte) 0x0D, (byte) 0x01, (byte) 0x09, (byte) 0x01 };
	/** 2.5.29.35 */
	public static final byte[] authorityKeyIdentifier = { (byte) 0x06, (byte) 0x03, (byte) 0x55, (byte) 0x1D, (byte) 0x23 };
	/** 2.5.29.14 */
	public static final byte[] subjectKeyIdentifier = { (byte) 0x06, (byte) 0x03, (byte) 0x55, (byte) 0x1D, (byte) 0x0E };
	/** 2.5.29.15 */
	public static final byte[] keyUsage = { (byte) 0x06, (byte) 0x03, (byte) 0x55, (byte) 0x1D, (byte) 0x0F };
	/** 2.5.29.32 */
	public static final byte[] certificatePolicies = { (byte) 0x06, (byte) 0x03, (byte) 0x55, (byte) 0x1D, (byte) 0x20 };
	/** 2.5.29.17 */
	public static final byte[] subjectAltName = { (byte) 0x06, (byte) 0x03, (byte) 0x55, (byte) 0x1D, (byte) 0x11 };
	/** 2.5.29.18 */
	public static final byte[] issuerAltName = { (byte) 0x06, (byte) 0x03, (byte) 0x55, (byte) 0x1D, (byte) 0x12 };
	/** 2.5.29.31 */
	public static final byte[] crlDistributionPoint = { (byte) 0x06, (byte) 0x03, (byte) 0x55, (byte) 0x1D, (byte) 0x1F };
	/** 1.3.6.1.5.5.7.1.1 */
	public static final byte[] authorityInfoAccess = { (byte) 0x06, (byte) 0x08, (byte) 0x2B, (byte) 0x06, (byte) 0x01, (byte) 0x05, (byte) 0x05, (byte) 0x07, (byte) 0x01, (byte) 0x01 };
	/** 1.2.840.113549.1.1.5 */
	public static final byte[] SHA1WithRSAEncryption = { (byte) 0x30, (byte) 0x0D, (byte) 0x06, (byte) 0x09, (byte) 0x2A, (byte) 0x86, (byte) 0x48, (byte) 0x86, (byte) 0xF7, (byte) 0x0D, (byte) 0x01, (byte) 0x01, (byte) 0x05, (byte) 0x05, (byte) 0x00 };
	/** 1.2.840.113549.1.1.11 */
	public static final byte[] SHA256WithRSAEncryption = { (byte) 0x30, (byte) 0x0D, (byte) 0x06, (byte) 0x09, (byte) 0x2A, (byte) 0x86, (byte) 0x48, (byte) 0x86, (byte) 0xF7, (byte) 0x0D, (byte) 0x01, (byte) 0x01, (byte) 0x0B, (byte) 0x05, (byte) 0x00 };
	/** 1.2.840.113549.1.1.4 */
	public static final byte[] MD5WithRSAEncryption = { (byte) 0x30, (byte) 0x0D, (byte) 0x06, (byte) 0x09, (byte) 0x2A, (byte) 0x86, (byte) 0x48, (byte) 0x86, (byte) 0xF7, (byte) 0x0D, (byte) 0x01, (byte) 0x01, (byte) 0x04, (byte) 0x05, (byte) 0x00 };
	/** 1.2.410.200004.1.1 */
	public static final byte[] publickeyIDKCDSA = { (byte) 0x2A, (byte) 0x83, (byte) 0x1A, (byte) 0x8C, (byte) 0x9A, (byte) 0x44, (byte) 0x01, (byte) 0x01 };
	public static final byte[] PolicyYessignPersonal = { (byte) 0x2A, (byte) 0x83, (byte) 0x1A, (byte) 0x8C, (byte) 0x9A, (byte) 0x45, (byte) 0x01, (byte) 0x01, (byte) 0x01 }; // 1.2.410.200005.1.1.1
	public static final byte[] PolicyYessignBankBiz = { (byte) 0x2A, (byte) 0x83, (byte) 0x1A, (byte) 0x8C, (byte) 0x9A, (byte) 0x45, (byte) 0x01, (byte) 0x01, (byte) 0x02 }; // 1.2.410.200005.1.1.2
	public static final byte[] PolicyYessignBankInsur = { (byte) 0x2A, (byte) 0x83, (byte) 0x1A, (byte) 0x8C, (byte) 0x9A, (byte) 0x45, (byte) 0x01, (byte) 0x01, (byte) 0x04 }; // 1.2.410.200005.1.1.4
	public static final byte[] PolicyYessignLimitedUsage = { (byte) 0x2A, (byte) 0x83, (byte) 0x1A, (byte) 0x8C, (byte) 0x9A, (byte) 0x45, (byte) 0x01, (byte) 0x01, (byte) 0x06, (byte) 0x01 }; // 1.2.410.200005.1.1.6.1
	public static final byte[] PolicyYessignCreditCard = { (byte) 0x2A, (byte) 0x83, (byte) 0x1A, (byte) 0x8C, (byte) 0x9A, (byte) 0x45, (byte) 0x01, (byte) 0x01, (byte) 0x06, (byte) 0x02 }; // 1.2.410.200005.1.1.6.2
	public static final byte[] PolicySignkoreaSpecialPerson = { (byte) 0x2A, (byte) 0x83, (byte) 0x1A, (byte) 0x8C, (byte) 0x9A, (byte) 0x44, (byte) 0x05, (byte) 0x01, (byte) 0x01, (byte) 0x01 }; // 1.2.410.200004.5.1.1.1
	public static final byte[] PolicySignkoreaPubPerson = { (byte) 0x2A, (byte) 0x83, (byte) 0x1A, (byte) 0x8C, (byte) 0x9A, (byte) 0x44, (byte) 0x05, (byte) 0x01, (byte) 0x01, (byte) 0x05 }; // 1.2.410.200004.5.1.1.5
	public static final byte[] PolicySignkoreaPubBiz = { (byte) 0x2A, (byte) 0x83, (byte) 0x1A, (byte) 0x8C, (byte) 0x9A, (byte) 0x44, (byte) 0x05, (byte) 0x01, (byte) 0x01, (byte) 0x07 }; // 1.2.410.200004.5.1.1.7
	public static final byte[] PolicySignkoreaBankInsur = { (byte) 0x2A, (byte) 0x83, (byte) 0x1A, (byte) 0x8C, (byte) 0x9A, (byte) 0x44, (byte) 0x05, (byte) 0x01, (byte) 0x01, (byte) 0x09 }; // 1.2.410.200004.5.1.1.9
	public static final byte[] PolicySignkoreaCreditCard = { (byte) 0x2A, (byte) 0x83, (byte) 0x1A, (byte) 0x8C, (byte) 0x9A, (byte) 0x44, (byte) 0x05, (byte) 0x01, (byte) 0x01, (byte) 0x09, (byte) 0x02 }; // 1.2.410.200004.5.1.1.9.2
	public static final byte[] PolicySignkoreaSilverPerson = { (byte) 0x2A, (byte) 0x83, (byte) 0x1A, (byte) 0x8C, (byte) 0x9A, (byte) 0x44, (byte) 0x05, (byte) 0x01, (byte) 0x01, (byte) 0x0C }; // 1.2.410.200004.5.1.1.12
	public static final byte[] PolicySigngatePubBiz = { (byte) 0x2A, (byte) 0x83, (byte) 0x1A, (byte) 0x8C, (byte) 0x9A, (byte) 0x44, (byte) 0x05, (byte) 0x02, (byte) 0x01, (byte) 0x01 }; // 1.2.410.200004.5.2.1.1
	public static final byte[] PolicySigngatePubPerson = { (byte) 0x2A, (byte) 0x83, (byte) 0x1A, (byte) 0x8C, (byte) 0x9A, (byte) 0x44, (byte) 0x05, (byte) 0x02, (byte) 0x01, (byte) 0x02 }; // 1.2.410.200004.5.2.1.2
	public static final byte[] PolicySigngateBankPerson = { (byte) 0x2A, (byte) 0x83, (byte) 0x1A, (byte) 0x8C, (byte) 0x9A, (byte) 0x44, (byte) 0x05, (byte) 0x02, (byte) 0x01, (byte) 0x07, (byte) 0x01 }; // 1.2.410.200004.5.2.1.7.1
	public static final byte[] PolicySigngateBankLow = { (byte) 0x2A, (byte) 0x83, (byte) 0x1A, (byte) 0x8C, (byte) 0x9A, (byte) 0x44, (byte) 0x05, (byte) 0x02, (byte) 0x01, (byte) 0x07, (byte) 0x02 }; // 1.2.410.200004.5.2.1.7.2
	public static final byte[] PolicySigngateCreditCard = { (byte) 0x2A, (byte) 0x83, (byte) 0x1A, (byte) 0x8C, (byte) 0x9A, (byte) 0x44, (byte) 0x05, (byte) 0x02, (byte) 0x01, (byte) 0x07, (byte) 0x03 }; // 1.2.410.200004.5.2.1.7.3
	public static final byte[] PolicyCrossCertPubPerson = { (byte) 0x2A, (byte) 0x83, (byte) 0x1A, (byte) 0x8C, (byte) 0x9A, (byte) 0x44, (byte) 0x05, (byte) 0x04, (byte) 0x01, (byte) 0x01 }; // 1.2.410.200004.5.4.1.1
	public static final byte[] PolicyCrossCertPubBiz = { (byte) 0x2A, (byte) 0x83, (byte) 0x1A, (byte) 0x8C, (byte) 0x9A, (byte) 0x44, (byte) 0x05, (byte) 0x04, (byte) 0x01, (byte) 0x02 }; // 1.2.410.200004.5.4.1.2
	public static final byte[] PolicyCrossCertPubServer = { (byte) 0x2A, (byte) 0x83, (byte) 0x1A, (byte) 0x8C, (byte) 0x9A, (byte) 0x44, (byte) 0x05, (byte) 0x04, (byte) 0x01, (byte) 0x03 }; // 1.2.410.200004.5.4.1.3
	public static final byte[] PolicyCrossCertLimitedBank = { (byte) 0x2A, (byte) 0x83, (byte) 0x1A, (byte) 0x8C, (byte) 0x9A, (byte) 0x44, (byte) 0x05, (byte) 0x04, (byte) 0x01, (byte) 0x65 }; // 1.2.410.200004.5.4.1.101
	public static final byte[] PolicyCrossCertLimitedStock = { (byte) 0x2A, (byte) 0x83, (byte) 0x1A, (byte) 0x8C, (byte) 0x9A, (byte) 0x44, (byte) 0x05, (byte) 0x04, (byte) 0x01, (byte) 0x66 }; // 1.2.410.200004.5.4.1.102
	public static final byte[] PolicyCrossCertLimitedClaim = { (byte) 0x2A, (byte) 0x83, (byte) 0x1A, (byte) 0x8C, (byte) 0x9A, (byte) 0x44, (byte) 0x05, (byte) 0x04, (byte) 0x01, (byte) 0x67 }; // 1.2.410.200004.5.4.1.103
	public static final byte[] PolicyCrossCertLimitedPerson = { (byte) 0x2A, (byte) 0x83, (byte) 0x1A, (byte) 0x8C, (byte) 0x9A, (byte) 0x44, (byte) 0x05, (byte) 0x04, (byte) 0x01, (byte) 0x68 }; // 1.2.410.200004.5.4.1.104
	public static final byte[] PolicyCrossCertLimitedBiz = { (byte) 0x2A, (byte) 0x83, (byte) 0x1A, (byte) 0x8C, (byte) 0x9A, (byte) 0x44, (byte) 0x05, (byte) 0x04, (byte) 0x01, (byte) 0x69 }; // 1.2.410.200004.5.4.1.105
	public static final byte[] PolicyTradeSignPubPerson = { (byte) 0x2A, (byte) 0x83, (byte) 0x1A, (byte) 0x8C, (byte) 0x9A, (byte) 0x4C, (byte) 0x01, (byte) 0x01, (byte) 0x01 }; // 1.2.410.200012.1.1.1
	public static final byte[] PolicyTradeSignPubBiz = { (byte) 0x2A, (byte) 0x83, (byte) 0x1A, (byte) 0x8C, (byte) 0x9A, (byte) 0x4C, (byte) 0x01, (byte) 0x01, (byte) 0x03 }; // 1.2.410.200012.1.1.3
	public static final byte[] PolicyTradeSignPubServer = { (byte) 0x2A, (byte) 0x83, (byte) 0x1A, (byte) 0x8C, (byte) 0x9A, (byte) 0x4C, (byte) 0x01, (byte) 0x01, (byte) 0x05 }; // 1.2.410.200012.1.1.5
	public static final byte[] PolicyTradeSignLimitedBank = { (byte) 0x2A, (byte) 0x83, (byte) 0x1A, (byte) 0x8C, (byte) 0x9A, (byte) 0x4C, (byte) 0x01, (byte) 0x01, (byte) 0x65 }; // 1.2.410.200012.1.1.101
	public static final byte[] PolicyTradeSignLimitedStock = { (byte) 0x2A, (byte) 0x83, (byte) 0x1A, (byte) 0x8C, (byte) 0x9A, (byte) 0x4C, (byte) 0x01, (byte) 0x01, (byte) 0x67 }; // 1.2.410.200012.1.1.103
	public static final byte[] PolicyTradeSignLimitedCreditCard = { (byte) 0x2A, (byte) 0x83, (byte) 0x1A, (byte) 0x8C, (byte) 0x9A, (byte) 0x4C, (byte) 0x01, (byte) 0x01, (byte) 0x69 }; // 1.2.410.200012.1.1.105
	public static final byte[] PolicyTradeSignLimitedTradePerson = { (byte) 0x2A, (byte) 0x83, (byte) 0x1A, (byte) 0x8C, (byte) 0x9A, (byte) 0x4C, (byte) 0x01, (byte) 0x01, (byte) 0x47 }; // 1.2.410.200012.1.1.71
	public static final byte[] PolicyTradeSignLimitedTradeBiz = { (byte) 0x2A, (byte) 0x83, (byte) 0x1A, (byte) 0x8C, (byte) 0x9A, (byte) 0x4C, (byte) 0x01, (byte) 0x01, (byte) 0x49 }; // 1.2.410.200012.1.1.73
	public static final byte[] PolicyTradeSignLimitedTradeServer = { (byte) 0x2A, (byte) 0x83, (byte) 0x1A, (byte) 0x8C, (byte) 0x9A, (byte) 0x4C, (byte) 0x01, (byte) 0x01, (byte) 0x4B }; // 1.2.410.200012.1.1.75
	public static final byte[] PolicyTradeSignSpecialPerson = { (byte) 0x2A, (byte) 0x83, (byte) 0x1A, (byte) 0x8C, (byte) 0x9A, (byte) 0x4C, (byte) 0x01, (byte) 0x01, (byte) 0x1F }; // 1.2.410.200012.1.1.31
	public static final byte[] PolicyTradeSignSpecialBiz = { (byte) 0x2A, (byte) 0x83, (byte) 0x1A, (byte) 0x8C, (byte) 0x9A, (byte) 0x4C, (byte) 0x01, (byte) 0x01, (byte) 0x21 }; // 1.2.410.200012.1.1.33
	public static final byte[] PolicyTradeSignSpecialServer = { (byte) 0x2A, (byte) 0x83, (byte) 0x1A, (byte) 0x8C, (byte) 0x9A, (byte) 0x4C, (byte) 0x01, (byte) 0x01, (byte) 0x23 }; // 1.2.410.200012.1.1.35
	public static final byte[] PolicyGpki = { (byte) 0x2A, (byte) 0x83, (byte) 0x1A, (byte) 0x86, (byte) 0x8D, (byte) 0x21, (byte) 0x02, (byte) 0x02, (byte) 0x01 }; // 1.2.410.100001.2.2.1
	public static final byte[] PolicyInitechPubPerson = { (byte) 0x2A, (byte) 0x83, (byte) 0x1A, (byte) 0x8C, (byte) 0x9A, (byte) 0x44, (byte) 0x05, (byte) 0x03, (byte) 0x01, (byte) 0x01 }; // 1.2.410.200004.5.3.1.1
	public static final byte[] PolicyInitechPubBiz = { (byte) 0x2A, (byte) 0x83, (byte) 0x1A, (byte) 0x8C, (byte) 0x9A, (byte) 0x44, (byte) 0x05, (byte) 0x03, (byte) 0x01, (byte) 0x02 }; // 1.2.410.200004.5.3.1.2
	public static final byte[] PolicyInitechLimitedPerson = { (byte) 0x2A, (byte) 0x83, (byte) 0x1A, (byte) 0x8C, (byte) 0x9A, (byte) 0x44, (byte) 0x05, (byte) 0x03, (byte) 0x01, (byte) 0x0B }; // 1.2.410.200004.5.3.1.11
	public static final byte[] PolicyInitechLimitedBiz = { (byte) 0x2A, (byte) 0x83, (byte) 0x1A, (byte) 0x8C, (byte) 0x9A, (byte) 0x44, (byte) 0x05, (byte) 0x03, (byte) 0x01, (byte) 0x0C }; // 1.2.410.200004.5.3.1.12
	public static final byte[] PolicyInitechLimitedTax = { (byte) 0x2A, (byte) 0x83, (byte) 0x1A, (byte) 0x8C, (byte) 0x9A, (byte) 0x44, (byte) 0x05, (byte) 0x03, (byte) 0x01, (byte) 0x0D }; // 1.2.410.200004.5.3.1.13
}
