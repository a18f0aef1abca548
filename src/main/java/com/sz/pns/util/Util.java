package com.sz.pns.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * PNS 이미지 캐시 유틸리티
 */
public class Util {

	/**
	 * 앱 캐시 폴더 아래의 name 폴더 (없으면 만든다)
	 */
	public static File getCacheDirectory(Context context, String name) {
		File dir = new File(context.getCacheDir(), name);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	public static Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
		return Bitmap.createScaledBitmap(bm, Math.max(1, newWidth), Math.max(1, newHeight), true);
	}

	/**
	 * 비트맵을 파일(JPEG)로 저장한다.
	 */
	public static void SaveBitmapToFileCache(Bitmap bitmap, File file) {
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
