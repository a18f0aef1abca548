/*
 * Static helpers for hashing, token derivation, wrapping bytes through SecureRandomSource,
 * fingerprinting the app by its signing certificate, and deriving stable device identifiers. The
 * identifier methods form a chain. GetRealWrapKey prefers the telephony device id from getImei and
 * otherwise falls back to getDeviceID. On API level 28 and below, getDeviceID mixes that device
 * id, the SIM serial and a Settings.Secure value into a UUID; above that level it delegates to
 * getDeviceUUID. Each identifier is cached in the default SharedPreferences through readPreference
 * and savePreference, so once a non-empty value is stored, later calls return it instead of
 * querying the system. Several lookup names and all log text are produced at run time by
 * SdCardReadWriter.decodeXorString or AuthIndexHolder.unmask.
 */
package com.dalleria.oms.asm.utility;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.priretec.fido.rsa.SecureRandomSource;
import com.priretec.fido.uaf.exception.TlvException;
import com.priretec.fido.uaf.util.ByteHelper;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.ASMConst;
import com.dalleria.oms.asm.db.AuthIndexHolder;
import com.dalleria.oms.asm.store.SdCardReadWriter;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.UUID;

public class ASMUtility {

	/**
	 * Combines P1, U, L and N in that order with ByteHelper.combine and hashes the result with
	 * hashWithSHA256, giving a 32-byte digest; reordering or changing any input yields a different
	 * token. When hashing raises TlvException the error is logged and null is returned instead of
	 * an exception.
	 */
	public static byte[] generateKHAccessToken(byte[] P1, byte[] U, byte[] L, byte[] N) {

		byte[] khAccessToken = null;
		OnePassLogger.d(tag, SdCardReadWriter.decodeXorString(""), AuthIndexHolder.unmask(""));
		byte[] KHAcessTokenData = ByteHelper.combine(P1, U, L, N);

		try {
			khAccessToken = ASMUtility.hashWithSHA256(KHAcessTokenData);
		} catch (TlvException e) {
			OnePassLogger.e(tag, SdCardReadWriter.decodeXorString(""), AuthIndexHolder.unmask("")+ e.getMessage());
		}
		OnePassLogger.d(tag, SdCardReadWriter.decodeXorString(""), AuthIndexHolder.unmask(""));
		return khAccessToken;
	}
	
	/**
	 * Fingerprints the package behind the given context. Its package name is resolved to a uid,
	 * the first package registered for that uid is loaded with GET_SIGNATURES, the first signature
	 * is parsed as an X.509 certificate, and the DER encoding of that certificate is digested.
	 * Every failure path returns null rather than throwing.
	 */
	public static byte[] getCallerID(Context context) {

		byte[] callerID = null;
		PackageManager manager;
		PackageInfo info = null;
		ApplicationInfo appInfo = null;

		OnePassLogger.d(tag, SdCardReadWriter.decodeXorString(""), AuthIndexHolder.unmask(""));
		
		int uid;
		try {
			String packageName = context.getPackageName();
			manager = context.getPackageManager();
			appInfo = manager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			uid = appInfo.uid;
		} catch (PackageManager.NameNotFoundException e) {
			OnePassLogger.e(tag, SdCardReadWriter.decodeXorString(""), AuthIndexHolder.unmask("")+ e.getMessage());
			OnePassLogger.d(tag, SdCardReadWriter.decodeXorString(""), AuthIndexHolder.unmask(""));
			return null;
		} catch (Exception e) {
			OnePassLogger.e(tag, SdCardReadWriter.decodeXorString(""), AuthIndexHolder.unmask("")+ e.getMessage());
			OnePassLogger.d(tag, SdCardReadWriter.decodeXorString(""), AuthIndexHolder.unmask(""));
			return null;
		}

		// With a shared user id this array can list several packages, and the digest below always
		// comes from entry 0.
		String[] packageNames = manager.getPackagesForUid(uid);
		if (packageNames == null) {
			OnePassLogger.w(tag, SdCardReadWriter.decodeXorString(""), AuthIndexHolder.unmask(""));
			OnePassLogger.d(tag, SdCardReadWriter.decodeXorString(""), AuthIndexHolder.unmask(""));
			return null;
		}

		try {
			// An empty package array or a missing signature array surfaces here as a runtime
			// exception, which the catch below converts to null.
			info = manager.getPackageInfo(packageNames[0], PackageManager.GET_SIGNATURES);
			byte[] cert = info.signatures[0].toByteArray();
			InputStream input = new ByteArrayInputStream(cert);
			CertificateFactory cf = CertificateFactory.getInstance(SdCardReadWriter.decodeXorString(""));
			X509Certificate c = (X509Certificate) cf.generateCertificate(input);
			MessageDigest md = MessageDigest.getInstance(AuthIndexHolder.unmask(""));
			OnePassLogger.d(tag, SdCardReadWriter.decodeXorString(""), AuthIndexHolder.unmask(""));
			callerID = md.digest(c.getEncoded());
		} catch (Exception e) {
			OnePassLogger.e(tag, SdCardReadWriter.decodeXorString(""), AuthIndexHolder.unmask("")+ e.getMessage());
			OnePassLogger.d(tag, SdCardReadWriter.decodeXorString(""), AuthIndexHolder.unmask(""));
			return null;
		}
		
		return callerID;
	}

	/**
	 * Repeats getCallerID's certificate digest for an Activity, but takes the certificate type and
	 * digest algorithm names from the other of the two decoders.
	 */
	public static byte[] getASMFacetID(Activity activity) {

		byte[] appId = null;
		PackageManager manager;
		PackageInfo info = null;
		ApplicationInfo appInfo = null;

		OnePassLogger.d(tag, AuthIndexHolder.unmask(""), SdCardReadWriter.decodeXorString(""));
		int uid = 0;
		try {
			manager = activity.getPackageManager();
			appInfo = manager.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			uid = appInfo.uid;
		} catch (PackageManager.NameNotFoundException e) {
			OnePassLogger.e(tag, AuthIndexHolder.unmask(""), SdCardReadWriter.decodeXorString("")+e.getMessage()); 
			OnePassLogger.d(tag, AuthIndexHolder.unmask(""), SdCardReadWriter.decodeXorString(""));
			return null;
		}
		
		String[] packageNames = manager.getPackagesForUid(uid);
		if (packageNames == null) {
			OnePassLogger.w(tag, AuthIndexHolder.unmask(""), SdCardReadWriter.decodeXorString(""));
			OnePassLogger.d(tag, AuthIndexHolder.unmask(""), SdCardReadWriter.decodeXorString(""));
			return null;
		}

		try {
			info = manager.getPackageInfo(packageNames[0], PackageManager.GET_SIGNATURES);
			byte[] cert = info.signatures[0].toByteArray();
			InputStream input = new ByteArrayInputStream(cert);
			CertificateFactory cf = CertificateFactory.getInstance(AuthIndexHolder.unmask(""));
			X509Certificate c = (X509Certificate) cf.generateCertificate(input);
			MessageDigest md = MessageDigest.getInstance(SdCardReadWriter.decodeXorString(""));
			OnePassLogger.d(tag, AuthIndexHolder.unmask(""), SdCardReadWriter.decodeXorString(""));
			appId = md.digest(c.getEncoded());
		} catch (Exception e) {
			OnePassLogger.e(tag, AuthIndexHolder.unmask(""), SdCardReadWriter.decodeXorString("")+e.getMessage());
			OnePassLogger.d(tag, AuthIndexHolder.unmask(""), SdCardReadWriter.decodeXorString(""));
			return null;
		}

		return appId;
	}

	/**
	 * The result comes solely from a decoded string converted to bytes with the platform default
	 * charset.
	 */
	public static byte[] getPersonaId(Context context) {
		byte[] personaID = null;
		String _AsmDeviceID = SdCardReadWriter.decodeXorString("");
		byte[] _asmDeviceID = _AsmDeviceID.getBytes();
		personaID = _asmDeviceID;
		return personaID;
	}

	/**
	 * Calls a two-String method on a class found by name at run time, so no compile-time reference
	 * to that class is needed; both the class name and the method name come from the decoders.
	 * Returns the callee's String result, or null when loading, instantiation, lookup or
	 * invocation fails.
	 */
	public static String getNewFinalChallengeParmas(String transactionInputWrapped, String facetId) {
		
		OnePassLogger.d(tag, AuthIndexHolder.unmask(""), SdCardReadWriter.decodeXorString(""));
		
		Object ret = null;
		try {
			Class<?> simpleFidoSdkClass = Class.forName(AuthIndexHolder.unmask(""));
			if (simpleFidoSdkClass == null) {
				OnePassLogger.w(tag, SdCardReadWriter.decodeXorString(""), AuthIndexHolder.unmask(""));
				OnePassLogger.d(tag, SdCardReadWriter.decodeXorString(""), AuthIndexHolder.unmask(""));
				return null;
			}

			// newInstance needs an accessible no-argument constructor; any failure to instantiate
			// is caught below.
			Object object = simpleFidoSdkClass.newInstance();
			if (object == null) {
				OnePassLogger.w(tag, SdCardReadWriter.decodeXorString(""), AuthIndexHolder.unmask(""));
				OnePassLogger.d(tag, SdCardReadWriter.decodeXorString(""), AuthIndexHolder.unmask(""));
				return null;
			}

			String methodName = SdCardReadWriter.decodeXorString("");
			Class<?> aClass[] = new Class[] { String.class, String.class };

			Method setResourcePackageNameMethod = null;
			// getMethod finds only public methods, inherited ones included, whose parameters are
			// exactly (String, String); a missing method throws NoSuchMethodException, which is
			// handled by the catch.
			setResourcePackageNameMethod = object.getClass().getMethod(methodName, aClass);

			if (setResourcePackageNameMethod == null) {
				OnePassLogger.w(tag, AuthIndexHolder.unmask(""), SdCardReadWriter.decodeXorString(""));
				OnePassLogger.d(tag, AuthIndexHolder.unmask(""), SdCardReadWriter.decodeXorString(""));
				return null;
			}

			Object[] parameter = new Object[] { transactionInputWrapped, facetId };
			// Arguments go in the order transactionInputWrapped, facetId to match the parameter
			// types above.
			ret = setResourcePackageNameMethod.invoke(object, parameter);
			OnePassLogger.d(tag, AuthIndexHolder.unmask(""), SdCardReadWriter.decodeXorString(""));
			return (String) ret;
		} catch (Exception e) {
			OnePassLogger.e(tag, AuthIndexHolder.unmask(""), SdCardReadWriter.decodeXorString("")+ e.getMessage());
			OnePassLogger.d(tag, AuthIndexHolder.unmask(""), SdCardReadWriter.decodeXorString(""));
			return (String) ret;
		}
	}
	
	/**
	 * Looks up a resource id by name and type, for example "string" or "drawable", in the
	 * context's own package. Resources.getIdentifier returns 0 when nothing matches, so callers
	 * must treat 0 as not found.
	 */
	public static int getResourceID(String stringType, String name, Context context) {
		Resources res = context.getResources();
		return res.getIdentifier(name, stringType, context.getPackageName());
	}

	/**
	 * Holds only a positive result of the class-presence check below; it is never reset to false.
	 */
	private static boolean samsungPassLoaded = false;

	/**
	 * Reports whether a class named by a decoded string can be loaded. Finding it sets the static
	 * flag, so later calls return true without reflection. A ClassNotFoundException is logged and
	 * gives false without setting the flag, so the next call repeats the lookup.
	 */
	public static boolean isLoadedSamsungPass() {

		OnePassLogger.d(tag, SdCardReadWriter.decodeXorString(""), AuthIndexHolder.unmask(""));
		if (samsungPassLoaded == true) {
			OnePassLogger.i(tag, SdCardReadWriter.decodeXorString(""), AuthIndexHolder.unmask(""));
			OnePassLogger.d(tag, SdCardReadWriter.decodeXorString(""), AuthIndexHolder.unmask(""));
			return true;
		}

		try {
			Class<?> classSamsungPass = Class.forName(SdCardReadWriter.decodeXorString(""));
			if (classSamsungPass != null) {
				OnePassLogger.i(tag, AuthIndexHolder.unmask(""), SdCardReadWriter.decodeXorString(""));
				samsungPassLoaded = true;
				OnePassLogger.d(tag, AuthIndexHolder.unmask(""), SdCardReadWriter.decodeXorString(""));
				return true;
			}
		} catch (Exception e) {
			OnePassLogger.e(tag, AuthIndexHolder.unmask(""), SdCardReadWriter.decodeXorString("")+e.getMessage());
		}

		OnePassLogger.d(tag, AuthIndexHolder.unmask(""), SdCardReadWriter.decodeXorString(""));
		return false;
	}

	/**
	 * A fresh MessageDigest is created on each call, so no digest state is shared between callers.
	 * A missing algorithm is rethrown as TlvException, leaving callers such as
	 * generateKHAccessToken a single checked exception type to handle.
	 */
	public static byte[] hashWithSHA256(byte[] buffer) throws TlvException {
		
		OnePassLogger.d(tag, SdCardReadWriter.decodeXorString(""), AuthIndexHolder.unmask(""));
		byte[] hashData = null;

		MessageDigest sha = null;
		try {
			sha = MessageDigest.getInstance("SHA-256");
			sha.update(buffer);
			hashData = sha.digest();
		} catch (NoSuchAlgorithmException e) {
			OnePassLogger.e(tag, SdCardReadWriter.decodeXorString(""), AuthIndexHolder.unmask("") + e.getMessage());
			OnePassLogger.d(tag, SdCardReadWriter.decodeXorString(""), AuthIndexHolder.unmask(""));
			throw new TlvException(SdCardReadWriter.decodeXorString(""));
		}
		
		OnePassLogger.d(tag, SdCardReadWriter.decodeXorString(""), AuthIndexHolder.unmask(""));	
		return hashData;
	}

	/**
	 * Passes the value and key unchanged to SecureRandomSource.encrypt; decryptwithWrapKey below
	 * uses the same argument order with SecureRandomSource.decrypt. Errors arrive as TlvException.
	 */
	public static byte[] encryptwithWrapKey(byte[] Value, byte[] Key) throws TlvException {
		OnePassLogger.d(tag, SdCardReadWriter.decodeXorString(""), AuthIndexHolder.unmask(""));
		return SecureRandomSource.encrypt(Value, Key);
	}

	public static byte[] decryptwithWrapKey(byte[] Value, byte[] Key) throws TlvException {
		OnePassLogger.d(tag, AuthIndexHolder.unmask(""), SdCardReadWriter.decodeXorString(""));	
		return SecureRandomSource.decrypt(Value, Key);
	}

	/**
	 * True when Build.BRAND or Build.MANUFACTURER equals its own decoded name, ignoring case
	 * (compareToIgnoreCase returns 0). This only applies when both fields are non-null: if either
	 * is null, the result is false even when the other would match.
	 */
	public static boolean isSamsungDevice() {
		
		OnePassLogger.d(tag, SdCardReadWriter.decodeXorString(""), AuthIndexHolder.unmask(""));	
		
		String brand = Build.BRAND;
		String manufacturer = Build.MANUFACTURER;
		OnePassLogger.i(tag, SdCardReadWriter.decodeXorString(""), AuthIndexHolder.unmask("") + brand);
		OnePassLogger.i(tag, SdCardReadWriter.decodeXorString(""), AuthIndexHolder.unmask("") + manufacturer);
		OnePassLogger.d(tag, SdCardReadWriter.decodeXorString(""), AuthIndexHolder.unmask(""));
		
		if (brand != null && manufacturer != null) {
			if (brand.compareToIgnoreCase(SdCardReadWriter.decodeXorString("")) == 0 || manufacturer.compareToIgnoreCase(AuthIndexHolder.unmask("")) == 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * getImei reads both keys but only ever writes sdkImeiKey.
	 */
	private static final String sdkImeiKey = "onepass_sdk_imei";
	private static final String omsImeiKey = "onepass_oms_imei";
	
	/**
	 * Resolution order is a non-empty value under omsImeiKey, then one under sdkImeiKey, then the
	 * telephony device id, which is then stored under sdkImeiKey. Because readPreference returns
	 * an empty string for a missing key, an empty cached value counts as absent.
	 */
	private static String getImei(Context mContext) {
		String imei = "";
		OnePassLogger.d(tag, AuthIndexHolder.unmask(""), SdCardReadWriter.decodeXorString(""));
		
		imei = readPreference(omsImeiKey, mContext);
		if (imei != null && !imei.isEmpty()) {
			OnePassLogger.i(tag, AuthIndexHolder.unmask(""), SdCardReadWriter.decodeXorString("") + imei);
			OnePassLogger.d(tag, AuthIndexHolder.unmask(""), SdCardReadWriter.decodeXorString(""));	
			return imei;
		}
		
		imei = readPreference(sdkImeiKey, mContext);
		if (imei != null && !imei.isEmpty()) {
			OnePassLogger.i(tag, AuthIndexHolder.unmask(""), SdCardReadWriter.decodeXorString("") + imei);
			OnePassLogger.d(tag, AuthIndexHolder.unmask(""), SdCardReadWriter.decodeXorString(""));
			return imei;
		}

		try {
			TelephonyManager tm = (TelephonyManager) mContext.getSystemService(AuthIndexHolder.unmask(""));
			// String concatenation turns a null device id into the text "null", while a failed
			// query, for example without permission, leaves imei empty. Either result is saved,
			// but only the empty string makes the next call query telephony again.
			imei = "" + tm.getDeviceId();
		} catch (Exception e) {
			OnePassLogger.e(tag, SdCardReadWriter.decodeXorString(""), AuthIndexHolder.unmask("") + e.getMessage());
		}
		OnePassLogger.i(tag, SdCardReadWriter.decodeXorString(""), AuthIndexHolder.unmask("") + imei);	
		
		savePreference(sdkImeiKey, imei, mContext);
		OnePassLogger.d(tag, SdCardReadWriter.decodeXorString(""), AuthIndexHolder.unmask(""));		
		return imei;
	}

	/**
	 * Uses the default-charset bytes of getImei's result. When that result is empty or equals
	 * either of two decoded strings (ignoring case), it falls back to getDeviceID, which returns
	 * Base64 text of a UUID; the two sources are never combined.
	 */
	public static byte[] GetRealWrapKey(Context mContext) {
		OnePassLogger.d(tag, AuthIndexHolder.unmask(""), SdCardReadWriter.decodeXorString(""));	
		byte[] imei = null;
		String imeiStr = getImei(mContext);
		if (imeiStr == null || imeiStr.isEmpty() || AuthIndexHolder.unmask("").equalsIgnoreCase(imeiStr) || SdCardReadWriter.decodeXorString("").equalsIgnoreCase(imeiStr)) {
			imei = getDeviceID(mContext);
		} else {
			imei = imeiStr.getBytes();
		}
		OnePassLogger.d(tag, AuthIndexHolder.unmask(""), SdCardReadWriter.decodeXorString(""));	
		return imei;
	}

	private static final String sdkSimSerialKey = "onepass_sdk_simserail";
	/**
	 * Returns the cached serial if it is non-empty; otherwise it queries TelephonyManager, stores
	 * the result under sdkSimSerialKey and returns it. As in getImei, a null serial becomes the
	 * text "null", and a failed query stores an empty string that is retried on the next call.
	 */
	public static String GetSimSerial(Context context) {
		
		String simSerial = "";
		OnePassLogger.d(tag, AuthIndexHolder.unmask(""), SdCardReadWriter.decodeXorString(""));	
		
		simSerial = readPreference(sdkSimSerialKey, context);
		if (simSerial != null && !simSerial.isEmpty()) {
			return simSerial;
		}

		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(AuthIndexHolder.unmask(""));
			simSerial = "" + tm.getSimSerialNumber();
		} catch (Exception e) {
			OnePassLogger.e(tag, SdCardReadWriter.decodeXorString(""), AuthIndexHolder.unmask("") + e.getMessage());
		}
		OnePassLogger.i(tag, SdCardReadWriter.decodeXorString(""), AuthIndexHolder.unmask("") + simSerial);
		
		savePreference(sdkSimSerialKey, simSerial, context);
		OnePassLogger.d(tag, SdCardReadWriter.decodeXorString(""), AuthIndexHolder.unmask(""));		
		return simSerial;
	}

	private static final String sdkDeviceIdKey = "onepass_sdk_deviceid";
	/**
	 * Passes null so the two-argument form obtains the device id through getImei.
	 */
	public static byte[] getDeviceID(Context mContext) {
		return getDeviceID(null, mContext);
	}

	/**
	 * Returns the Base64 (NO_WRAP) bytes of a UUID string, computed once and cached under
	 * sdkDeviceIdKey. A cached non-empty value short-circuits everything, so imeiVal matters only
	 * until the first successful call. Any exception during derivation returns null and stores
	 * nothing.
	 */
	public static byte[] getDeviceID(String imeiVal, Context mContext) {

		OnePassLogger.d(tag, AuthIndexHolder.unmask(""), SdCardReadWriter.decodeXorString(""));	
		
		String deviceId = readPreference(sdkDeviceIdKey, mContext);
		OnePassLogger.i(tag, AuthIndexHolder.unmask(""), SdCardReadWriter.decodeXorString("") + deviceId);	
		if (deviceId != null && !deviceId.isEmpty()) {
			OnePassLogger.i(tag, AuthIndexHolder.unmask(""), SdCardReadWriter.decodeXorString(""));
			OnePassLogger.d(tag, AuthIndexHolder.unmask(""), SdCardReadWriter.decodeXorString(""));
			// The stored value is the Base64 text itself, so these bytes equal what the first call
			// returned, since Base64 output is ASCII.
			return deviceId.getBytes();
		}

		byte[] deviceIdBytes = null;
		try {
			String strUUID;
			if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.P) {
				String imeiStr = "";
				// A caller-supplied imeiVal bypasses getImei and its preference lookups.
				if (imeiVal != null) {
					imeiStr = imeiVal;
				} else {
					imeiStr = getImei(mContext);
				}
				OnePassLogger.i(tag, AuthIndexHolder.unmask(""), SdCardReadWriter.decodeXorString("") + imeiStr);
				String simSerial = GetSimSerial(mContext);
				OnePassLogger.i(tag, AuthIndexHolder.unmask(""), SdCardReadWriter.decodeXorString("") + simSerial);
				// The concatenation keeps androidId non-null, so hashCode below cannot throw; a
				// null setting hashes the text "null".
				String androidId = "" + Settings.Secure.getString(mContext.getContentResolver(), AuthIndexHolder.unmask(""));
				OnePassLogger.i(tag, SdCardReadWriter.decodeXorString(""), AuthIndexHolder.unmask("") + androidId);
				// The high 64 bits are androidId's hash sign-extended to long; the low 64 bits
				// hold the device id hash in the upper half, ORed with the SIM serial hash.
				// Example: androidId "a" (hash 97), device id "1" (49) and SIM serial "2" (50)
				// give msb 0x61 and lsb 0x0000003100000032, which prints as
				// 00000000-0000-0061-0000-003100000032. A negative SIM serial hash is
				// sign-extended before the OR and fills the upper half with ones.
				UUID uuid = new UUID((long) androidId.hashCode(), ((long) imeiStr.hashCode() << 32) | simSerial.hashCode());
				strUUID = uuid.toString();
			} else {
				strUUID = getDeviceUUID(mContext);
			}
			// NO_WRAP omits line breaks, so the stored string is a single line.
			deviceIdBytes = Base64.encode(strUUID.getBytes(), Base64.NO_WRAP);
		} catch (Exception e) {
			OnePassLogger.e(tag, SdCardReadWriter.decodeXorString(""), AuthIndexHolder.unmask("") + e.getMessage());
			return null;
		}
		
		// Saved only after a successful derivation; new String uses the default charset, which
		// round-trips the ASCII Base64 output.
		savePreference(sdkDeviceIdKey, new String(deviceIdBytes), mContext);
		OnePassLogger.d(tag, SdCardReadWriter.decodeXorString(""), AuthIndexHolder.unmask(""));		
		return deviceIdBytes;
	}

	private static final String sdkAndroidIdKey = "onepass_sdk_androidid";
	/**
	 * Returns a UUID string cached under sdkAndroidIdKey. On a cache miss it builds a name-based
	 * (MD5, version 3) UUID from the Settings.Secure value unless that value equals a decoded
	 * string. In that case it uses the telephony device id instead, and falls back to a random
	 * UUID if that is null. Whichever value is built gets stored, so even a random one stays
	 * stable until the preferences are cleared.
	 */
	public static String getDeviceUUID(Context mContext) {
		
		OnePassLogger.d(tag, SdCardReadWriter.decodeXorString(""), AuthIndexHolder.unmask(""));		
		
		UUID uuid = null;
		String androidId = readPreference(sdkAndroidIdKey, mContext);
		if (androidId == null || androidId.isEmpty()) {
			androidId = Settings.Secure.getString(mContext.getContentResolver(), SdCardReadWriter.decodeXorString(""));
			try {
				// A null setting passes this test and then throws NullPointerException on
				// getBytes, which the catch turns into a random UUID.
				if (!AuthIndexHolder.unmask("").equals(androidId)) {
					uuid = UUID.nameUUIDFromBytes(androidId.getBytes(SdCardReadWriter.decodeXorString("")));
				} else {
					final String deviceId = ((TelephonyManager) mContext.getSystemService(AuthIndexHolder.unmask(""))).getDeviceId();
					if (deviceId != null) {
						uuid = UUID.nameUUIDFromBytes(deviceId.getBytes(SdCardReadWriter.decodeXorString("")));
					} else {
						uuid = UUID.randomUUID();
					}
				}
			} catch (Exception e) {
				OnePassLogger.e(tag, AuthIndexHolder.unmask(""), SdCardReadWriter.decodeXorString("") + e.getMessage());
				uuid = UUID.randomUUID();
			}
			// stored as a UUID string, since it is read back with UUID.fromString
			savePreference(sdkAndroidIdKey, uuid.toString(), mContext);
		} else {
			// A stored value that is not a UUID string makes fromString throw
			// IllegalArgumentException, which is not caught here; getDeviceID catches it and
			// returns null.
			uuid = UUID.fromString(androidId);
		}
		
		OnePassLogger.d(tag, AuthIndexHolder.unmask(""), SdCardReadWriter.decodeXorString(""));		
		return uuid.toString();
	}

	/**
	 * Writes one string into the default SharedPreferences, the single store shared by every
	 * cached identifier in this class. commit writes synchronously, and its boolean result is not
	 * checked.
	 */
	private static void savePreference(String key, String value, Context context) {
		
		OnePassLogger.d(tag, SdCardReadWriter.decodeXorString(""), AuthIndexHolder.unmask(""));		
		OnePassLogger.i(tag, SdCardReadWriter.decodeXorString(""), AuthIndexHolder.unmask("") + key);
		OnePassLogger.i(tag, SdCardReadWriter.decodeXorString(""), AuthIndexHolder.unmask("") + value);
		
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(key, value);
		editor.commit();
		OnePassLogger.d(tag, SdCardReadWriter.decodeXorString(""), AuthIndexHolder.unmask(""));			
	}

	/**
	 * Returns the stored string, or the empty string when the key is absent, so callers test
	 * isEmpty for a cache miss.
	 */
	private static String readPreference(String key, Context context) {
		
		OnePassLogger.d(tag, AuthIndexHolder.unmask(""), SdCardReadWriter.decodeXorString(""));
		OnePassLogger.i(tag, AuthIndexHolder.unmask(""), SdCardReadWriter.decodeXorString("") + key);
		
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		String value = "";
		if (preference.contains(key)) {
			value = preference.getString(key, "");
		}
		OnePassLogger.i(tag, AuthIndexHolder.unmask(""), SdCardReadWriter.decodeXorString("") + value);
		
		OnePassLogger.d(tag, AuthIndexHolder.unmask(""), SdCardReadWriter.decodeXorString(""));	
		return value;
	}
	
	/**
	 * Linear, case-sensitive search of ASMConst.aaidsPrivAuthnr for an exact match. A null aaguid
	 * yields false because equals(null) is false, provided the array holds no null entries.
	 */
	public static boolean isPrivateCertAuthnr(String aaguid) {	
		String []aaids = ASMConst.aaidsPrivAuthnr;
		for (String id:aaids) {
			if (id.equals(aaguid)) {
				return true;
			}		
		}
		return false;
	}
	
	/**
	 * Tag passed to every logger call in this class; as a compile-time constant it can be used by
	 * the static methods above even though it is declared last.
	 */
	final private static String tag = "ASMUtility";

}
