/*
 * Resolves app storage directories and a few environment facts. The path getters pick a base
 * directory by checking the WRITE_EXTERNAL_STORAGE permission and whether external media is
 * mounted, then create the folder if it is missing. One ResourceHelper is cached in a static field
 * between getResourceHelper and dispose. getPathFromURI maps a MediaStore content Uri to a file
 * path.
 */
package com.sz.fspmobile.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Images;

import androidx.core.content.ContextCompat;

import java.io.File;

public class FSPEnvironment {
	/**
	 * Shared by all callers, created lazily by getResourceHelper and cleared by dispose.
	 */
	private static ResourceHelper resource = null;
	
	public static String getFilePath(Context context) {
		File filePath = context.getFilesDir();
		if (!filePath.exists())
			filePath.mkdirs();

		return filePath.getAbsolutePath();
	}
	
	public static String getDumpFilePath(Context context) {
		// Unlike getPath, no subfolder is appended, and the unmounted fallback is the files dir
		// rather than the cache dir; without the permission, getFilePath is used.
		if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			File filePath;
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				filePath = context.getExternalFilesDir(null);
			} else {
				filePath = context.getFilesDir();
			}
			return filePath.getAbsolutePath(); 
		}else{
			return getFilePath(context);
		}
	}
	
	public static boolean isDebuggable(Context context){
		// Tests the FLAG_DEBUGGABLE bit in the application flags; a non-zero result means the app
		// is marked debuggable.
		return (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
	}

	
	public static ResourceHelper getResourceHelper(String resPrefix, Context context) {
		
		// Only the first call's prefix and context are used. Later arguments are ignored until
		// dispose resets the field.
		if (resource == null) {
			
			resource = new ResourceHelper(resPrefix, context);
		}
		
		return resource;
	}
	
	public static void dispose() {
		if (resource != null) resource.dispose();
		resource = null;
	}

	public static String getTempFilePath(Context context) {
		return getPath(context, "temp");
	}
	
	/**
	 * Chooses one of three bases. With the permission and mounted media it uses the external app
	 * files dir, and with the permission but no media it uses the cache dir. Without the
	 * permission it uses the files dir, so dirName temp gives filesDir/temp.
	 */
	private static String getPath(Context context, String dirName){
		File filePath = null;
		if(ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){ // 외부 저장소 권한 획득
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { 
				// 외부 저장소가 있으므로 외부 폴더 경로 리턴
				filePath = new File(context.getExternalFilesDir(null), dirName);
			}else{
				// 외부 저장소가 없으므로 내부 폴더 경로 리턴
				filePath = new File(context.getCacheDir(), dirName);
			}
		} else{
			// 권한 획득 실패이므로 앱 전용 폴더 경로 리턴
			filePath = new File(context.getFilesDir(), dirName);
		}
		
		if (!filePath.exists())
			filePath.mkdirs();

		return filePath.getAbsolutePath();
	}
	
	public static String getImageFilePath(Context context) {
		// Images go to a folder literally named .nomedia under the chosen base.
		return getPath(context, ".nomedia");
	}
	
	public static String getDownloadSavePath(Context context) {
		return getPath(context, "download");
	}	
	
	public static String getPathFromURI(Uri contentUri, Activity ctx) {
	    String [] proj      = {Images.Media.DATA};

	    // Reads the DATA column of the first row. managedQuery leaves the cursor to the activity's
	    // lifecycle.
	    Cursor cursor       = ctx.managedQuery(contentUri,proj,null,null,null);

	    int column_index    = cursor.getColumnIndexOrThrow(Images.Media.DATA);
	    cursor.moveToFirst();
	    return cursor.getString(column_index);
	}
}
