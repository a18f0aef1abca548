/*
 * Downloads the normal and selected menu icons whose local copy is missing or older than the time
 * given in the menu configuration, and deletes icon files no longer referenced by any menu.
 * startDownload builds a map from icon URL to target file, then starts worker threads that pull
 * entries from one shared iterator through getMenu and fetch each with downimage. Each finished
 * entry, success or failure, goes through updateReadCount, which posts progress messages to the
 * caller's Handler. The map, the iterator and the counters are shared by all threads and reset by
 * each startDownload call.
 */
package com.sz.fspmobile.base;

import android.os.Handler;

import com.sz.fspmobile.Disposable;
import com.sz.fspmobile.config.AppConfig;
import com.sz.fspmobile.config.MenuConfig;
import com.sz.fspmobile.config.MenuItem;
import com.sz.fspmobile.config.ServerConfig;
import com.sz.fspmobile.log.Logger;
import com.sz.fspmobile.net.HttpConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * 메뉴별 이미지 다운로드 모듈
 */
public class MenuImageDownloadManager implements Disposable {
	/**
	 * Message codes for the Handler given to startDownload: MSG_END_IMAGE after each finished
	 * image except the last, and MSG_END_ALL_IMAGE once, either when the final image is counted or
	 * at once when nothing needs downloading.
	 */
	static public final int MSG_END_IMAGE = 60;
	static public final int MSG_END_ALL_IMAGE = 61;
	/**
	 *  중복된 이미지명 제거
	 */
	private HashMap<String, File> imageFileNames = new HashMap<String, File>();
	/**
	 * 이미지 저장 루트 경로
	 */
	private String saveRootPath = null;
	/**
	 * Http 접속 타임아웃
	 */
	private int httpTimeout = 0;
	/**
	 * Http 읽기 타임아웃
	 */
	private int httpReadTimeout = 0;
	/**
	 *  Event Handler
	 */
	private Handler requestHandler = null;
	/**
	 *  로거 유틸(로그 남기기/디버깅)
	 */
	private Logger logger = null;
	/**
	 * 총 이미지 개수
	 */
	private int totalCount = 0;
	/**
	 * 읽은 이미지 개수
	 */
	private int readCount = 0;
	/**
	 * 이미지파일 접근자
	 */
	private Iterator<String> fileNameKeys = null;
	
	/**
	 * Used by downimage to turn a menu's relative icon URL into the full request URL.
	 */
	private ServerConfig svcConfig = null;

	/**
	 * 생성자
	 */
	public MenuImageDownloadManager() {
		this.logger = Logger.getLogger();
		AppConfig config = AppConfig.getSharedInstance();		
		this.httpTimeout = config.getHttpTimeOut();
		this.httpReadTimeout = config.getHttpReadTimeOut();
		this.saveRootPath = config.getMenuSavePath();
		
		this.svcConfig = FSPConfig.getInstance().getServerConfig();
	}

	/**
	 * 중복된 이미지명 제거
	 * @param imageFileName
	 * @param menuFile
	 */
	public void addImageName(String imageFileName, File menuFile) {
		if(imageFileName == null || imageFileName.equals("")){
			return;
		}
		this.imageFileNames.put(imageFileName, menuFile);
	}
	
	/**
	 * Returns null for empty names or paths that resolve outside the save root; for a name such as
	 * "menu/a.png" it also creates "<root>/menu" so the later write has a folder.
	 */
	private File getMenuFile(String menuName){
		if(menuName == null || menuName.equals("")) return null;
		
		File menuFile = new File(this.saveRootPath, menuName);
		if(!isInsideSaveRoot(menuFile)) return null;
		
		File menuFolder = null;
		if(menuName.lastIndexOf("/") != -1){
			menuFolder = new File(this.saveRootPath, menuName.substring(0, menuName.lastIndexOf("/")));
			menuFolder.mkdirs();	
		}
		
		return menuFile;
	}
	
	/**
	 * Compares canonical paths, so ".." segments are resolved first; the separator is appended so
	 * that a root of "/data/menu" does not accept "/data/menu2/x.png". A path that cannot be
	 * resolved counts as outside.
	 */
	private boolean isInsideSaveRoot(File file) {
		try {
			String root = new File(this.saveRootPath, ".").getCanonicalPath();
			String target = file.getCanonicalPath();
			String prefix = root.endsWith(File.separator) ? root : root + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * 이미지 다운로드
	 * @param handler
	 * @return 다운로드할 이미지 개수
	 */
	public int startDownload(Handler handler) {
		this.requestHandler = handler;
		// The map is null after dispose, so it is rebuilt here; otherwise it is emptied, which
		// drops any entries added by addImageName before this call.
		if (this.imageFileNames == null) {
			this.imageFileNames = new HashMap<String, File>();
		} else {
			this.imageFileNames.clear();
		}
		
		File menuFile = null;		
		MenuConfig menu = FSPConfig.getInstance().getMenuConfig();
		HashMap<String, MenuItem> menuMap = menu.getMenu();
		Iterator<MenuItem> menuIterator = menuMap.values().iterator();
		while(menuIterator.hasNext()){
			MenuItem m = menuIterator.next();
			menuFile = getMenuFile(m.getSaveNormalIconUrl());
			// Queues the icon when the configured time is 0 or newer than the local file; a
			// missing file reports lastModified 0, so any positive configured time queues it.
			if(menuFile != null && (m.getNIconLastTime() == 0 || m.getNIconLastTime() > menuFile.lastModified())){
				this.addImageName(m.getNormalIconUrl(), menuFile);
			}
			
			menuFile = getMenuFile(m.getSaveSelectIconUrl());
			if(menuFile != null && (m.getSIconLastTime() == 0 || m.getSIconLastTime() > menuFile.lastModified())){
				this.addImageName(m.getSelectIconUrl(), menuFile);
			}
		}
		
		// All threads share this iterator and advance it only through getMenu; the counters
		// restart for this run.
		this.fileNameKeys = this.imageFileNames.keySet().iterator();
		this.totalCount = this.imageFileNames.size();
		this.readCount = 0;

		if (this.totalCount<=0) {
			// With nothing queued, the end message is sent on the caller's thread and no thread is
			// started.
			this.requestHandler.sendEmptyMessage(MSG_END_ALL_IMAGE);
			logger.write("FMSVC00011","get menu images(0)");
		} else {
			logger.write("FMSVC00010","get menu images("+this.totalCount+")");
			// One thread per full group of five images, but at least one: 12 images start 2
			// threads, 3 images start 1. Threads take images from the shared queue, so the
			// remainder goes to whichever thread is free.
			int tCount = 5;	
			int cnt = this.totalCount / tCount;
			// 5개 미만이면 쓰레드 하나로 처리
			if (cnt == 0 && this.totalCount % tCount > 0) {
				cnt = 1;
			}
			for (int i=0;i<cnt;i++) {
				DownloadThread dt = new DownloadThread();
				dt.start();
			}
		}
		return this.totalCount;
	}
	
	/**
	 * 다운로드할 이미지 정보(URL, 저장 파일) 반환
	 * @return 남은 이미지가 없으면 null
	 */
	private Object[] getMenu() {
		// Locking the map keeps two threads from taking the same key or advancing the iterator at
		// the same time.
		synchronized (this.imageFileNames) {
			if (this.fileNameKeys.hasNext()) {
				String key = this.fileNameKeys.next();
				return new Object[]{key, this.imageFileNames.get(key)};
			}
			return null;
		}
	}

	/**
	 * 읽은 이미지 개수 업데이트
	 */
	private synchronized void updateReadCount() {
		// Synchronized on the manager, so exactly one call raises readCount to totalCount and
		// sends MSG_END_ALL_IMAGE.
		if (++this.readCount==this.totalCount) {
			this.requestHandler.sendEmptyMessage(MSG_END_ALL_IMAGE);
			logger.write("FMSVC00011","get menu images("+this.readCount+")");
		} else {
			this.requestHandler.sendEmptyMessage(MSG_END_IMAGE);
		}
	}
	
	/**
	 * 사용하지 않는 이미지파일 삭제
	 */
	public void deleteOldImageFile(){
		// Collects the canonical paths of every icon the current menu configuration points to,
		// then deletes each plain file directly inside the save root that is not among them.
		// Subfolders and their contents are not examined. Any error is printed and ends the pass.
		try{
			File path = new File(this.saveRootPath);
			// 파일 목록 읽기
			File[] pngList = path.listFiles();
			
			HashSet<String> currentFiles = new HashSet<String>();
			Iterator<MenuItem> menuIterator = FSPConfig.getInstance().getMenuConfig().getMenu().values().iterator();
			while(menuIterator.hasNext()){
				MenuItem m = menuIterator.next();
				File normalFile = getMenuFile(m.getSaveNormalIconUrl());
				if(normalFile != null) currentFiles.add(normalFile.getCanonicalPath());
				File selectFile = getMenuFile(m.getSaveSelectIconUrl());
				if(selectFile != null) currentFiles.add(selectFile.getCanonicalPath());
			}
			
			// 이전에 받은 파일이 새로 받은 파일 리스트에서 존재하지 않는다면 삭제
			for(int i = 0; i < pngList.length; i++) { 
				File png = pngList[i];
				if(png.isFile()){
					if(!currentFiles.contains(png.getCanonicalPath())){
						pngList[i].delete();
					}				
				}
			}
		}catch(Throwable error){
			error.printStackTrace();
		}
	}
	
	/**
	 * 이미지 다운로드
	 * @param menuFile
	 * @param menuUrl
	 * @throws Exception 
	 */
	public void downimage(File menuFile, String menuUrl) throws Exception {
		String fullUrl = svcConfig.getUrl(menuUrl);
		URL url = new URL(fullUrl);
		// The local file's modification time is sent as If-Modified-Since; for a file that does
		// not exist yet this is 0.
		long ifmodifiedsince = menuFile.lastModified();
		
		HttpURLConnection httpConn = HttpConnection.makeUrlConnection(url);
		httpConn.setConnectTimeout(this.httpTimeout);
		httpConn.setReadTimeout(this.httpReadTimeout);
		httpConn.setAllowUserInteraction(false);
		httpConn.setIfModifiedSince(ifmodifiedsince);
		httpConn.setInstanceFollowRedirects(true);
		httpConn.setRequestMethod("GET");
		InputStream in = null;
		FileOutputStream fo = null;
		try {
			logger.write("FMHTP00005",fullUrl);
			httpConn.connect();
			in = httpConn.getInputStream();
			// Only a 200 response replaces the file: the old copy is deleted and the body is
			// copied in 2048-byte chunks. Any other code is logged and the existing file is kept.
			if (httpConn.getResponseCode()==HttpURLConnection.HTTP_OK) {
				if (menuFile.exists()) {
					menuFile.delete();
				}
				
				fo = new FileOutputStream(menuFile);
				int readCnt = 0;
				byte buffer[] = new byte[2048];
				while ((readCnt = in.read(buffer))!=-1) 
					fo.write(buffer,0,readCnt);
				fo.flush();
				logger.write("FMCMO00006",fullUrl);
			} else {
				logger.write("FMCMO00007",fullUrl + ":" + httpConn.getResponseCode());
			}
		} catch (Throwable error) {
			// Every failure is rethrown wrapped in an Exception; the streams and the connection
			// are closed in the finally block either way.
			throw new Exception(error);
		} finally {
			if (in!=null) in.close();
			if (fo!=null) fo.close();
			httpConn.disconnect();
		}
	}

	/**
	 * 리소스 해제.
	 */
	public void dispose() {
		// startDownload rebuilds the map, so the manager can run again after dispose.
		if (this.imageFileNames!=null) {
			this.imageFileNames.clear();
			this.imageFileNames = null;
		}
	}

	/**
	 * 이미지 다운로드용 쓰레드
	 */
	private class DownloadThread extends Thread {
		/**
		 * Each thread loops until getMenu returns null. updateReadCount runs in finally, so a
		 * failed download is still counted and the final message is still sent.
		 */
		public void run() {
			Object[] menu = null;
			while ((menu = getMenu())!=null) {
				try {
					downimage((File)menu[1], (String)menu[0]);
				} catch (Throwable error) {
					logger.write("FMHTP00003",menu[0],error);
				} finally {
					updateReadCount();
				}
			}
		}
	}

}
