/*
 * Manages the app's certificate and private-key files and runs password-protected operations on
 * them through one lazily created instance. The constructor checks the library state.
 * setCertLoadingMode and setCertSavingMode then build the search directories and the save
 * directory that later calls read. reloadCerts fills the shared certs list from those directories
 * and applies the filter fields, and count and getCertBySubjectDn read only that list, so they see
 * nothing until a reload has run. Signing, verification and key-change methods pass the caller's
 * password through resolvePassword and zero the resolved buffer in a finally block, while save
 * methods check each target path with isWithinDir before creating directories or writing.
 */
package com.dalleria.ksw;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.dalleria.crypto.KSBigInt;
import com.dalleria.crypto.KSCertificateDirectory;
import com.dalleria.crypto.KSCertificateLoader;
import com.dalleria.crypto.KSCmp;
import com.dalleria.crypto.KSNative;
import com.dalleria.crypto.KSPkcs12;
import com.dalleria.crypto.KSPkcs8Util;
import com.dalleria.crypto.KSSha2;
import com.dalleria.crypto.KSSign;
import com.dalleria.crypto.KSX509Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

public final class RSKSWCertManager extends RSKSWShared implements KSCertificateDirectory{

    /**
     * Singleton set by getInstance; it stays null when construction throws, so the next
     * getInstance call tries again.
     */
    private static RSKSWCertManager instance = null;
    private static final String EMPTY_STRING = "";
    public static String InnerNativeLibraryPath = null;

    protected static String keyFileSuffix = "";
    protected static String certFileSuffix = "";
    protected static String pathSeparator = "";
    protected static String dirSuffix = "";
    protected static String libraryDirSuffix = "";
    protected static String defaultPath = "";
    /**
     * One bit per constant, so values can be combined with | and tested with &.
     */
    protected static int MODE_NONE = 0b00000;
	protected static int MODE_ONE = 0b00001;
	protected static int MODE_TWO = 0b00010;
	protected static int MODE_FOUR =  0b00100;
	protected static int MODE_EIGHT =  0b01000;
	protected static int MODE_SIXTEEN =  0b10000;
	protected static int MODE_THIRTYTWO =  0b100000;
    /**
     * Distinct bits, so both options can be OR-ed into a single int.
     */
    public static final int KSW_OPT_CHKPWD_ISSAME = 0x0001;
    public static final int KSW_OPT_CHKPWD_KISA = 0x0002;
    
    /**
     * Plain counters rather than bit flags, so they cannot be combined with each other.
     */
    public final static int PBES  = 1;
    public final static int PBES2 = 2;

    /**
     * These occupy the low two bits of certLoadingMode, and reloadCerts tests each bit on its own
     * to decide which loader to call.
     */
    public static final int CERT_FILTER_NPKI = 0b01;
    public static final int CERT_FILTER_GPKI = 0b10;

    /**
     * Location bits sit above the filter bits (4 and 8), so one loading mode can hold both kinds;
     * the default NPKI|GPKI|SDCARD is 0b01|0b10|0b01000 = 0b1011, which is 11.
     */
    public static final int CERT_IN_APP = 0b0100;
    public static final int CERT_IN_SDCARD = 0b01000;

    // Issuer Filter
    public String[] filterIssuer = null;

    // IssuerCN Filter
    public String[] filterIssuerCn = null;

    // Policy OID Filter (NPKI|GPKI)
    public String[] filterPolicyOid = null;

    /**
     * When true, reloadCerts drops expired certificates before the issuer, CN and policy filters
     * run; a change takes effect only on the next reload.
     */
    public boolean filterExpiredCert = false;

    public boolean filterBioPin = false;

    /**
     * Last mode given to setCertSavingMode; there, any value other than exactly CERT_IN_APP is
     * treated as external storage.
     */
    private int certSavingMode = CERT_IN_SDCARD;
    /**
     * Directory read by both saveCert overloads; setCertSavingMode sets it, and savePinBioCert and
     * saveBioCertToDir switch it to the in-app location for the length of one write.
     */
    private String certSavingDir = null;

    /**
     * Same value the constructor passes to setCertLoadingMode; the initialiser alone does not fill
     * certSearchDirs.
     */
    private int certLoadingMode = CERT_FILTER_GPKI | CERT_FILTER_NPKI | CERT_IN_SDCARD;
    /**
     * Rebuilt from scratch by every setCertLoadingMode call and handed unchanged to both
     * certificate loaders in reloadCerts.
     */
    private ArrayList certSearchDirs = null;
    
    /**
     * Result of the last reloadCerts; null before the first reload, and replaced rather than
     * appended to by each later reload.
     */
    ArrayList certs = null;

    /**
     * The flag is held by KSNative, not by this object, so it reflects whatever setIsOaep last
     * stored there.
     */
    public boolean isOaep() {
        return KSNative.getInstance().getRSAOAEP();
    }
    public int getCertSavingMode() {
        return certSavingMode;
    }
    /**
     * Stored in KSNative rather than in a field here, so later operations that consult that flag
     * see the change.
     */
    public void setIsOaep(boolean oaep) {
        KSNative.getInstance().setRSAOAEP(oaep);
    }
    /**
     * Initialises the library before asking for its certificate state, because the state query
     * depends on that initialisation; a negative state aborts construction, and getInstance turns
     * that into a null result.
     */
    private RSKSWCertManager(Context context) throws RSKSWException {
        this.context = context;

        RSKSWLibrary.getInstance(context);

        int rv = RSKSWLibrary.getLibraryState(RSKSWLibrary.FLAG_CERT);
        if (rv < 0) throw new RSKSWException(rv);

        // Both setters build paths from context, so they must run after it is assigned; together
        // they fill certSearchDirs and certSavingDir, which the field initialisers leave unset.
        setCertLoadingMode(CERT_FILTER_GPKI | CERT_FILTER_NPKI | CERT_IN_SDCARD);
        setCertSavingMode(CERT_IN_SDCARD);
    }
    /**
     * The oaep parameter is passed to the PSS setter on KSNative; the OAEP flag is left as it was.
     */
    public void setIsPss(boolean oaep) {
        KSNative.getInstance().setRSAPSS(oaep);
    }
    /**
     * On API 9 and later the path starts from the native library directory; on older platforms it
     * starts from the app data directory. In both cases a fixed suffix is appended.
     */
    public static String getLibraryDirAPI(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            return new StringBuilder().insert(0, context.getApplicationContext().getApplicationInfo().nativeLibraryDir).append(KSSha2.decodeString("")).toString();
        }
        else {
            return new StringBuilder().insert(0, context.getApplicationInfo().dataDir).append(KSBigInt.decodeString("")).toString();
        }
    }
    /**
     * Stores the mode and rebuilds the search list from its location bits, in-app directory first
     * and external-storage directory second; a mode with neither bit set leaves the list empty.
     */
    public void setCertLoadingMode(int mode) {
        this.certLoadingMode = mode;
        certSearchDirs = new ArrayList();
        if ((certLoadingMode & CERT_IN_APP) > 0)
            certSearchDirs.add(KSCertificateLoader.getAbsolutePath(KSSha2.decodeString(""), context));
        if ((certLoadingMode & CERT_IN_SDCARD) > 0)
            certSearchDirs.add(KSCertificateLoader.getAbsolutePath(Environment.getExternalStorageState(), KSBigInt.decodeString(""), context));
    }
    /**
     * Synchronized so concurrent first calls create a single instance. Once an instance exists,
     * the context passed to later calls is ignored. A failed construction is logged and null is
     * returned.
     */
    public static synchronized RSKSWCertManager getInstance(Context context){
        if(instance == null){
            try {
                instance = new RSKSWCertManager(context);
            } catch (RSKSWException e) {
                instance = null;
                RSKSWLog.printStackTrace(e);
            }
        }
        return instance;
    }
    /**
     * Same check the constructor makes, but without creating the manager; a negative value here is
     * what makes getInstance return null.
     */
    public static int getLibraryState(Context context){
        RSKSWLibrary.getInstance(context);
        return RSKSWLibrary.getLibraryState(RSKSWLibrary.FLAG_CERT);
    }
    /**
     * Only the exact value CERT_IN_APP selects the in-app directory; any other value, including
     * CERT_IN_APP combined with other bits, selects external storage.
     */
    public void setCertSavingMode(int mode) {
        if(mode == CERT_IN_APP) {
            this.certSavingDir = KSCertificateLoader.getAbsolutePath(KSBigInt.decodeString(""), context) ;

        } else {
            this.certSavingDir = KSCertificateLoader.getAbsolutePath(Environment.getExternalStorageState(), KSSha2.decodeString(""), context);
        }
        this.certSavingMode = mode;
    }
    /**
     * Reads the PSS flag from KSNative, where setIsPss stores it.
     */
    public boolean isPss() {
        return KSNative.getInstance().getRSAPSS();
    }

    public int getCertLoadingMode() {
        return certLoadingMode;
    }
    /**
     * Reloads on every call, so each call rescans storage and replaces certs; a caller still
     * holding a list from an earlier call keeps that old object.
     */
    public ArrayList getArrCert() throws RSKSWException {
        reloadCerts();
        return certs;
    }
    /**
     * Passes keyPath and both resolved passwords to KSPkcs8Util.changePwd and returns its result.
     * A resolve failure returns that exception's error code instead of throwing.
     */
    public int changePassword(RSKSWCertificate cert, byte[] oldPassword, byte[] newPassword){
    	String keyPath = cert.getKeyPath();
    	byte[] pwd1 = null;
    	byte[] pwd2 = null;
    	try{
    		// If the second resolve throws, pwd1 is already assigned, so the finally block still
    		// zeroes it.
    		pwd1 = resolvePassword(cert, oldPassword);
    		pwd2 = resolvePassword(cert, newPassword);
    		return new KSPkcs8Util().changePwd(keyPath, pwd1, pwd2);
    	} catch (RSKSWException e) {
    		return e.errorCode;
    	}
    	finally{
    		// clear password buffers
    		if (pwd1 != null) Arrays.fill(pwd1, (byte) 0);
    		if (pwd2 != null) Arrays.fill(pwd2, (byte) 0);
    	}
    }
    /**
     * Starts from a fresh list and appends NPKI results before GPKI results. It then narrows the
     * list by expiry (only when filterExpiredCert is set), then by issuer, issuer CN and policy
     * OID, in that order. Any exception from loading or filtering is logged and rethrown as
     * RSKSW_ERR_GET_CERTLIST_FAILED, and certs keeps whatever was assigned before the failure.
     */
    public void reloadCerts() throws RSKSWException {
        certs = new ArrayList();
        try {
            List list;
            if ((certLoadingMode & CERT_FILTER_NPKI) != 0) {
                list = (List) KSCertificateLoader.getNPKICerts(context, certSearchDirs);
                // A null or empty loader result is skipped, so a missing category adds nothing and
                // is not an error.
                if (list != null && list.size() > 0) {
                    certs.addAll(list);
                }
            }

            if ((certLoadingMode & CERT_FILTER_GPKI) != 0) {
                list = (List) KSCertificateLoader.getGPKICerts(context, certSearchDirs);
                if (list != null && list.size() > 0) {
                    certs.addAll(list);
                }
            }

            // filtering.
            if (filterExpiredCert) {
                // Each filter returns a list that replaces certs, so the next filter works on the
                // narrowed result.
                certs = KSCertificateLoader.FilterByExpiredTime(certs);
            }
            certs = KSCertificateLoader.issuerCertFilter(certs, filterIssuer);
            certs = KSCertificateLoader.cnCertFilter(certs, filterIssuerCn);
            certs = KSCertificateLoader.policyOidCertFilter(certs, filterPolicyOid);
        } catch (Exception e) {
            RSKSWLog.printStackTrace(e);
            throw new RSKSWException(RSKSWException.RSKSW_ERR_GET_CERTLIST_FAILED);
        }
    }

    /**
     * Deletes each path in the list that is a regular file and leaves directories for the caller.
     * It returns false when an exception escapes the loop, for example a ClassCastException from
     * an element that is not a String.
     */
    private boolean deleteFiles(final List arrPath) {
        try {
            for (String path : (List<String>) arrPath) {
                File f = new File(path);
                if (f.isFile()) {
                    f.delete();
                }
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }
    /**
     * Removes a certificate's files under dirPath and reports the outcome through rv. rv starts as
     * the cert-delete error, becomes 0 when the cert file is deleted, and is then overwritten with
     * the key-delete error if the key delete fails, so a key failure takes precedence. Null or
     * empty input returns the cert error without touching storage.
     */
    private int deleteCertFiles(String dirPath) {
    	String dir = null;
    	String certFile = null;
    	String keyFile = null;
    	int rv = RSKSWException.RSKSW_ERR_DELETE_CERT_FAILED;
    	if(dirPath == null || dirPath.equals(EMPTY_STRING)) {
    		return RSKSWException.RSKSW_ERR_DELETE_CERT_FAILED;
    	} else if (dirPath.contains(KSSha2.decodeString(""))){
    		dir = dirPath.replace(KSBigInt.decodeString(""), EMPTY_STRING);
    	} else if (dirPath.contains(KSSha2.decodeString(""))){
    		dir = dirPath.replace(KSBigInt.decodeString(""), EMPTY_STRING);
    	} else {
    		dir = dirPath;
    	}
    	certFile = RSKSWUtils.makeCertFilePath(dirPath);
    	keyFile = RSKSWUtils.makeKeyFilePath(dirPath);

    	 File certFile_ = new File(certFile);
    	 // A successful cert delete is the only step that sets rv to 0.
    	 if (certFile_.delete()) rv = 0;
    	 File keyFile_ = new File(keyFile);
    	 if (!keyFile_.delete()) rv = RSKSWException.RSKSW_ERR_DELETE_KEY_FAILED;
    	 File extraFile1 = new File(new StringBuilder().insert(0, dir).append(KSSha2.decodeString("")).toString());
    	 // The two extra files are deleted only if present, and their results never change rv.
    	 if (extraFile1.exists()) {
    		 extraFile1.delete();
    	 }
    	 File extraFile2 = new File(new StringBuilder().insert(0, dir).append(KSBigInt.decodeString("")).toString());
    	 if (extraFile2.exists()) {
    		 extraFile2.delete();
    	 }
    	 if(dirPath.contains(EMPTY_STRING)) {
        	 return rv;
        }

    	 File dirFile = new File(dir);
    	 if (dirFile.exists()) {
    		 dirFile.delete();
    	 }
    	 return rv;
    }
    /**
     * Collects every path under selectedFile, children before their parent directory, then deletes
     * the regular files among them. Directories, including selectedFile itself, are not removed
     * here.
     */
    private boolean deleteRecursively(File selectedFile) {
        LinkedList arrPath = new LinkedList();
        arrPath = (LinkedList) collectFiles(selectedFile, arrPath);
        return deleteFiles(arrPath);
    }
    // Checks the password against the password policy; returns 0 or an error code.
	public int checkComplexity(byte[] password) {
		byte[] pwd = null;
		try {
			// Both bio modes return 0 without resolving or checking the input.
			if(isPinBioMode(certPwdMode.getId()) || isLocalBioMode(certPwdMode.getId())) {
				return 0; // ignore verification pin value.				
			} 
			// Resolved without a certificate. isValidPassword reports a policy failure by
			// throwing, and that exception's error code becomes the return value.
			pwd = resolvePassword(null, password);			
			RSKSWUtils.isValidPassword(pwd);
			return 0;
		} catch (RSKSWException e) {
			return e.errorCode;
		}
		finally{
    		// clear password buffer
			if (pwd != null) {
				Arrays.fill(pwd, (byte) 0);
			}
    	}
	}
    /**
     * When containsMarker is set, the cert file and then the key file are deleted, each failure
     * returning its own error code. If the certificate also has both KM certificate and KM key
     * data, two files named from the subject CN under dirPath are removed, and their results are
     * ignored. Otherwise, a directory at the cert or key path goes to deleteCertFiles; in any
     * other case the directory is emptied of files and then removed.
     */
    public int delCert(RSKSWCertificate cert) {
    	String dirPath = cert.getDirPath();
    	boolean containsMarker = false;
    	if(dirPath.contains(EMPTY_STRING)) {
    		containsMarker = true;
    	}    	

    	if(containsMarker) {
    		// Stops at the first failure, so a failed cert delete leaves the key file in place.
    		if(!(new File(cert.getCertPath())).delete()) {
    			return RSKSWException.RSKSW_ERR_DELETE_CERT_FAILED;
    		}
    		if(!(new File(cert.getKeyPath())).delete()) {
    			return RSKSWException.RSKSW_ERR_DELETE_KEY_FAILED;
    		}
    		if(cert.getKmCertData() != null && cert.getKmKeyData() != null) {
	    		new File(new StringBuilder().insert(0, dirPath).append(KSSha2.decodeString("")).append(cert.getSubjectCn()).append(KSBigInt.decodeString("")).toString()).delete();
	    		new File(new StringBuilder().insert(0, dirPath).append(KSSha2.decodeString("")).append(cert.getSubjectCn()).append(KSBigInt.decodeString("")).toString()).delete();
    		}
    		return 0;
    	}

    	File currCert = new File(cert.getCertPath());
        File currKey = new File(cert.getKeyPath());
        File currDir = new File(cert.getDirPath());
        if((currCert.isDirectory()) || (currKey.isDirectory())) {
        	return deleteCertFiles(dirPath);
        } else {
        	// File.delete succeeds only on an empty directory, so any subdirectory that
        	// deleteRecursively leaves behind makes this return the key-delete error.
        	if(deleteRecursively(currDir)) {
        		if(!currDir.delete())
        			return RSKSWException.RSKSW_ERR_DELETE_KEY_FAILED;
        	} else{
        		return RSKSWException.RSKSW_ERR_DELETE_KEY_FAILED;
        	}
        }
    	return 0;
    }
    /**
     * Depth-first walk that recurses into each readable subdirectory before adding that
     * subdirectory's own path, so the list is ordered child-first. An unreadable directory is
     * added without its contents, and a null from listFiles (not a directory, or an I/O error)
     * adds nothing.
     */
    private List collectFiles(File selectedFile, List arrFile) {
        File[] files = selectedFile.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory() && f.canRead()) {
                    arrFile = collectFiles(f, arrFile);
                }
                arrFile.add(f.getAbsolutePath());
            }
        }
        return arrFile;
    }
    /**
     * Size of the last reloaded list, and 0 before any reload; it never triggers a rescan itself.
     */
    public int count() {
        if(certs == null)
            return 0;
        else
            return certs.size();
    }
    /**
     * Rejects a null or empty password or IDN and a non-positive retry or timeout before resolving
     * anything. It then hands the certificate data, key data and resolved password to KSCmp.update
     * with a fixed 256 argument and returns the map it produces unchanged.
     */
    public Hashtable update(RSKSWCertificate cert, byte[] password, String IDN, int retry, int timeout) throws RSKSWException{
    	if(password == null || password.length == 0 || IDN == null || IDN.length() == 0 || retry <= 0 || timeout <= 0)
    		throw new RSKSWException(RSKSWException.RSKSW_ERR_INVALID_INPUT);
    	byte[] pwd = null;
    	try{
    		pwd = resolvePassword(cert, password);
            KSCmp cmp = new KSCmp();
    		return cmp.update(cert.getCertData(), cert.getKeyData(), pwd, IDN, retry, timeout, 256, context);
    	} catch(RSKSWException e) {
    		throw e;
    	}
    	finally{
    		// clear password buffer
    		if (pwd != null) Arrays.fill(pwd, (byte) 0);
    	}
    }
    /**
     * Unlike simpleSign, a null or empty password is refused with RSKSW_ERR_INVALID_PASSWORD
     * before resolvePassword runs. The signature bytes come from KSSign.cmsSign.
     */
    public byte[] cmsSign(RSKSWCertificate cert, byte[] data, byte[] password) throws RSKSWException{
    	byte[] result = null;
    	byte[] pwd = null;
    	try {
            if(password == null || password.length == 0) {
                throw new RSKSWException(RSKSWException.RSKSW_ERR_INVALID_PASSWORD);
            }
            pwd = resolvePassword(cert, password);
             result = KSSign.cmsSign(cert,data, pwd);
    	} catch (RSKSWException e) {
    		throw e;
    	}
    	finally{
    		// clear password buffer
    		if (pwd != null) {
    			Arrays.fill(pwd, (byte) 0);
    		}
    	}

        return result;
    }
    /**
     * No emptiness check here: the password goes to resolvePassword as given, and the briefSign
     * result is returned.
     */
    public byte[] simpleSign(RSKSWCertificate cert, byte[] data, byte[] password) throws RSKSWException{
        byte[] result = null;
        byte[] pwd = null;
        try {
            pwd = resolvePassword(cert, password);
            result = KSSign.briefSign(cert,data, pwd);
        } catch (RSKSWException e) {
            throw e;
        }
        finally{
            // clear password buffer
            if (pwd != null) Arrays.fill(pwd, (byte) 0);
        }


        return result;
    }
    /**
     * Same password check as the three-argument cmsSign. withPwd is passed to KSSign without being
     * resolved, unlike in selfVerify, where it goes through resolvePassword first.
     */
    public byte[] cmsSign(RSKSWCertificate cert, byte[] data, byte[] password, byte[] withPwd) throws RSKSWException{
        byte[] result = null;
        byte[] pwd = null;
        try {
            if(password == null || password.length == 0) {
                throw new RSKSWException(RSKSWException.RSKSW_ERR_INVALID_PASSWORD);
            }
            pwd = resolvePassword(cert, password);
            result = KSSign.cmsSign(cert,data, pwd, withPwd);
        } catch (RSKSWException e) {
            throw e;
        }
        finally{
            // clear password buffer
            if (pwd != null) {
                Arrays.fill(pwd, (byte) 0);
            }
        }

        return result;
    }
    /**
     * A resolve failure also yields false, so the result does not tell a wrong password apart from
     * a resolve error.
     */
    public boolean checkPassword(RSKSWCertificate cert, byte[] password) {
    	byte[] pwd = null;
    	try {
    		pwd = resolvePassword(cert, password);
    		return cert.checkPassword(pwd);
    	} catch (RSKSWException e) {
    		return false;
    	}
    	finally{
    		// clear password buffer
    		if (pwd != null) Arrays.fill(pwd, (byte) 0);
    	}
    }
    /**
     * Same flow as simpleSign but through KSSign.koscomBriefSign; the password is not checked for
     * emptiness before resolving.
     */
    public byte[] koscomSimpleSign(RSKSWCertificate cert, byte[] data, byte[] password) throws RSKSWException{
        byte[] result = null;
        byte[] pwd = null;
        try {
            pwd = resolvePassword(cert, password);
            result = KSSign.koscomBriefSign(cert,data, pwd);
        } catch (RSKSWException e) {
            throw e;
        }
        finally{
            // clear password buffer
            if (pwd != null) Arrays.fill(pwd, (byte) 0);
        }
        return result;
    }
    /**
     * Validates every input, resolves the password without a certificate, and asks KSCmp for a new
     * certificate or, when recover is true, a recovery. After a non-null result, PIN-bio mode
     * saves the server's certificate and key with type 25865, and local-bio mode saves them with
     * the current mode id; other modes save nothing here. An IOException from saving is printed,
     * and the map is still returned.
     */
    public Hashtable issue(String nonce, String refVal, byte[] password, String IDN, int retry, int timeout, boolean recover) throws RSKSWException {
    	if(nonce == null || nonce.length() == 0 || refVal == null || refVal.length() == 0 || password == null|| password.length == 0 || IDN == null || IDN.length() == 0 || retry <= 0 || timeout <= 0)
    		throw new RSKSWException(RSKSWException.RSKSW_ERR_INVALID_INPUT);
    	byte[] pwd = null;
        Hashtable resultMap = null;
    	try{
    		pwd = resolvePassword(null, password);
            KSCmp cmp = new KSCmp();
            int actionType = RSKSWDefine.CERT_NEW;
            // The action type defaults to a new issue; only recover switches it.
            if(recover) actionType = RSKSWDefine.CERT_RECOVERY;
            resultMap = cmp.issue(nonce, refVal, pwd, IDN, retry, timeout, 256, actionType, context);
            if(resultMap != null) {
                String firstEntry = (String)resultMap.get(KSSha2.decodeString(""));
                String secondEntry = (String)resultMap.get(KSBigInt.decodeString(""));
                if(isPinBioMode(certPwdMode.getId())) {
                    savePinBioCert(cmp.getUserCertFromServer(), cmp.getUserKeyFromServer(), keyData, 25865);
                } else if(isLocalBioMode(certPwdMode.getId())) {
                    savePinBioCert(cmp.getUserCertFromServer(), cmp.getUserKeyFromServer(), keyData, certPwdMode.getId());
                }
            }
    	} catch (RSKSWException e){
    		throw e;
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    	finally{
    		// clear password buffer
    		if (pwd != null) Arrays.fill(pwd, (byte) 0);
    	}
    	return resultMap;
    }
    /**
     * Builds the data to verify. With withPwd null it is data alone, and both null is invalid
     * input. Otherwise it is data followed by the resolved withPwd, or the resolved withPwd alone
     * when data is null. For example, 5 data bytes and an 8-byte resolved withPwd give a 13-byte
     * buffer with the secret at indexes 5 to 12.
     */
    public int selfVerify(RSKSWCertificate cert, byte[] data, byte[] withPwd, byte[] password) {
    	String certPath = cert.getCertPath();
    	String keyPath = cert.getKeyPath();

    	KSPkcs8Util util = new KSPkcs8Util();
    	byte[] pwd1 = null;
    	byte[] pwd2 = null;
    	byte[] newData = null;
    	try {
    		// password is resolved first, so a bad password fails before withPwd is looked at.
    		pwd2 = resolvePassword(cert, password);

            if (withPwd == null) {
                if (data == null)
                    return RSKSWException.RSKSW_ERR_INVALID_INPUT;
                newData = data;
            } else {
                pwd1 = resolvePassword(cert, withPwd);
                if (data != null) {
                    // A fresh buffer is used here so appending the secret never writes into the
                    // caller's array.
                    newData = new byte[data.length + pwd1.length];
                    System.arraycopy(data, 0, newData, 0, data.length);
                    System.arraycopy(pwd1, 0, newData, data.length, pwd1.length);
                } else
                    newData = pwd1;
            }

    		return util.selfVerify(certPath, keyPath, newData, pwd2);
    	} catch (RSKSWException e) {
    		return e.errorCode;
    	}
    	finally{
    		// clear password buffers; the caller's data is left untouched
    		if (pwd1 != null) {
    			Arrays.fill(pwd1, (byte) 0);
    		}
    		// When newData is pwd1 itself, this zeroes the same array a second time.
    		if (newData != null && newData != data) {
    			Arrays.fill(newData, (byte) 0);
    		}
    		if (pwd2 != null) {
    			Arrays.fill(pwd2, (byte) 0);
    		}
    	}
    }
    /**
     * Same resolve-and-clear flow as the other signing methods, with the bytes produced by
     * KSSign.koscomSign.
     */
    public byte[] koscomSign(RSKSWCertificate cert, byte[] data, byte[] password) throws RSKSWException {
    	byte[] result = null;
    	byte[] pwd = null;
    	try{
    		pwd = resolvePassword(cert, password);
    		result = KSSign.koscomSign(cert, data, pwd);
    	} catch (RSKSWException e) {
    		throw e;
    	}
    	finally{
    		// clear password buffer
    		if (pwd != null) Arrays.fill(pwd, (byte) 0);
    	}
    	return result;
    }
    /**
     * message_len is passed to KSSign as raw bytes without being interpreted here, and the
     * password is not checked for emptiness.
     */
    public byte[] cmsSignDetached(RSKSWCertificate cert, byte[] password, byte[] message, byte[] message_len) throws RSKSWException {
    	byte[] result = null;
    	byte[] pwd = null;
    	try {
            pwd = resolvePassword(cert, password);

    		result = KSSign.cmsSignDetached(cert,message, pwd, message_len);
    	} catch (RSKSWException e) {
    		throw e;
    	}
    	finally{
    		// clear password buffer
    		if (pwd != null) Arrays.fill(pwd, (byte) 0);
    	}
    	return result;
    }
    /**
     * Calls the four-argument form with no data, so the verified content is the resolved withPwd
     * alone; a null withPwd therefore returns invalid input.
     */
    public int selfVerify(RSKSWCertificate cert, byte[] withPwd, byte[] password) {
    	return selfVerify(cert, null, withPwd, password);
    }

    private static String buildCertRootPath(String option, Context context) {
        String path = null;
        String state = Environment.getExternalStorageState();
        do {
            if(!state.equals(KSSha2.decodeString(""))) {
                if(option.equals(EMPTY_STRING) || option.equals("")) {
                    return new StringBuilder().insert(0, context.getApplicationInfo().dataDir).append(KSBigInt.decodeString("")).append("").append(KSSha2.decodeString("")).append("").toString();
                }
                else if(option.equals("") || option.equals("")) {
                    return new StringBuilder().insert(0, context.getApplicationInfo().dataDir).append(KSBigInt.decodeString("")).append("").append(KSSha2.decodeString("")).append("").toString();
                }
                else if(option.equals("")) {
                    return new StringBuilder().insert(0, context.getApplicationInfo().dataDir).append(KSBigInt.decodeString("")).append("").append(KSSha2.decodeString("")).append("").toString();
                }
                else if(option.equals("")) {
                    return new StringBuilder().insert(0, context.getApplicationInfo().dataDir).append(KSBigInt.decodeString("")).append("").append(KSSha2.decodeString("")).append("").toString();
                }
                else if(option.equals("")) {
                    return new StringBuilder().insert(0, context.getApplicationInfo().dataDir).append(KSBigInt.decodeString("")).append("").append(KSSha2.decodeString("")).append("").toString();
                }
                else if(option.equals("")) {
                    return new StringBuilder().insert(0, context.getApplicationInfo().dataDir).append(KSBigInt.decodeString("")).append("").append(KSSha2.decodeString("")).append("").toString();
                }
                else {
                    return new StringBuilder().insert(0, context.getApplicationInfo().dataDir).append(KSBigInt.decodeString("")).append("").append(KSSha2.decodeString("")).append(option).toString();
                }
            }
            else if(!Environment.getExternalStorageState().equals(KSBigInt.decodeString(""))) {
                break;
            }
            if(option.equals(EMPTY_STRING) || option.equals("")) {
                path = new StringBuilder().insert(0, SDCARD_ROOT).append(KSSha2.decodeString("")).append("").append(KSBigInt.decodeString("")).append("").toString();
                return path;
            }
            else if(option.equals("") || option.equals("")) {
                path = new StringBuilder().insert(0, SDCARD_ROOT).append(KSSha2.decodeString("")).append("").append(KSBigInt.decodeString("")).append("").toString();
                return path;
            }
            else if(option.equals("")) {
                path = new StringBuilder().insert(0, SDCARD_ROOT).append(KSSha2.decodeString("")).append("").append(KSBigInt.decodeString("")).append("").toString();
                return path;
            }
            else if(option.equals("")) {
                path = new StringBuilder().insert(0, SDCARD_ROOT).append(KSSha2.decodeString("")).append("").append(KSBigInt.decodeString("")).append("").toString();
                return path;
            }
            else if(option.equals("")) {
                path = new StringBuilder().insert(0, SDCARD_ROOT).append(KSSha2.decodeString("")).append("").append(KSBigInt.decodeString("")).append("").toString();
                return path;
            }
            return new StringBuilder().insert(0, SDCARD_ROOT).append(KSSha2.decodeString("")).append("").append(KSBigInt.decodeString("")).append(option).toString();
        } while(false);
        return path;
    }
    /**
     * Gets the key's random value through getRandom, then lets KSSign write the envelope into a
     * 10000-byte scratch buffer, including IDN bytes only when IDN is neither null nor empty. IDN
     * is encoded with the platform default charset.
     */
    public byte[] xwVid(RSKSWCertificate cert,  byte[] password, String IDN, byte[] exP) throws RSKSWException {
    	byte[] random = getRandom(cert, password);

		byte[] result = new byte[10000];
		int rv = 0;
		if(IDN == null || IDN.equals(EMPTY_STRING) ) {
			rv = KSSign.envIDNandRandomWhitoutIDN(result, random, random.length, exP, exP.length);
    	}
    	else {
    		rv = KSSign.envIDNandRandom(result, IDN.getBytes(), IDN.getBytes().length, random, random.length, exP, exP.length);
    	}

    	// A negative result becomes an exception carrying the number as text. Otherwise the first
    	// rv bytes are copied out, so the returned array is exactly rv bytes long.
    	if(rv < 0) {
    		throw new RSKSWException(Integer.toString(rv));
    	}

    	byte[] tempBuffer = new byte[rv];
    	System.arraycopy(result, 0, tempBuffer, 0, rv);
    	return tempBuffer;
    }
    /**
     * Writes a certificate and key pair under savePath, adding the trailing suffix when it is
     * missing. GPKI certificates go into one of two subfolders, chosen by whether the policy OID
     * starts with a fixed prefix, and the files are named by subject CN. Other certificates go
     * into a directory built by buildSubjectPath from the organisation and subject DN. Any
     * exception yields false.
     */
    private static boolean saveCertFiles(String savePath, byte[] cert, byte[] key, Context context) {
    	String cachePath = null;
    	boolean rv = false;
    	if(savePath == null) return rv;

    	try {
	        if (!savePath.endsWith(KSSha2.decodeString(""))) {
                savePath = new StringBuilder().insert(0, savePath).append(KSBigInt.decodeString("")).toString();
            }
	        KSX509Util x509Util = new KSX509Util(cert);
	        if (x509Util.isGPKI()) {
	        	String policyOrg = KSSha2.decodeString("");
	            String type = x509Util.getPolicyOID() == null ? null : new String(x509Util.getPolicyOID());

	            if (type.startsWith(policyOrg))
	                cachePath = new StringBuilder().insert(0, savePath).append(KSBigInt.decodeString("")).toString();
	            else
	                cachePath = new StringBuilder().insert(0, savePath).append(KSSha2.decodeString("")).toString();
	            // subject cn. case Gpki
	            String cn = new String(x509Util.subject.getCn());
	            String certOut = new StringBuilder().insert(0, cachePath).append(cn).append(KSBigInt.decodeString("")).toString();
	            String keyOut = new StringBuilder().insert(0, cachePath).append(cn).append(KSSha2.decodeString("")).toString();
	            // Canonical paths are compared, so a CN whose path leaves savePath returns false
	            // before any directory is made or file written.
	            if (!isWithinDir(savePath, certOut) || !isWithinDir(savePath, keyOut)) {
	                return false;
	            }
                new File(cachePath).mkdirs();
	            RSKSWUtils.saveFileAppend(certOut, cert, false);
	            RSKSWUtils.saveFileAppend(keyOut, key, false);
	        } else {
	            String org = new String(x509Util.subject.getO());
	            String firstName = x509Util.getSubjectDn();
                KSCertificateLoader.initDir(savePath, context);
                String baseDir = savePath;
                savePath = new StringBuilder().insert(0, savePath).append(EMPTY_STRING).toString();
                savePath = buildSubjectPath(savePath, org, firstName);
                String certOut = new StringBuilder().insert(0, savePath).append(KSBigInt.decodeString("")).toString();
                String keyOut = new StringBuilder().insert(0, savePath).append(KSSha2.decodeString("")).toString();
                // baseDir keeps the path from before buildSubjectPath, so the DN-derived directory
                // and both files are checked against the directory the caller chose.
                if (!isWithinDir(baseDir, savePath) || !isWithinDir(baseDir, certOut) || !isWithinDir(baseDir, keyOut)) {
                    return false;
                }
                new File(savePath).mkdirs();

                RSKSWUtils.saveFileAppend(certOut, cert, false);
                RSKSWUtils.saveFileAppend(keyOut, key, false);
            }
            rv = true;
        } catch (Exception e1) {
            e1.printStackTrace();
            rv = false;
        }
        return rv;
    }
    /**
     * Same layout and containment checks as saveCertFiles, but it creates savePath first. For
     * non-GPKI certificates it can also write key2 as a third file beside the pair; GPKI
     * certificates ignore key2 and type.
     */
    private static boolean saveCertFilesWithMode(String savePath, byte[] cert, byte[] priKey, byte[] key2, int type, Context context) throws IOException {
    	String cachePath = null;
    	boolean rv = false;
    	if(savePath == null) return rv;

    	try {
    		File f = new File(savePath);
    		if (!f.exists()) {
    			f.mkdirs();
    		}
			if (!savePath.endsWith(KSBigInt.decodeString(""))) savePath = new StringBuilder().insert(0, savePath).append(KSSha2.decodeString("")).toString();
			
            KSX509Util x509Util = new KSX509Util(cert);
            if (x509Util.isGPKI()) {
            	String policyOrg = KSBigInt.decodeString("");
                String policyOID = x509Util.getPolicyOID() == null ? null : new String(x509Util.getPolicyOID());

                if (policyOID.startsWith(policyOrg))
                    cachePath = new StringBuilder().insert(0, savePath).append(KSSha2.decodeString("")).toString();
                else
                    cachePath = new StringBuilder().insert(0, savePath).append(KSBigInt.decodeString("")).toString();
                String name = new String(x509Util.subject.getCn());
                String certOut = new StringBuilder().insert(0, cachePath).append(name).append(KSSha2.decodeString("")).toString();
                String keyOut = new StringBuilder().insert(0, cachePath).append(name).append(KSBigInt.decodeString("")).toString();
                if (!isWithinDir(savePath, certOut) || !isWithinDir(savePath, keyOut)) {
                    return false;
                }
                new File(cachePath).mkdirs();
                RSKSWUtils.saveFileAppend(certOut, cert, false);
                RSKSWUtils.saveFileAppend(keyOut, priKey, false);
            } else {
                String org = new String(x509Util.subject.getO());
                String firstName = x509Util.getSubjectDn();
                KSCertificateLoader.initDir(savePath, context);
                String baseDir = savePath;
                savePath = new StringBuilder().insert(0, savePath).append(EMPTY_STRING).toString();
                savePath = buildSubjectPath(savePath, org, firstName);
                String certOut = new StringBuilder().insert(0, savePath).append(KSSha2.decodeString("")).toString();
                String keyOut = new StringBuilder().insert(0, savePath).append(KSBigInt.decodeString("")).toString();
                if (!isWithinDir(baseDir, savePath) || !isWithinDir(baseDir, certOut) || !isWithinDir(baseDir, keyOut)) {
                    return false;
                }
                new File(savePath).mkdirs();

                RSKSWUtils.saveFileAppend(certOut, cert, false);
                RSKSWUtils.saveFileAppend(keyOut, priKey, false);
                if(key2 != null) {
                	String fullPath = new StringBuilder().insert(0, savePath).append(KSSha2.decodeString("")).toString();
                	// For any type except 25865, the name gets type minus 25856 formatted with a
                	// fixed pattern, so type 25858 formats 2. Type 25865 uses a fixed suffix
                	// instead.
                	if(type != 25865) {
                		fullPath = new StringBuilder().insert(0, fullPath).append(String.format(KSBigInt.decodeString(""), (type - 25856))).toString();
                	}
                	else {
                		fullPath = new StringBuilder().insert(0, fullPath).append(KSSha2.decodeString("")).toString();
                	}
                	// Logs the low byte of type together with the path; 25865 is 0x6509, so 9 is
                	// logged.
                	RSKSWLog.i(EMPTY_STRING, new StringBuilder().insert(0, (0xFF & type)).append(KSBigInt.decodeString("")).append(fullPath).toString());
                	RSKSWUtils.saveFileAppend(fullPath, key2, false);
                }
            }
            rv = true;
        } catch (Exception e1) {
            RSKSWLog.printStackTrace(e1);
            rv = false;
        }
        return rv;
    }
    /**
     * Switches certSavingDir to the in-app location for one write, then restores the previous
     * mode, which recomputes the directory from that mode.
     */
    protected boolean saveBioCertToDir(byte[] cert, byte[] authKey, byte[] key2, int type) throws IOException, RSKSWException{
    	int prev = certSavingMode;
    	boolean result = false;
    	setCertSavingMode(CERT_IN_APP);
    	result = saveCertFilesWithMode(certSavingDir, cert, authKey, key2, type, context);
    	setCertSavingMode(prev);
    	return result;
    }
    /**
     * Reads the random value out of the encrypted key data using the resolved password; xwVid
     * places this value in its envelope.
     */
    public byte[] getRandom(RSKSWCertificate cert,  byte[] password) throws RSKSWException {
    	KSPkcs8Util pkcs8 = new KSPkcs8Util();
    	byte[] pwd = null;
    	try {
    		pwd = resolvePassword(cert, password);
    		return pkcs8.getRandom(cert.getKeyData(), pwd);
    	} catch (RSKSWException e){
    		throw e;
    	}
    	finally {
    		if (pwd != null) Arrays.fill(pwd, (byte) 0);
    	}

    }
    /**
     * Writes the pair directly under savePath plus the subject DN, without the GPKI or
     * organisation layout. A path that leaves the base, or a failed canonicalisation, returns
     * false before any directory is made. A write failure returns false after the directory may
     * already exist.
     */
    public boolean savePrivateCert(byte[] cert, byte[] key, String savePath) throws RSKSWException{
    	if(savePath == null) return false;
    	if (!savePath.endsWith(KSSha2.decodeString(""))) savePath = new StringBuilder().insert(0, savePath).append(KSBigInt.decodeString("")).toString();
    	KSX509Util x509Util = new KSX509Util(cert);
    	String baseDir = savePath;
    	savePath = new StringBuilder().insert(0, savePath).append(x509Util.getSubjectDn()).toString();
		String certOut = (new StringBuilder().insert(0, savePath).append(KSSha2.decodeString(""))).toString();
		String keyOut = (new StringBuilder().insert(0, savePath).append(KSBigInt.decodeString(""))).toString();
		try {
			if (!isWithinDir(baseDir, savePath) || !isWithinDir(baseDir, certOut) || !isWithinDir(baseDir, keyOut)) {
				return false;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		File f = new File(savePath);
		if(!f.exists()) {
			f.mkdirs();
		}
		try {
			RSKSWUtils.saveFileAppend(certOut, cert, false);
	        RSKSWUtils.saveFileAppend(keyOut, key, false);
	        return true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Same save-then-restore sequence as saveBioCertToDir, exposed publicly.
     */
    public boolean savePinBioCert(byte[] cert, byte[] authKey, byte[] key2, int type) throws IOException, RSKSWException {
    	int prev = certSavingMode;
    	boolean result = false;
    	setCertSavingMode(CERT_IN_APP);
    	result = saveCertFilesWithMode(certSavingDir, cert, authKey, key2, type, context);
    	setCertSavingMode(prev);
    	return result;
    }
    /**
     * Uses whichever certSavingDir the last setCertSavingMode produced, with no third key file.
     */
    public boolean saveCert(byte[] cert, byte[] key) throws IOException {
		return saveCertToDir(certSavingDir, cert, key, context);
    }
    /**
     * Saves the signing pair first and the KM pair second, through a different writer. The &&
     * means a failed first save skips the KM save, and a failed KM save returns false while the
     * first pair stays on disk.
     */
    public boolean saveCert(byte[] cert, byte[] key, byte[] kmCert, byte[] kmKey) throws IOException {
        boolean rv = false;
        if(saveCertToDir(certSavingDir, cert, key, context) && saveCertFiles(certSavingDir, kmCert, kmKey, context))
            rv = true;
        else
            rv = false;

        return rv;
    }
    /**
     * Passes null key2 and type 0, so only the certificate and key files are written.
     */
    private static boolean saveCertToDir(String saveDir, byte[] cert, byte[] key, Context context) throws IOException {
    	return saveCertFilesWithMode(saveDir, cert, key, null, 0, context);
    }
    /**
     * Uses type 25865, which makes saveCertFilesWithMode use its fixed key2 suffix.
     */
    public boolean savePinBioCert(byte[] cert, byte[] key, byte[] key2) throws IOException , RSKSWException{
    	return savePinBioCert(cert, key, key2, 25865);
    }

    /**
     * Requires local-bio or multi-authenticator mode. In multi-authenticator mode it scans the
     * certificate directory and maps each matching file name to a type code, or 0 when none of the
     * three known names matches. In local-bio mode it switches the password mode to local bio and
     * returns the certificate's stored list.
     */
    public int[] oidListOfAuthnrKey(RSKSWCertificate cert) throws RSKSWException {
    	if(!(isLocalBioMode(getCertPwdMode().getId()) || isMultiAuthnrMode(getCertPwdMode().getId()))) {
    		throw new RSKSWException(RSKSWException.RSKSW_ERR_BIO_NOT_SUPPORTED_IN_DEFAULT_KEY_TYPE);
    	}
    	if(isMultiAuthnrMode(getCertPwdMode().getId())) {
	    	int j = 0;
	    	int[] fixedNum = new int[4];
	    	File f = new File(cert.getDirPath());
	    	File[] files = f.listFiles();
	    	for (File file : files) {
				if(file.getName().contains(KSBigInt.decodeString(""))) {
					if(file.getName().contains(MULTI_AUTHNR_KEY_FILE(RSKSWConstCertPwdMode.MULTIAUTHNR_FINGER.getId())))
						fixedNum[j++] = 25858;
					else if(file.getName().contains(MULTI_AUTHNR_KEY_FILE(RSKSWConstCertPwdMode.MULTIAUTHNR_PIN.getId())))
						fixedNum[j++] = 25865;
					else if(file.getName().contains(MULTI_AUTHNR_KEY_FILE(RSKSWConstCertPwdMode.MULTIAUTHNR_PATTERN.getId())))
						fixedNum[j++] = 25866;
                    else
                        fixedNum[j++] = 0;
				}
			}
	    	// Trims the four-slot buffer to the j codes found; two matching files give a
	    	// two-element array.
	    	int num[] = new int[j];
	    	System.arraycopy(fixedNum, 0, num, 0, j);

	    	return num;
    	}
    	else {
    		setCertPwdModeLocalBio(null);
	    	return cert.readOidList();
    	}
    }
    /**
     * In multi-authenticator mode it deletes that authenticator's key file and refuses type 0, so
     * the default key stays. In local-bio mode it removes the entry from the encrypted key, saves
     * the certificate with the changed key, and deletes the per-type file if present.
     */
    public int delMultiAuthnrKey(RSKSWCertificate cert, int type) throws Exception {
    	if(!(isLocalBioMode(getCertPwdMode().getId()) || isMultiAuthnrMode(getCertPwdMode().getId()))) {
    		return RSKSWException.RSKSW_ERR_BIO_NOT_SUPPORTED_IN_DEFAULT_KEY_TYPE;
    	}
    	if(isMultiAuthnrMode(getCertPwdMode().getId())) {
    		if(type == 0) return RSKSWException.RSKSW_ERR_BIO_SHOULD_LEFT_DEFAULT_KEY;

    		// Must run before the path is built, because MULTI_AUTHNR_KEY_FILE takes its id from
    		// the mode this call sets.
    		setCertPwdModeMultiAuthnr(type);

    		String path = new StringBuilder().insert(0, cert.getDirPath()).append(MULTI_AUTHNR_KEY_FILE(getCertPwdMode().getId())).toString();
    		File authFile = new File(path);
    		if(!authFile.exists()) {
    			return RSKSWException.RSKSW_ERR_BIO_NONEXIST_KEYTYPE;
    		}
    		authFile.delete();
    	}
    	else {
    		if(!isLocalBioMode(getCertPwdMode().getId())) {
    			return RSKSWException.RSKSW_ERR_BIO_NOT_SUPPORTED_IN_DEFAULT_KEY_TYPE;
    		}

    		setCertPwdModeLocalBio(null);
    		byte[] changedEnc = cert.deleteKeyInfo(type);
    		// The saving mode is left on CERT_IN_APP after this method returns.
    		setCertSavingMode(CERT_IN_APP);
    		saveCert(cert.getCertData(), changedEnc);

    		File oldFile = new File(cert.getE1Path(type));
    		if(oldFile.exists())
    			oldFile.delete();
    	}
		return 0;

    }
    /**
     * After the mode and input checks, multi-authenticator mode re-encrypts the old
     * authenticator's key file from the old resolved secret to the new one. It writes the result
     * back to that same file, and returns an invalid-password error when re-encryption yields
     * null. Local-bio mode has the certificate add a key entry and saves the result in the in-app
     * directory under chAuthIdx.
     */
    public int addMultiAuthnrKey(RSKSWCertificate cert, int oldAuthIdx, byte[] oldPwd, int chAuthIdx, byte[] newPwd, String bioDescriptor) throws Exception {

    	if(!(isLocalBioMode(getCertPwdMode().getId()) || isMultiAuthnrMode(getCertPwdMode().getId()))) {
    		return RSKSWException.RSKSW_ERR_BIO_NOT_SUPPORTED_IN_DEFAULT_KEY_TYPE;
    	}
    	if(oldPwd == null || oldPwd.length == 0 || newPwd == null || newPwd.length == 0 ) {
    		return RSKSWException.RSKSW_ERR_INVALID_PASSWORD;
    	}
    	else if(bioDescriptor == null || bioDescriptor.length() == 0) {
    		return RSKSWException.RSKSW_ERR_INVALID_INPUT;
    	}

    	if(isMultiAuthnrMode(getCertPwdMode().getId())) {
	    	String dirPath = cert.getDirPath();
    		setCertPwdModeMultiAuthnr(oldAuthIdx);

    		// A missing key file for oldAuthIdx reports an I/O error before anything is read or
    		// resolved.
    		if(!(new File(new StringBuilder().insert(0, dirPath).append(MULTI_AUTHNR_KEY_FILE(getCertPwdMode().getId())).toString()).exists())) {
	    		return RSKSWException.RSKSW_ERR_IO;
	    	}

    		byte[] priKey = RSKSWUtils.readFile(new StringBuilder().insert(0, dirPath).append(MULTI_AUTHNR_KEY_FILE(getCertPwdMode().getId())).toString());

            byte[] pin = resolveAuthnrPassword(cert, oldPwd, oldAuthIdx);
            byte[] newPin = resolveAuthnrPassword(cert, newPwd, chAuthIdx);

	    		byte[] changedEnc = new KSPkcs8Util().makeChangedBytePwdPrivateKey(priKey, pin, newPin);
	    		if(changedEnc == null) {
	    			return RSKSWException.RSKSW_ERR_INVALID_PASSWORD;
	    		}
	    		RSKSWUtils.saveFileAppend(new StringBuilder().insert(0, dirPath).append(MULTI_AUTHNR_KEY_FILE(getCertPwdMode().getId())).toString(), changedEnc, false);
    	}
    	else {
    		if(!isLocalBioMode(getCertPwdMode().getId())) {
    			return RSKSWException.RSKSW_ERR_BIO_NOT_SUPPORTED_IN_DEFAULT_KEY_TYPE;
    		}

            byte[] pin = resolveAuthnrPassword(cert, oldPwd, oldAuthIdx);
            byte[] newPin = resolveAuthnrPassword(cert, newPwd, chAuthIdx);

    		setCertPwdModeLocalBio(null);
    		byte[] changedEnc = cert.addKeyInfo(oldAuthIdx, pin, chAuthIdx, newPin, bioDescriptor);
    		saveBioCertToDir(cert.getCertData(), changedEnc, keyData, chAuthIdx);
    	}
		return 0;
    }
    /**
     * Decodes the PKCS#12 data with the given PKCS#5 mode and returns a negative decoder code
     * unchanged. With no path, the pair (plus the KM pair when both KM parts are present) goes
     * through saveCert into certSavingDir; with a path it goes to savePrivateCert. retval is the
     * decoder's value, and the save methods' boolean results do not change it.
     */
    public int pfxDecode(byte[] inFile, byte[] pwd, int pkcs5Mode, String path) throws Exception {
    	int retval = 0;

    	KSPkcs12 p12 = new KSPkcs12();
    	retval = p12.RSKSW_PKCS12_PFX_DecodeEx(inFile, inFile.length, pwd, pwd.length, pkcs5Mode);

    	if(retval < 0) {

    		return retval;
    	}

    	if(path == null) {
	    	if(p12.getKmCert() != null && p12.getKmKey() != null) {
	    		saveCert(p12.getCert(), p12.getPriKey(), p12.getKmCert(), p12.getKmKey());
	    	}
	    	else {
	    		saveCert(p12.getCert(), p12.getPriKey());
	    	}
    	}
    	else {
    		savePrivateCert(p12.getCert(), p12.getPriKey(), path);
    	}

    	// Runs after both getters have been read by the save calls, since their values are needed
    	// there.
    	p12.reset();
    	return retval;
    }

    /**
     * Linear search of the last reloaded list for an exact subject DN match. It returns the first
     * match, or null when nothing matches or no reload has run, because count is then 0.
     */
    public RSKSWCertificate getCertBySubjectDn(String value) {
        RSKSWCertificate rv = null;
        for (int i = 0; i < count(); i++) {
            RSKSWCertificate rskswCert = (RSKSWCertificate) certs.get(i);
            if (rskswCert.getSubjectDn().equals(value)) {
                rv = rskswCert;
                break;
            }
        }
        return rv;
    }
    /**
     * Passes a null path, so the decoded pair is saved into certSavingDir.
     */
    public int pfxDecode(byte[] inFile, byte[] pwd, int pkcs5Mode) throws Exception {
    	return pfxDecode(inFile, pwd, pkcs5Mode, null);
    }
    /**
     * Includes the KM pair when KM certificate data exists; that branch also reads the KM key data
     * and its length.
     */
    public byte[] pfxEncode(RSKSWCertificate cert, byte[] pwd) throws Exception {
    	KSPkcs12 p12 = new KSPkcs12();

    	byte[] output = null;
    	if(cert.getKmCertData() != null) {
    		output = p12.RSKSW_PKCS12_PFX_EncodeEx(cert.getCertData(), cert.getCertData().length, cert.getKeyData(), cert.getKeyData().length,
    										   cert.getKmCertData(), cert.getKmCertData().length, cert.getKmKeyData(), cert.getKmKeyData().length,
    										   pwd, pwd.length);
    	}
    	else {
    		output = p12.RSKSW_PKCS12_PFX_Encode(cert.getCertData(), cert.getCertData().length, cert.getKeyData(), cert.getKeyData().length, pwd, pwd.length);
    	}

    	return output;
    }
    /**
     * Appends a fixed segment and org to savePath and lets KSCertificateLoader map that
     * organisation path to a user path. It then appends another fixed segment and the subject DN.
     */
    private static String buildSubjectPath(String savePath, String org, String firstName) {
		String rv = null;
		rv = KSCertificateLoader.getUserPathFromOrgPath(new StringBuilder().insert(0, savePath).append(KSBigInt.decodeString("")).append(org).toString());

		rv = new StringBuilder().insert(0, rv).append(KSSha2.decodeString("")).append(firstName).toString();

		return rv;
	}
    /**
     * Compares canonical paths, which resolve . and .. and symbolic links, so the test applies to
     * where each path really points. The separator is added to the base before the prefix test, so
     * /data/app does not accept /data/app2, and the base itself also counts as inside. An
     * IOException from canonicalisation propagates to the caller.
     */
    private static boolean isWithinDir(String baseDir, String path) throws IOException {
        String base = new File(baseDir).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }
    /**
     * The base multi-authenticator mode id maps to a fixed name. Any other id is formatted as its
     * offset from that base, so base plus 2 formats 2.
     */
    public static String MULTI_AUTHNR_KEY_FILE(int certPwdModeIndex) {
    	String path = null;

    	if(certPwdModeIndex == RSKSWConstCertPwdMode.MULTIAUTHNR.getId()) {
    		path = KSSha2.decodeString("");
    	}
    	else {
    		path = String.format(KSBigInt.decodeString(""), certPwdModeIndex - RSKSWConstCertPwdMode.MULTIAUTHNR.getId());
    	}

    	return path;
    }
}
