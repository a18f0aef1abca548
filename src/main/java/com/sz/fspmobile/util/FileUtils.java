package com.sz.fspmobile.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 파일, 압축, 이미지 처리 유틸리티
 */
public class FileUtils {

	/**
	 * 파일(폴더)을 누구나 읽고 쓸 수 있게 한다. 폴더가 없으면 만든다.
	 */
	public static void changeMode(File file) {
		if (!file.exists() && !file.getName().contains(".")) {
			file.mkdirs();
		}
		file.setReadable(true, false);
		file.setWritable(true, false);
	}

	/**
	 * root 아래에 경로 name 의 상위 폴더를 만든다.
	 */
	public static void makeDir(File root, String name) {
		File parent = new File(root, name).getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
	}

	/**
	 * 압축 파일을 root 아래에 풀고, 풀린 파일의 상대 경로를 줄 단위로 반환한다.
	 * @param close 다 푼 뒤에 스트림을 닫을지 여부
	 */
	public static String unzip(ZipInputStream zis, File root, boolean close) throws IOException {
		StringBuilder list = new StringBuilder();
		String rootPath = root.getCanonicalPath() + File.separator;
		byte[] buffer = new byte[4096];
		try {
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				File target = new File(root, entry.getName());
				if (!target.getCanonicalPath().startsWith(rootPath)) {
					throw new IOException("Invalid zip entry: " + entry.getName());
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				makeDir(root, entry.getName());
				try (FileOutputStream out = new FileOutputStream(target)) {
					int n;
					while ((n = zis.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
				}
				changeMode(target);
				list.append(entry.getName()).append("\n");
			}
		} finally {
			if (close) {
				zis.close();
			}
		}
		return list.toString();
	}

	/**
	 * 다른 앱에 넘길 파일 URI (N 이상은 FileProvider).
	 */
	public static Uri getUri(Context context, File file) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
		}
		return Uri.fromFile(file);
	}

	private static String getMimeType(String path) {
		String ext = MimeTypeMap.getFileExtensionFromUrl(path);
		if (ext == null || ext.length() == 0) {
			int idx = path.lastIndexOf('.');
			ext = idx < 0 ? "" : path.substring(idx + 1);
		}
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
		return type == null ? "" : type;
	}

	public static boolean isImageFile(String path) {
		return getMimeType(path).startsWith("image");
	}

	public static boolean isVideoFile(String path) {
		return getMimeType(path).startsWith("video");
	}

	/**
	 * EXIF 방향 값에 맞게 이미지를 돌린다.
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
		Matrix matrix = new Matrix();
		switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				matrix.setRotate(90);
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				matrix.setRotate(180);
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				matrix.setRotate(-90);
				break;
			default:
				return bitmap;
		}
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		if (rotated != bitmap) {
			bitmap.recycle();
		}
		return rotated;
	}

	/**
	 * 이미지 크기를 바꾼다. 너비나 높이가 0 이면 비율에 맞춘다.
	 */
	public static Bitmap getResizedBitmap(Bitmap bitmap, int newWidth, int newHeight) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if (newWidth <= 0) {
			newWidth = Math.max(1, width * newHeight / height);
		}
		if (newHeight <= 0) {
			newHeight = Math.max(1, height * newWidth / width);
		}
		return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
	}

	/**
	 * 동영상 썸네일을 JPEG 바이트로 만든다. 가로 세로 중 긴 쪽이 size 가 된다.
	 */
	public static byte[] makeVideoThumbnail(Context context, File file, int size) {
		Bitmap thumb = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
		if (thumb == null) {
			return new byte[0];
		}
		if (thumb.getWidth() >= thumb.getHeight()) {
			thumb = getResizedBitmap(thumb, size, 0);
		} else {
			thumb = getResizedBitmap(thumb, 0, size);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		thumb.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}
}
