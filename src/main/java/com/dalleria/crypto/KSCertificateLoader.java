/*
 * Loads certificate files from directory trees on device storage into RSKSWCertificate objects,
 * then offers static filters over the results. The storage root is either the external storage
 * path or the app's data directory, and initDir creates the expected layout under a base directory
 * before anything is read: one folder per issuer name plus Certificate/class1 and class2.
 * getCertificateList walks each base directory in one of two ways. It either reads the per-issuer
 * user folders through readSubdirCertificates, or it reads the class2 and then the class1 folders
 * through readCertificatesFromDir. All members are static and share no state.
 */
package com.dalleria.crypto;

import android.content.Context;
import android.os.Environment;

import com.dalleria.ksw.RSKSWCertificate;
import com.dalleria.ksw.RSKSWException;
import com.dalleria.ksw.RSKSWLog;
import com.dalleria.ksw.RSKSWUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 인증서를 로드하는 동작을 정의한다.
 *
 */
public final class KSCertificateLoader implements KSCertificateDirectory
{

	/**
	 * Builds a fresh array on each call; its order fixes the order in which initDir creates issuer
	 * folders and in which the loaders visit them and add certificates.
	 */
	private static String[] issuerDirNames() {
		return new String[] {"KISA", "yessign", "SignKorea", "KICA", "CrossCert", "TradeSign", "", "INIPASS",};
	}

	private static boolean isExternalStorageMounted() {
		// Only an exact match between the storage state and the decoded constant counts as
		// mounted.
		if (Environment.getExternalStorageState().equals(KSHmacSha.decodeString("")))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Returns the joinPath result when the storage check passes, otherwise the application's
	 * private data directory.
	 */
	public static String getDefaultStorageRoot(Context context)
	{
		if (isExternalStorageMounted())
		{
			return joinPath(SDCARD_ROOT);
		}
		else
		{
			return context.getApplicationInfo().dataDir;
		}
	}

	private static void initDefaultDir(Context context)
	{
		initDir(getDefaultStorageRoot(context), context);
	}

	/**
	 * Appends each part in turn, inserting the KSHmacSha decoded string before a part whenever the
	 * text built so far does not end with the RSKSWException decoded string.
	 */
	private static String joinPath(String... paths) {
		String realPath = "";
		for (String path : paths) {
			if (!realPath.endsWith(RSKSWException.decodeString("")))
			{
				realPath += KSHmacSha.decodeString("");
			}

			realPath += path;
		}
		return realPath;
	}

	/**
	 * Precondition: path must name a listable directory, because the length of file.list() is read
	 * without a null check.
	 */
	public static String getUserPathFromOrgPath(String path)
	{
		File file = new File(path);
		String userPath = null;

		int nFileCount = 0;
		String[] fileNames = null;
		fileNames = file.list();
		nFileCount = fileNames.length;
		if(nFileCount > 0)
		{
			// The loop lists the directory again; if several entries match ignoring case, the last
			// one listed wins.
			for (String fileName : file.list()) {
				if(fileName.equalsIgnoreCase(RSKSWException.decodeString("")))
				{
					userPath = file+KSHmacSha.decodeString("")+fileName;
				}
			}
		}

		// Without a match the fallback path ends in USER, so this method never returns null.
		if(userPath == null)
		{
			userPath = file+RSKSWException.decodeString("")+"USER";
		}

		return userPath;
	}

	/**
	 * 하위 디렉터리마다 인증서를 불러와 유효한 것만 모은다.
	 *
	 * @param path
	 * @throws IOException
	 */
	private static List readSubdirCertificates(String path) throws IOException {

		List certList = null;
		RSKSWCertificate cert = null;

		File rootDir = new File(path);
		String[] subDirs = rootDir.list();

		// Returns null, not an empty list, when the directory is missing, unlistable or empty;
		// getCertificateList checks for null before iterating.
		if (subDirs == null || subDirs.length == 0)
		{
			return null;
		}


		certList = new ArrayList();
		for (String keydirName : subDirs) {

			File keydirFile = new File(path + RSKSWException.decodeString("") + keydirName);
			// Plain files at this level are skipped; only subdirectories are treated as key
			// folders.
			if (keydirFile.isDirectory() == false)
				continue;

			String certFileName = path + KSHmacSha.decodeString("") + keydirName + RSKSWException.decodeString("");

			File certFile = new File(certFileName);
			if(certFile.exists() == false)
			{
				continue;
			}
			byte[] data = null;
			try {
				data = RSKSWUtils.readFile(certFileName);
				// Missing or empty certificate data skips this folder without logging.
				if (data == null || data.length == 0)
					continue;
				cert = new RSKSWCertificate(data, path + KSHmacSha.decodeString("") + keydirName + RSKSWException.decodeString(""));
			} catch (RSKSWException e) {
				RSKSWLog.printStackTrace(e);
				continue;
			}

			// Keeps a certificate only if it passes both the format check and the issuer-path
			// check.
			if (cert.isValidFormat() == false || cert.isInIssuerPath() == false)
				continue;

			certList.add(cert);

		}

		return certList;

	}

	/**
	 * Returns an empty Vector when the directory does not exist, but throws when it exists and
	 * cannot be listed.
	 */
	private static Vector readCertificatesFromDir(String dir) throws Exception {
		File f = new File(dir);
		Vector vcResult = new Vector();
		RSKSWCertificate cert = null;

		if (f.exists()) {
			String[] files = f.list();

			if (files == null) { throw new Exception(); }

			byte[] bData = null;
			String strName = null;
			String strPath = dir;
			String strRefPath = null;
			for (int i = 0, size = files.length; i < size; i++) {
				// Only entries whose name contains the decoded marker are loaded; the others are
				// ignored.
				if (files[i].indexOf(RSKSWException.decodeString("")) != -1) {

					strName = strPath + KSHmacSha.decodeString("") + files[i];
					// The reference path is the file path with each occurrence of one decoded
					// string replaced by another.
					strRefPath = strName.replace(RSKSWException.decodeString(""), KSHmacSha.decodeString(""));

					// Any failure reading or parsing one file is swallowed without a log, so that
					// file is simply left out.
					try {
						bData = RSKSWUtils.readFile(strName);
						cert = new RSKSWCertificate(bData, dir, strName, strRefPath);
						vcResult.addElement(cert);
					} catch (Exception e)	{}
				}
			}
		}

		return vcResult;
	}

	/**
	 * 디렉터리를 인증서에 적합한 구조로 초기화
	 */
	public static void initDir(String baseDir, Context context)
	{
		// Every mkdirs call is guarded by exists, and mkdirs also creates missing parents, so
		// calling initDir again on a prepared tree creates nothing new.
		File certBaseDir = new File(baseDir + RSKSWException.decodeString("") + "");
		if (!certBaseDir.exists())
			certBaseDir.mkdirs();

		String[] issuerDirs = issuerDirNames();

		for (String issuerDir : issuerDirs) {
			File file = new File(baseDir + KSHmacSha.decodeString("") + "" + RSKSWException.decodeString("") + issuerDir);
			if (!file.exists())
				file.mkdirs();
		}

		File file = new File(baseDir + KSHmacSha.decodeString("") + "");
		if (!file.exists())
			file.mkdirs();

		file = new File(baseDir + RSKSWException.decodeString("") + "" + KSHmacSha.decodeString("") + "Certificate");
		if (!file.exists())
			file.mkdirs();

		file = new File(baseDir + RSKSWException.decodeString("") + "" + KSHmacSha.decodeString("") + "Certificate" + RSKSWException.decodeString("") + "class1");
		if (file.exists() == false) {
			file.mkdirs();
		}

		file = new File(baseDir + KSHmacSha.decodeString("") + "" + RSKSWException.decodeString("") + "Certificate" + KSHmacSha.decodeString("") + "class2");
		if (file.exists() == false) {
			file.mkdirs();
		}
	}

	/**
	 *
	 * 루트 인증서 리스트를 보여준다.
	 */
	public static ArrayList getRootCertificateList(Context context)
	{
		// baseDir is computed before initDefaultDir runs. An issuer folder with no certificate
		// file is left out, so the list holds at most one entry per issuer name.
		ArrayList rootCerts = new ArrayList();
		String baseDir = joinPath(getDefaultStorageRoot(context), "");
		initDefaultDir(context);
		String[] issuerDirs = issuerDirNames();

		for (String issuerDirName : issuerDirs) {
			RSKSWCertificate rootCert = loadCertificate(baseDir + issuerDirName);
			if (rootCert != null) {
				rootCerts.add(rootCert);
			}
		}

		return rootCerts;
	}

	public static ArrayList getCACertificateList(Context context)
	{
		// Runs the same steps as getRootCertificateList over the same issuer folders.
		ArrayList rootCerts = new ArrayList();
		String baseDir = joinPath(getDefaultStorageRoot(context), "");
		initDefaultDir(context);
		String[] issuerDirs = issuerDirNames();

		for (String issuerDirName : issuerDirs) {

			RSKSWCertificate rootCert = loadCertificate(baseDir + issuerDirName);
			if (rootCert != null) {
				rootCerts.add(rootCert);
			}
		}

		return rootCerts;
	}

	/**
	 * 인증서 하나의 경로를 참조하고 다루는 동작을 정의한다.
	 *
	 */
	private static RSKSWCertificate loadCertificate(String path)
	{
		RSKSWCertificate cert = null;
		byte[] data = null;
		// Returns null when the file is absent or the constructor throws RSKSWException.
		String filePath = path + RSKSWException.decodeString("");

		File certFile = new File(filePath);
		if (certFile.exists())
		{
			try {
				data = RSKSWUtils.readFile(filePath);
			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				cert = new RSKSWCertificate(data, path, filePath, "null");
			} catch (RSKSWException e) {
				e.printStackTrace();
				return null;
			}
		}
		return cert;
	}

	/**
	 * 주어진 디렉터리들로부터 인증서를 불러오는 함수이다.
	 *
	 * @throws RSKSWException
	 * @throws IOException
	 */
	public static Iterable getCertificateList(Context context, ArrayList setCaDirs,  String orgPath) throws RSKSWException, IOException
	{
		// Certificates are appended in order: by base directory first, then by issuer order in the
		// first branch, or class2 before class1 in the second.
		List result = new ArrayList();
		List certList = null;
		String excCA = "";

		// When orgPath equals excCA, each issuer folder is resolved to its user folder and read
		// with issuer-path checks; otherwise the Certificate class folders are read and only the
		// format is checked.
		if (orgPath.equals(excCA)) {
			for (Object object : setCaDirs) {
				String caDir = (String) object;
				// initDir runs first so the folders to be listed exist; getUserPathFromOrgPath
				// fails on a folder it cannot list.
				initDir(caDir, context);

				for (String issuerName : issuerDirNames()) {
					String path = getUserPathFromOrgPath(caDir + orgPath + KSHmacSha.decodeString("") + issuerName);
					certList = readSubdirCertificates(path);
					if (certList != null) {
						for (Object o : certList) {
							RSKSWCertificate cert = (RSKSWCertificate) o;
							result.add(cert);
						}
					}
				}
			}
		}
		else {
			for (Object object : setCaDirs) {
				String caDir = (String) object;
				initDir(caDir, context);

				// An exception in either read ends work on this base directory; certificates
				// already added from class2 stay in the result and the next base directory is
				// still processed.
				try {
					certList = readCertificatesFromDir(caDir + RSKSWException.decodeString("") + orgPath + KSHmacSha.decodeString("") + "Certificate" + RSKSWException.decodeString("") + "class2");

					if (certList != null) {
						for (Object o : certList) {
							RSKSWCertificate cert = (RSKSWCertificate) o;
							if (cert.isValidFormat()) {
								result.add(cert);
							}
						}
					}

					certList = readCertificatesFromDir(caDir + KSHmacSha.decodeString("") + orgPath + RSKSWException.decodeString("") + "Certificate" + KSHmacSha.decodeString("") + "class1");

					if (certList != null) {
						for (Object o : certList) {
							RSKSWCertificate cert = (RSKSWCertificate) o;
							if (cert.isValidFormat()) {
								result.add(cert);
							}
						}
					}
				} catch(Exception exception) {
					certList = new ArrayList();
				}
			}
		}
		return result;
	}

	/**
	 * 지정된 경로들로부터 인증서를 로드한다.
	 *
	 * @throws IOException
	 */
	public static Iterable getNPKICerts(Context context, ArrayList setCaDirs) throws RSKSWException, IOException {
		// Delegates with a fixed orgPath literal; getGPKICerts passes the same literal, so both
		// return the same list for the same directories.
		return getCertificateList(context, setCaDirs, "");
	}

	public static Iterable getGPKICerts(Context context, ArrayList setCaDirs) throws RSKSWException, IOException {
		return getCertificateList(context, setCaDirs, "");
	}

	/**
	 * Both ends of subPath are normalised with decoded strings. The root is the app data directory
	 * when rootPath differs from the decoded constant, and external storage otherwise.
	 */
	public static String getAbsolutePath(String rootPath, String subPath, Context context) {

		if (subPath.endsWith(KSHmacSha.decodeString("")) == false) {
			subPath = subPath + RSKSWException.decodeString("");
		}
		if (subPath.startsWith(KSHmacSha.decodeString("")) == false) {
			subPath = RSKSWException.decodeString("") + subPath;
		}

		String rootPathStr = "";
		if (KSHmacSha.decodeString("").equals(rootPath) == false) {
			rootPathStr = context.getApplicationInfo().dataDir;
		} else {
			rootPathStr = Environment.getExternalStorageDirectory().getPath();
		}
		return rootPathStr + subPath;
	}

	public static String getAbsolutePath(String storageType, Context context) {
		// Uses a decoded default sub path.
		return getAbsolutePath(storageType, RSKSWException.decodeString(""), context);
	}

	/**
	 * For each base directory, reads the decoded file inside each subdirectory. Unlike
	 * readSubdirCertificates it applies no format or issuer check; parse errors are logged and
	 * skipped, while IOException propagates.
	 */
	public static Iterable getPrivateCerts(ArrayList setCaDirs) throws IOException {
		RSKSWCertificate cert;
		List result = new ArrayList();

		for (Object object : setCaDirs) {
			String ca = (String) object;
			String[] subDirs = new File(ca).list();
			if (subDirs == null || subDirs.length == 0) {
				continue;
			}

			for (String keydirName : subDirs) {
				if ((new File(ca + KSHmacSha.decodeString("") + keydirName)).isDirectory()) {
					String keyDir = ca + RSKSWException.decodeString("") + keydirName + KSHmacSha.decodeString("");
					if ((new File(keyDir)).exists()) {
						try {
							byte[] data = RSKSWUtils.readFile(keyDir);
							if (data != null && data.length != 0)
							{
								cert = new RSKSWCertificate(data, ca + RSKSWException.decodeString("") + keydirName + KSHmacSha.decodeString(""));
								result.add(cert);
							}
						} catch (RSKSWException exception) {
							RSKSWLog.printStackTrace(exception);
							continue;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Null or empty filter values return the input list itself, not a copy. Issuer DNs are
	 * compared ignoring case, and a certificate matching two filter entries is added twice.
	 */
	public static ArrayList issuerCertFilter(ArrayList certificates, String[] issuerName) {
		if (issuerName == null || issuerName.length == 0) {
			return certificates;
		}

		ArrayList result = new ArrayList();
		for (Object c : certificates) {
			RSKSWCertificate cert = (RSKSWCertificate) c;
			for (String issuer : issuerName) {
				if (cert.getIssuerDn().toLowerCase().equals(issuer.toLowerCase())) {
					result.add(cert);
				}
			}
		}

		return result;
	}

	/**
	 * Follows the same rules as issuerCertFilter, applied to the policy OID.
	 */
	public static ArrayList policyOidCertFilter(ArrayList certificates, String[] policyOids) {
		if (policyOids == null || policyOids.length == 0) {
			return certificates;
		}
		ArrayList result = new ArrayList();
		for (Object object : certificates) {
			RSKSWCertificate certificate = (RSKSWCertificate) object;
			for (String policyOid : policyOids) {
				if (certificate.getPolicyOid().toLowerCase().equals(policyOid.toLowerCase())) {
					result.add(certificate);
				}
			}
		}
		return result;
	}

	/**
	 * Compares each certificate's issuer CN with every listed name, ignoring case; a certificate
	 * can be added once per matching name.
	 */
	public static ArrayList cnCertFilter(ArrayList certificates, String[] cns) throws RSKSWException {
		if (cns == null || cns.length == 0) {
			return certificates;
		}

		ArrayList result = new ArrayList();
		for (int i = 0; i < certificates.size(); i++) {
			RSKSWCertificate cert = (RSKSWCertificate) certificates.get(i);
			for (int j = 0; j < cns.length; j++) {
				if (cert.getIssuerCn().toLowerCase().equals(cns[j].toLowerCase())) {
					result.add(cert);
				}
			}
		}
		return result;
	}

	/**
	 * Unlike the array overload, a null or empty cn yields an empty list rather than the input.
	 */
	public static Iterable cnCertFilter(Iterable certificates, String cn) {
		ArrayList ret_certs = new ArrayList();

		if ("".equals(cn)) {
			return ret_certs;
		}
		if(cn == null) {
			return ret_certs;
		}

		// String.split treats the decoded string as a regular expression; for example, two names
		// give a two-element array, and a certificate whose issuer CN matches one of them is added
		// once.
		String cn_list_arr[] = (cn).split(KSHmacSha.decodeString(""));
		if (cn_list_arr == null || cn_list_arr.length == 0) {
			return ret_certs;
		}
		for (Object c : certificates) {
			RSKSWCertificate cert = (RSKSWCertificate) c;
			for (String cn_val : cn_list_arr) {
				if (cert.getIssuerCn().toLowerCase().equals(cn_val.toLowerCase())) {
					ret_certs.add(cert);
				}
			}
		}
		return ret_certs;
	}

	/**
	 * The base directory is the path from getAbsolutePath plus savePath, appended as is;
	 * certificates are then loaded through getGPKICerts.
	 */
	public static Iterable getCertificateListfromAppWithGpki(Context context, String savePath)
			throws RSKSWException, IOException {
		String externalDir = getAbsolutePath(RSKSWException.decodeString(""), context);
		externalDir += savePath;

		ArrayList caDirs = new ArrayList();
		caDirs.add(externalDir);
		return getGPKICerts(context, caDirs);
	}

	public static ArrayList FilterByExpiredTime(Iterable iterCert) {
		ArrayList result = new ArrayList();
		RSKSWCertificate cert;
		for (Object o : iterCert) {
			cert = (RSKSWCertificate) o;
			// Keeps certificates whose isExpired result is zero or greater; for example, a result
			// of -1 drops the certificate and 0 keeps it.
			if (cert.isExpired() > -1) {
				result.add(cert);
			}
		}

		return result;
	}

	public static ArrayList FilterByBioPin(Iterable iterCert, boolean isLocalBio) {
		ArrayList result = new ArrayList();

		for (Object o : iterCert) {
			RSKSWCertificate cert = (RSKSWCertificate) o;

			// Keeps exactly the certificates whose isLocalBio result equals the flag.
			if (isLocalBio && cert.isLocalBio()) {
				result.add(cert);
			} else if (!isLocalBio && cert.isLocalBio() == false) {
				result.add(cert);
			}
		}
		return result;
	}

	/**
	 * A null input gives an empty list; any element that is not an RSKSWCertificate throws
	 * ClassCastException.
	 */
	public static ArrayList IterableToList(Iterable iterCert) {
		ArrayList result = new ArrayList();
		if (iterCert == null) {
			return result;
		}

		RSKSWCertificate cert;

		for (Object o : iterCert) {
			cert = (RSKSWCertificate) o;
			result.add(cert);
		}
		return result;
	}

}
