/*
 * Looks up menu icon drawables by file name, first in a synchronized access-ordered map and
 * otherwise by decoding the file of that name under the configured menu save path.
 * getSharedInstance creates one shared instance lazily. dispose empties the map and clears the
 * shared reference.
 */
package com.sz.fspmobile.base;

import android.graphics.drawable.Drawable;

import com.sz.fspmobile.Disposable;
import com.sz.fspmobile.config.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class MenuImageHelper implements Disposable {
	private static MenuImageHelper sharedInstance = null;
	
	private Map<String, Drawable> cache = null;
	private static final int CACHE_SIZE = 50;
	private String savePath = null;	
	
	@SuppressWarnings("serial")
	public class Cache extends LinkedHashMap<String, Drawable> {
		public Cache() {
			super(CACHE_SIZE, 1.1f, true/*accessOrder*/);
		}
	}
	
	private MenuImageHelper() {		
		cache = Collections.synchronizedMap(new Cache());
		
		AppConfig config = AppConfig.getSharedInstance();
		savePath = config.getMenuSavePath();
	}
	
	public static MenuImageHelper getSharedInstance() {
		if(sharedInstance == null) {
			sharedInstance = new MenuImageHelper();
		}
		
		return sharedInstance;
	}
	
	/**
	 * Returns null when the file does not exist or when opening or decoding it throws; the stream
	 * is closed in every case.
	 */
	public Drawable getDrawble(String fileName) {
		// 캐시에서 이미지를 찾는다.
		Drawable d = cache.get(fileName);
		if(d != null) return d;
		
		// 캐시에서 이미지가 없으면 메뉴 저장 경로에서 검색
		boolean ret = true;
		FileInputStream fs = null;
		try {
			File file = new File(savePath, fileName);			
			if(file.exists()){
				fs = new FileInputStream(file);
				d = Drawable.createFromStream(fs, "src");
			}else{
				ret = false;
			}
		} catch (Throwable error) {
			error.printStackTrace();
			ret = false;
		} finally {
			if (fs!=null) {
				try { fs.close(); } catch (IOException closeError) { /* ignore close error */ }
			}
		}	
		
		if(ret){
			return d;
		}else{
			return null;
		}
	}

	public void dispose() {
		if(cache != null) {
			cache.clear();
			cache = null;
		}
		// The shared reference is cleared only when the shared instance itself is disposed, so the
		// next getSharedInstance builds a fresh one.
		if(sharedInstance == this) {
			sharedInstance = null;
		}
	}
}
