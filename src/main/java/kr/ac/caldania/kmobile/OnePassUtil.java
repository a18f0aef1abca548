/*
 * Answers two questions about apps on the device: whether the calling app is currently in front,
 * and what identity string an installed package's signing certificates produce. isRunning reads
 * the task list before Lollipop and the process list from Lollipop on. getAppCertByPkgName relies
 * on getCallerId, which hashes each signature with SHA-256 and base64-encodes it. The caller joins
 * those strings and base64url-encodes the result. Both certificate methods are static synchronized
 * and share the class lock, which the nested call re-enters.
 */
package kr.ac.caldania.kmobile;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import com.google.common.io.BaseEncoding;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class OnePassUtil {

	/**
	 * Returns true only when this app's package matches one of two things: a task's base activity
	 * (before Lollipop, among at most 30 tasks), or an entry in the package list of a process
	 * whose importance is exactly IMPORTANCE_FOREGROUND. Any other case returns false.
	 */
	public static boolean isRunning(Context ctx) {
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		String packagename_cur = ctx.getPackageName();

		ApplicationInfo appinfo = new ApplicationInfo();

		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)  {
			List<ActivityManager.RunningTaskInfo> info = am.getRunningTasks(30);

			Iterator iterator = info.iterator();

			while(iterator.hasNext()) {
				ActivityManager.RunningTaskInfo runningTaskInfo = (ActivityManager.RunningTaskInfo) iterator.next();
				String packagename = runningTaskInfo.baseActivity.getPackageName();

				if(packagename.equals(packagename_cur)) {
					return true;
				}
			}
		} else {
			Set<String> result = new HashSet<String>();
			List<ActivityManager.RunningAppProcessInfo> processInfos;

			processInfos = am.getRunningAppProcesses();
			for(ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
				if(processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ) {
					for(int i=0;i<processInfo.pkgList.length;i++) {
						if(processInfo.pkgList[i].equals(packagename_cur)) {
							return true;
						}
					}
				}
			}
		}

		return false;
	}

	/**
	 * Each signature adds a 43-character string (32 digest bytes, unpadded base64), so one
	 * signature gives 43 bytes and a 58-character base64url result. More than 23 signatures
	 * overflow the 1024-byte buffer and make put throw. An unknown package yields an empty list
	 * and so an empty result.
	 */
	public static synchronized String getAppCertByPkgName(Context context, String pkgName) {
		ByteBuffer buffer = ByteBuffer.allocate(1024);

		for (String value : getCallerId(context, pkgName)) {
			buffer.put(value.getBytes());
		}

		byte[] rawCallerId = Arrays.copyOfRange(buffer.array(), 0, buffer.position());
		return BaseEncoding.base64Url().omitPadding().encode(rawCallerId);
	}


	private static synchronized List<String> getCallerId(final Context context, final String pkgName) {
		final List<String> hashSignatureList = new ArrayList<>();
		PackageInfo packageInfo = null;

		try {
			packageInfo = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
		} catch (PackageManager.NameNotFoundException e) {
			return hashSignatureList;
		}

		for (Signature signature : packageInfo.signatures) {
			MessageDigest messageDigest = null;
			try {
				messageDigest = MessageDigest.getInstance("SHA-256");
			} catch (NoSuchAlgorithmException e) {
				continue;
			}

			messageDigest.update(signature.toByteArray());
			byte[] hashedSignature = messageDigest.digest();

			String hashSignature =  BaseEncoding.base64().omitPadding().encode(hashedSignature);
			hashSignatureList.add(hashSignature);
		}

		return hashSignatureList;
	}
}
