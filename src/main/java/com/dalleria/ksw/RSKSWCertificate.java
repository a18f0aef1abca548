/*
 * Wraps encoded certificate bytes parsed by KSX509Util, takes a SHA-1 of those bytes once at
 * construction, and resolves where the certificate, private key, KM files and bio/PIN data live
 * under the certificate directory. Key reads follow the password mode held by RSKSWCertManager:
 * multi-authenticator modes switch to a mode-specific key file, and OID modes pull out one
 * encrypted key entry through KSNative. isExpired sorts the notAfter time into expired, expiring
 * within 31 days, or normal. Several getters also cache what they return in fields, and
 * getCertData may replace the stored certificate bytes.
 */
package com.dalleria.ksw;

import com.dalleria.crypto.KSHex;
import com.dalleria.crypto.KSNative;
import com.dalleria.crypto.KSPkcs1;
import com.dalleria.crypto.KSPkcs8Util;
import com.dalleria.crypto.KSSha1;
import com.dalleria.crypto.KSSha2;
import com.dalleria.crypto.KSX509Util;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.GregorianCalendar;

public final class RSKSWCertificate {
    /**
     * Fields below such as subjectCn, notAfterDate and policy hold the last value their getters
     * returned.
     */
    protected int certStatus = 0;
	private String issuerOrg;
	private byte[] certData;
	private String keyPath;
    private String certPath;
    public RSKSWPrivateKey[] keys;
    private String dirPath;
	KSX509Util x509Util = null;
	private String subjectCn = null;
	private String notAfterDate = null;
	private byte [] certHash;
	private String policy;

	/**
	 * Pairs a key index with its encoded key bytes; being an inner class, each instance is bound
	 * to a certificate.
	 */
	public final class RSKSWPrivateKey {
		int keyIndex;
		byte [] keyData;		
	}

    public static final int RSKSWConstCertExpModeEXPIRED = -1;
    public static final int RSKSWConstCertExpModeALMOST = 0;
    public static final int RSKSWConstCertExpModeNORMAL = 1;

    /**
     * Checks the password against whatever getKeyData returns for the current mode; a thrown
     * RSKSWException gives false.
     */
    public boolean checkPassword(byte[] pwd) {
	    try {
	        KSPkcs8Util pbeutil = new KSPkcs8Util();
	        return pbeutil.checkPwd(this.getKeyData(), pwd);
        } catch (RSKSWException e) {
            RSKSWLog.printStackTrace(e);
        }

		return false;
	}

    /**
     * Parsing in KSX509Util may throw before any field but certData is set.
     */
    public RSKSWCertificate(byte[] certData, String certDirPath) throws RSKSWException {
	    this.certData = certData;
        this.x509Util = new KSX509Util(certData);
        
        if(certDirPath != null) {
            this.dirPath = certDirPath;

			// Both path fields are still null here, so they are set whenever a directory is given;
			// a null directory leaves them null.
			if (keyPath == null) {
				keyPath = certDirPath + KSPkcs1.decodeString("");
			}
			
			if (certPath == null) {
				certPath = certDirPath + KSHex.decodeString("");
			}		
        }

        KSSha1 sha1 = new KSSha1();
		// The hash covers the constructor's bytes and is not recomputed when getCertData later
		// rereads the file.
		certHash = sha1.digest(certData);
	}
	
	/**
	 * When a certificate path to be used is given and specifies its cert path and key path, use this. 
	 */
	public RSKSWCertificate(byte[] certData, String certDirPath, String certPath, String keyPath) throws RSKSWException {
		this.certData = certData;
        this.x509Util = new KSX509Util(certData);

        this.dirPath = certDirPath;
		this.certPath = certPath;
		this.keyPath = keyPath;
	
	       KSSha1 sha1 = new KSSha1();
			certHash = sha1.digest(certData);		
}

	/**
	 * Calls the getters only to force parsing; any exception, from a getter or from getPolicy's
	 * fallback, means false.
	 */
	public boolean isValidFormat() {
		try {
			getIssuerDn();
			getSubjectDn();
			getVersion();
			getSignatureAlgorithm();
            getPolicy();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Rereads the file on every call when a path resolves; a read failure clears certData, so
	 * getSubjectDnHash then returns null.
	 */
	public byte[] getCertData() {
	    String certPath = getCertPath();
		if (certPath != null) {
			try {
				this.certData = RSKSWUtils.readFile(certPath);
			} 
			catch (IOException e) {
				certData = null;
			}		
		}

		return certData;
	}

	public String getCertPath() {
	    // When this test passes, non-GPKI certificates with a directory get a path built under
	    // dirPath; GPKI certificates, or an isGPKI failure, keep the stored path.
	    if (certPath == null || certPath.contains("")) {
            try {
                if (!isGPKI() && dirPath != null) {
                    return dirPath + KSPkcs1.decodeString("");
                }
            } catch (RSKSWException e) {
                return certPath;
            }
        }
	    
	    return certPath;
    }

    public String getKeyPath() {
	    // Follows the same rule as getCertPath, but for the key file.
	    if (keyPath == null || keyPath.contains("")) {
            try {
                if (!isGPKI() && dirPath != null) {
                    return dirPath + KSPkcs1.decodeString("");
                }
            } catch (RSKSWException e) {
                return keyPath;
            }
        }
	    
		return keyPath;
	}

	/**
	 * Returns path of the directory which this cert is in
	 * @return path of the directory in which the certificate is
	 */
	public String getDirPath() {
		return dirPath;
	}

	public String getIssuerDn() {
		return x509Util.getIssuerDn();
	}

	public String getSignatureAlgorithm() {
		return x509Util.getSignatureAlgorithm();
	}

	public byte[] getVid() {
		return x509Util.getVidMsg();
	}

	public String getPublicKeyHex() {
		return KSHex.encodeLower(x509Util.getSubjectPublicKey_ByteArray());
	}

	public byte[] getKeyData() {
		
		String fullPath = getKeyPath();		

		// The mode id decides both the file read and whether one OID entry is pulled from it.
		int allocatedCertPwdMode = RSKSWCertManager.getCertPwdMode().getId();

		if (RSKSWCertManager.isMultiAuthnrMode(allocatedCertPwdMode)) {
			StringBuilder sb = new StringBuilder();
            sb.insert(0, getDirPath());
			sb.append(RSKSWCertManager.MULTI_AUTHNR_KEY_FILE(RSKSWCertManager.getCertPwdMode().getId()));
			fullPath = sb.toString();
		}		

		byte[] keydata = null;

		// A missing file or read error leaves keydata null, and that null is what the OID step
		// then works on.
		if (RSKSWUtils.existFile(fullPath)) {
			try {
				keydata = RSKSWUtils.readFile(fullPath);
			} catch (IOException e) {
				RSKSWLog.printStackTrace(e);			
			}
		}

		if (RSKSWCertManager.isOidKeyMode(RSKSWCertManager.getCertPwdMode().getId())) {
			// extract the key entry that matches the OID of the current password mode
			if (RSKSWCertManager.getOidByCertPwdMode(RSKSWCertManager.getCertPwdMode()) <= 0) {
				// A non-positive OID means the whole key file is returned.
				return keydata;
			}

			try {
				KSNative jni = KSNative.getInstance();

				byte[] splittedKeyData = jni
						.getEncryptedPrivateKeyInfoByOid(
								keydata,
								RSKSWCertManager
										.getOidByCertPwdMode(RSKSWCertManager
												.getCertPwdMode()));

				// An empty or null native result falls back to the whole file, while a native
				// exception returns null.
				if (splittedKeyData != null && splittedKeyData.length > 0) {			
					return splittedKeyData;
				}
			} catch (RSKSWException e) {			
				return null;
			}
		}

		return keydata;
	}
	
	/**
	 * 인증서에 의해 지정된 파일로 개인키가 저장되었는지 여부를 알려주는 메소드이다.
	 * @return 개인키 파일의 존재여부
	 */
	public boolean isKeyFileExist() {
		String keyPath = getKeyPath();
		
		if(keyPath == null)
			return false;
		
        File f = new File(keyPath);
        // True only for a regular file, so a directory at the path counts as missing.
        return f.isFile();
	}
	
	protected int[] readOidList() throws RSKSWException {
		
		KSNative jni = KSNative.getInstance();

		return jni.getOidList(getKeyData());
	}	
	
	/**
	 * Returns the native result; nothing here writes it back to the key file.
	 */
	protected byte[] deleteKeyInfo(int keyIndex) throws RSKSWException {
	    KSNative jni = KSNative.getInstance();
	    
		return jni.delEncryptedPrivateKeyInfo(getKeyData(), keyIndex);
	}
	
	protected byte[] addKeyInfo(int oldAuthIdx, byte[] oldPin, int newAuthIdx, byte[] newPin, String bioDescriptor) throws RSKSWException {
		return KSNative.getInstance().addEncryptedPrivateKeyInfo(getKeyData(), oldPin, oldAuthIdx, newPin, newAuthIdx, bioDescriptor);
	}

	public byte[] getKmKeyData() {
	    String fullPath = null;
	    
	    try 
        {
            // GPKI names include the subject CN; if isGPKI throws, fullPath stays null.
            if (isGPKI())
            {
                fullPath = dirPath + KSHex.decodeString("") + getSubjectCn()
                        + KSPkcs1.decodeString("");
            } 
            else
            {
                fullPath = dirPath + KSHex.decodeString("");
            }
        } 
        catch (RSKSWException e)
        {
            e.printStackTrace();
        }

		if (RSKSWUtils.existFile(fullPath)) {
			try {
				return RSKSWUtils.readFile(fullPath);
			} catch (IOException e) {
				return null;
			}
		}
		return null;
	}

	public byte[] getKmCertData() {
	    String fullPath = null;
	    
	    try 
	    {
            if (isGPKI())
            {
                fullPath = dirPath + KSHex.decodeString("") + getSubjectCn()
                        + KSPkcs1.decodeString("");
            } 
            else
            {
                fullPath = dirPath + KSHex.decodeString("");
            }
        } 
	    catch (RSKSWException e)
	    {
            e.printStackTrace();
        }

		if (RSKSWUtils.existFile(fullPath)) {
			try {
				return RSKSWUtils.readFile(fullPath);
			} catch (IOException e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * 본인확인서비스 사용자 인지 여부를 알려준다.
	 * @return 본인확인서비스 사용자 인지 여부
	 */
	public boolean isLocalBio() {
        // listFiles returns null when dirPath is not a readable directory, which is treated as no
        // match.
        if (dirPath == null) return false;
        File f = new File(dirPath);
        File [] list = f.listFiles();
        if (list == null) return false;

        for (int i = 0; i < list.length; i++) {
        	File temp = list[i];
        	if (temp.getName().startsWith(KSHex.decodeString(""))) {
        		return true;
        	}
        }
		return false;
	}
	
	/**
	 * 인증서의 만료일을 확인하여 인증서가 유효한 날짜인지 알려주는 메소드이다. 
	 * @return 인증서 사용모드: RSKSWConstCertExpModeEXPIRED, RSKSWConstCertExpModeALMOST, RSKSWConstCertExpModeNORMAL
	 *         	RSKSWConstCertExpModeALMOST: 인증서 만료일까지 31일 미만 남은 경우
	 *         	RSKSWConstCertExpModeEXPIRED: 인증서가 만료일이 지난 경우
	 *         	RSKSWConstCertExpModeNORMAL: 인증서가 사용가능한 경우
	 * 
	 */
	public int isExpired() {
		String date1 = x509Util.getDateAfter(0);
		int nY = 0, nM = 0, nD = 0, nH = 0, nMin = 0, nS = 0;
		
		// A 15-character value has a four-digit year; other lengths take a two-digit year behind a
		// fixed prefix. Months drop by one because Calendar months start at zero, so "12" becomes
		// 11.
		if(date1.length() == 15) {
			nY = Integer.parseInt(date1.substring(0, 4));
			nM = Integer.parseInt(date1.substring(4, 6)) - 1;
			nD = Integer.parseInt(date1.substring(6, 8));
			nH = Integer.parseInt(date1.substring(8, 10));
			nMin = Integer.parseInt(date1.substring(10, 12));
			nS = Integer.parseInt(date1.substring(12, 14));
		} else {
			String yearPrefix = KSHex.decodeString("");
			String year = new StringBuilder().insert(0, yearPrefix).append(date1.substring(0, 2)).toString();
			nY = Integer.parseInt(year);
			nM = Integer.parseInt(date1.substring(2, 4)) - 1;
			nD = Integer.parseInt(date1.substring(4, 6));
			nH = Integer.parseInt(date1.substring(6, 8));
			nMin = Integer.parseInt(date1.substring(8, 10));
			nS = Integer.parseInt(date1.substring(10, 12));
		}

		// Fields are read in the default time zone; hours below 9 move the expiry one day later.
		GregorianCalendar s = new GregorianCalendar(nY, nM, nD);
		s.set(Calendar.HOUR_OF_DAY, nH);
		s.set(Calendar.MINUTE, nMin);
		s.set(Calendar.SECOND, nS);

		long time1 = s.getTimeInMillis();
		if (nH < 9)
			time1 += (1000*60*60*24);

		long time2 = (new GregorianCalendar()).getTimeInMillis();

		long offsetTime = time1 - time2;

		if (offsetTime >= 0) {
			// Floors time1 to a whole epoch day, adds 53999999 ms (one millisecond under 15
			// hours), then compares the time left against 31 days.
			long refValue = (time1/(1000*60*60*24)*(1000*60*60*24) + 53999999L) - time2;
			if (refValue < (1000L*60*60*24*31)) // expires in less than 31 days
				return RSKSWCertificate.RSKSWConstCertExpModeALMOST;
			else
				return RSKSWCertificate.RSKSWConstCertExpModeNORMAL;
		}
		else
			return RSKSWCertificate.RSKSWConstCertExpModeEXPIRED;
	}
	
	/**
	 * 인증서 버전을 알려주는 메소드이다.
	 * @return 
	 */
	public String getVersion() {
		return x509Util.getVersion();
	}
	
	/**
	 * 인증서의 공개키를 알려주는 메소드이다.
	 * @return
	 * 인증서의 공개키
	 */
	public byte[] getPublicKey() {
		return x509Util.getSubjectPublicKey_ByteArray();
	}
	
	/**
	 * 인증서의 주체 DN(Distinguished Name)을 알려주는 메소드이다.
	 * @return 인증서의 주체 DN
	 */
	public String getSubjectDn() {
		return x509Util.getSubjectDn();
	}
	
	/**
	 * 인증서 주체의 DN(Distinguished Name)에 대한 해쉬값을 알려주는 메소드이다.
	 * @return 인증서 주체의 DN(Distinguished Name)에 대한 해쉬값
	 */
	public String getSubjectDnHash() {
		
		if (certData != null) {
			KSSha2 sha256API = null;
			
			sha256API = new KSSha2();
			
			try {
				// The DN text is encoded in the platform default charset before hashing.
				return KSHex.encodeLower(sha256API.digest(getSubjectDn().getBytes()));
			} catch (RSKSWException e) {
				RSKSWLog.printStackTrace(e);
			}
		}
		return null;
	}
	
	/**
	 * 인증서의 발급기관 이름을 알려주는 메소드이다.
	 * @return 인증서의 발급기관 이름
	 */
	public String getIssuerOrg() {		
        try {
            // getIssuerCn writes the same field, so issuerOrg holds whichever of the two ran last.
            this.issuerOrg = x509Util.getIssuerOrg();
        } catch (UnsupportedEncodingException e) {
            this.issuerOrg = "";
        }
		return issuerOrg;
	}
	
	/**
	 * 인증서의 일련번호를 알려주는 메소드이다.
	 * @return 인증서의 일련번호 
	 */
	public String getSerialNumber() {
		return x509Util.getSerialNumberHex();
	}
	
	/**
	 * 인증서의 유효기간 상한(notAfter)을 알려주는 메소드이다. 
	 * @return 인증서의 유효기간 상한
	 */
	public String getNotAfter() {
		return x509Util.getDateAfter(3);
	}
	
	/**
	 * 인증서 발급자의 이름을 알려주는 메소드이다.
	 * @return 인증서 발급자의 이름
	 */
	public String getIssuerCn() {
		this.issuerOrg = x509Util.getIssuerNameOnly();
		return issuerOrg;
	}
	
	/**
	 * 인증서의 유효 기간 하한(notBefore)을 알려주는 메소드이다.
	 * @return 인증서의 유효 기간 하한
	 */
	public String getNotBefore() {
		return x509Util.getDateBefore(3);
	}
	
	/**
	 * 인증서의 주체의 이름을 알려주는 메소드이다.
	 * @return 
	 */
	public String getSubjectCn() {
		return subjectCn = x509Util.getSubjectNameOnly();
	}
	
	/**
	 * 인증서 해쉬값을 알려주는 메소드이다.
	 * @return
	 */
	public String getCertHashHex() {
		return KSHex.encodeLower(certHash);
	}
	
	/**
	 * 인증서 유효기간 상한(notAfter)의 날짜를 알려주는 메소드이다.
	 * @return 유효기간 상한의 날짜
	 */
	public String getNotAfterDate() {
		return notAfterDate = x509Util.getDateAfter(1);
	}
	
	/**
	 * 인증서 정책 OID를 알려주는 메소드이다.
	 * @return
	 */
	public String getPolicyOid() {
		return x509Util.getPolicyOID();
	}
	
	/**
	 * 인증서 정책을 알려주는 메소드이다.
	 * @return 인증서 정책
	 */
	public String getPolicy() {	
		try {
            policy = x509Util.getPolicy();

            // A null policy is sent to the catch so it gets the same fallback as a parse failure;
            // that fallback reads dirPath.
            if (policy == null)
            {
                throw new Exception(); // go to catch() statement
            }
        } catch (Exception e1)
        {
            if (dirPath.indexOf("") != -1)
            {
                policy = "";
            }
            else 
            {
                policy = "";
            }
		}	

		return policy;
	}

	public boolean isGPKI() throws RSKSWException {
		// Parses certData again on each call.
		return new KSX509Util(certData).isGPKI();
	}
	
	public boolean isInIssuerPath() {
		try {
            // Any exception, such as a null dirPath or issuer name, counts as not in the path.
            return this.dirPath.contains(getIssuerOrg());
        } catch (Exception e) {
            return false;
        }
	}
	
	public boolean isBioPin() {
		// Reports whether the data file for the bioSelf index exists.
		String bioPinDataPath = getPinBioDataPath(bioSelf);
		
		if (bioPinDataPath != null) {
			return new File(bioPinDataPath).exists();
		} else {
			return false;
		}
	}
	
	private static final int pinSelf = 25856;
	private static final int bioSelf = 25865;
	
	public String getE1Path(int pinIndex) throws RSKSWException {
		// Index 0 is rejected before any path is built.
		if (pinIndex == 0) {
			throw new RSKSWException(RSKSWException.RSKSW_ERR_BIO_NOT_SUPPORTED_IN_DEFAULT_KEY_TYPE);
		}
		
		return getPinBioDataPath(pinIndex);
	}

	public byte[] getE1Data(int pinIndex) throws RSKSWException {
		String e1Path = getE1Path(pinIndex);

		// Gives null when the file is missing or cannot be read; read errors are logged.
		if (RSKSWUtils.existFile(e1Path)) {
			try {
				return RSKSWUtils.readFile(e1Path);
			} catch (IOException e) {
				RSKSWLog.printStackTrace(e);
			}
		}

		return null;
	}
	
	public String getPinBioDataPath(int pinIndex) {

		StringBuilder sbPath = new StringBuilder();
        sbPath.insert(0, dirPath);
		sbPath.append(KSPkcs1.decodeString(""));
		String pinPath = sbPath.toString();
		
		RSKSWLog.e("", KSHex.decodeString("") + String.format(KSPkcs1.decodeString(""), pinIndex, pinSelf, pinIndex-pinSelf, (pinIndex-pinSelf)&0xFF));

		sbPath = new StringBuilder();
		// Other indexes use the low byte of pinIndex minus pinSelf: 25858 gives 2, and 25855 wraps
		// to 255.
		if (pinIndex == bioSelf) {
			sbPath.insert(0, pinPath);
			sbPath.append(KSPkcs1.decodeString(""));
		} else {
			sbPath.insert(0, pinPath);
			sbPath.append(String.format(KSHex.decodeString(""), (pinIndex - pinSelf)&0xFF));
			
		}
		
		return sbPath.toString();
	}
}
