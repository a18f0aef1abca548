package com.sz.fspmobile.receiver;

import android.app.Activity;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.sz.fspmobile.base.FSPConfig;
import com.sz.fspmobile.log.Logger;
import com.sz.fspmobile.push.PushMessageApi;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;

import java.io.IOException;

/**
 * 단말 관리자(Device Admin) 수신자: 서버의 원격 제어 코드(__FM0001~6)로 잠금, 데이터 삭제, 로그 처리를 한다.
 * 관리자로 활성화되지 않은 단말에서는 잠금과 초기화를 하지 않는다.
 */
public class DevicePolicyReceiver extends DeviceAdminReceiver {

	private static Context getAppContext() {
		return FSPConfig.getInstance().getApplication();
	}

	private DevicePolicyManager getManager() {
		return (DevicePolicyManager) getAppContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
	}

	private ComponentName getComponent() {
		return new ComponentName(getAppContext(), DevicePolicyReceiver.class);
	}

	public boolean isAdminActive() {
		DevicePolicyManager dpm = getManager();
		return dpm != null && dpm.isAdminActive(getComponent());
	}

	public boolean isRegister() {
		return isAdminActive();
	}

	/**
	 * 단말을 잠근다.
	 */
	public void lock(Activity activity, String password) {
		Logger.getLogger().debug("## device lock request");
		if (isAdminActive()) {
			getManager().lockNow();
		}
	}

	/**
	 * 서버(__FM0001)가 요청한 단말 잠금
	 */
	public void lockFromAdmin(String msg) {
		Logger.getLogger().debug("## device lock from admin : " + msg);
		if (isAdminActive()) {
			getManager().lockNow();
		}
	}

	/**
	 * 서버(__FM0002)가 요청한 앱 데이터 삭제: 앱의 파일과 데이터베이스를 지운다.
	 */
	public void destoryData(String msg) {
		Logger.getLogger().debug("## destroy app data : " + msg);
		Context context = getAppContext();
		for (String name : context.databaseList()) {
			context.deleteDatabase(name);
		}
		deleteAll(context.getFilesDir());
	}

	private static void deleteAll(java.io.File dir) {
		java.io.File[] files = dir.listFiles();
		if (files == null) return;
		for (java.io.File f : files) {
			if (f.isDirectory()) deleteAll(f);
			f.delete();
		}
	}

	/**
	 * 서버(__FM0003)가 요청한 단말 초기화
	 */
	public void wipeData(String msg) {
		Logger.getLogger().debug("## wipe data : " + msg);
		if (isAdminActive()) {
			getManager().wipeData(0);
		}
	}

	/**
	 * 서버(__FM0004레벨)가 요청한 로그 레벨 변경
	 */
	public static void changeLogLevel(String msg) {
		String level = msg.substring("__FM0004".length()).trim();
		if (level.length() > 0) {
			Logger.getLogger().changeLogLevel(level);
		}
	}

	/**
	 * 서버(__FM0005)가 요청한 로그 전송: 이 앱의 로그(logcat)를 서버로 보낸다. 읽지 못하면 빈 로그를 보낸다.
	 */
	public static void sendLog() {
		Logger.getLogger().debug("## send log request");
		String log = "";
		try {
			log = IOUtils.toString(Runtime.getRuntime().exec(new String[] {"logcat", "-d"}).getInputStream(), "UTF-8");
		} catch (IOException e) {
			Logger.getLogger().writeException("DevicePolicyReceiver#sendLog", e);
		}
		new PushMessageApi(getAppContext()).sendDeviceInfo("sendLog", "LOG", log);
	}

	/**
	 * 서버(__FM0006)가 요청한 설치 앱 정보 전송: 설치된 앱의 패키지 이름과 버전을 서버로 보낸다.
	 */
	public static void sendInstallAppInfo() {
		Logger.getLogger().debug("## send install app info request");
		JSONArray apps = new JSONArray();
		for (PackageInfo app : getAppContext().getPackageManager().getInstalledPackages(0)) {
			apps.put(app.packageName + " " + app.versionName);
		}
		new PushMessageApi(getAppContext()).sendDeviceInfo("sendInstallAppInfo", "APPS", apps);
	}
}
