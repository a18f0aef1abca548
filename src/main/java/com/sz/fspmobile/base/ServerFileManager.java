/*
 * Downloads the files listed in the server configuration on a background thread and reports
 * progress through a Handler. start stores the handler and launches a Worker, which posts a start
 * message, walks the JSON file list and calls downloadFile for each entry. downloadFile saves
 * plain files under their last URL segment, or unzips zip archives after deleting the files
 * recorded from that archive's previous extraction. After a 200 response it records the entry's
 * deploy time in the user configuration. A failure in one entry is logged, and the loop moves on
 * to the next entry.
 */
package com.sz.fspmobile.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.sz.fspmobile.config.AppConfig;
import com.sz.fspmobile.config.ServerConfig;
import com.sz.fspmobile.config.UserConfig;
import com.sz.fspmobile.log.Logger;
import com.sz.fspmobile.net.HttpConnection;
import com.sz.fspmobile.util.FileUtils;
import com.sz.fspmobile.util.JSONHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerFileManager {
	/**
	 * MSG_START_ALL_FILE is sent once before the list, MSG_START_FILE for each entry with
	 * "fileName" and "fileIndex" in its bundle, and MSG_END_ALL_FILE after the last entry even if
	 * some entries failed.
	 */
	static public final int MSG_START_FILE = 62;
	static public final int MSG_START_ALL_FILE = 63;
	static public final int MSG_END_ALL_FILE = 64;
	
	/**
	 * Http 접속 타임아웃
	 */
	private int httpTimeout = 0;
	/**
	 * Http 읽기 타임아웃
	 */
	private int httpReadTimeout = 0;
	
	/**
	 * ServerConfig
	 */
	private ServerConfig svrConfig = null;
	
	/**
	 * UserConfig
	 */
	private UserConfig userConfig = null;
	
	/**
	 *  로거 유틸(로그 남기기/디버깅)
	 */
	private Logger logger = null;
	
	/**
	 * 핸들러
	 */
	protected Handler handler = null;
	
	/**
	 * 생성자
	 */
	public ServerFileManager() {
		AppConfig config = AppConfig.getSharedInstance();		
		this.httpTimeout = config.getHttpTimeOut();
		this.httpReadTimeout = config.getHttpReadTimeOut();
		
		this.svrConfig = FSPConfig.getInstance().getServerConfig();
		this.userConfig = UserConfig.getSharedInstance();

		this.logger = Logger.getLogger();
	}

	/**
	 * The handler is stored before the Worker starts because run uses it at once; each call starts
	 * another independent worker.
	 */
	public void start(Handler handler) {
		this.handler = handler;
		
		Worker w = new Worker();
		w.start();		
	}
	
	private class Worker extends Thread {
		/**
		 * Reassigned by downloadFile for every entry from the entry's FileType and TargetPath.
		 */
		private File saveRoot = null;
		
		public Worker() {
		}
		
		public void run() {
			handler.sendEmptyMessage(MSG_START_ALL_FILE);

			ServerConfig serverConfig = FSPConfig.getInstance().getServerConfig();
			JSONArray fileLists = serverConfig.getFileLists();
			
			String fileUrl = null;
			// Entries are handled one at a time in list order; an exception from one entry is
			// logged and the next index is processed.
			for(int i = 0 ; i < fileLists.length() ; i++){
				JSONObject item = null;
				try{						
					item = fileLists.getJSONObject(i);
					fileUrl = item.getString("FileURL");
					Message msg = new Message();
					Bundle data = new Bundle();
					msg.what = MSG_START_FILE;
					data.putString("fileName", fileUrl);
					data.putInt("fileIndex", i);
					msg.setData(data);
					handler.sendMessage(msg);
					downloadFile(serverConfig.getServerID(), item);
				}catch(Throwable error){
					logger.write("FMHTP00003", fileUrl, error);
				}
			}
			handler.sendEmptyMessage(MSG_END_ALL_FILE);
		}
		
		private void downloadFile(String svrID, JSONObject item) throws Throwable {			
			String fileUrl = item.getString("FileURL");
			String fileType = item.getString("FileType");
			String targetPath = item.getString("TargetPath");
			// DeployTime is optional and defaults to "0"; the value is stored with setModifiedTime
			// only after a 200 response.
			long deployTime = Long.parseLong(JSONHelper.getJSONValue(item, "DeployTime", "0"));
			
			// download file
			saveRoot = svrConfig.getDownloadFileRootUrl(fileType, targetPath);

			FileUtils.changeMode(saveRoot);
			String fullUrl = svrConfig.getUrl(fileUrl);
			URL url = new URL(fullUrl);
			
			HttpURLConnection httpConn = HttpConnection.makeUrlConnection(url);
			httpConn.setConnectTimeout(httpTimeout);
			httpConn.setReadTimeout(httpReadTimeout);
			httpConn.setRequestMethod("GET");
			
			httpConn.setUseCaches(false);
			httpConn.setDefaultUseCaches(false);
			httpConn.setAllowUserInteraction(false);
			httpConn.setDoInput(true);
			httpConn.setDoOutput(false);
            httpConn.addRequestProperty("Connection", "keep-alive");
                            
			// zip 파일
			boolean isZip =  (fileType != null && fileType.equals("Z")) || fileUrl.toLowerCase().endsWith(".zip");
			
			InputStream in = null;
			FileOutputStream fo = null;
			ZipInputStream zin = null;
			
			try {				
				logger.write("FMHTP00005",fullUrl);
            	httpConn.connect();
            	in = httpConn.getInputStream();
            	if (httpConn.getResponseCode()==HttpURLConnection.HTTP_OK) {
            		if (! isZip) {   					
            			// Only the last path segment is kept: "res/img/a.png" is saved as "a.png"
            			// directly under saveRoot.
            			int idx = fileUrl.lastIndexOf("/");
        				String fileName = fileUrl;
        				if(idx >= 0) {
        					fileName = fileUrl.substring(idx+1);
        				}
        				
        				FileUtils.makeDir(saveRoot, fileName);
        				File saveFile = new File(saveRoot, fileName);
        				if(saveFile.exists()) {
        					saveFile.delete();
        				}
        				saveFile.createNewFile();
        				FileUtils.changeMode(saveFile);
        				
        				fo = new FileOutputStream(saveFile);
	    				int readCnt = 0;
	        			byte buffer[] = new byte[2048];
	        			while ((readCnt = in.read(buffer))!=-1) {
	        				fo.write(buffer,0,readCnt);
	        			}
	        			fo.flush();
        			} else {
        				// 이전 zip 파일 풀기한 정보를 이용하여 기존에 풀어놓은 파일들을 삭제함.
        				// 삭제하지 않으면 배치매니저에서 배포여부 판단시 변경된 것으로 처리됨.        				
        				String oldFiles = userConfig.getZipFileList(svrID, fullUrl);    				
        				// The stored list holds one path per line. An optional first line
        				// "root:<absolute dir>" sets the folder the other lines are relative to;
        				// without it they resolve against the current saveRoot. Deletion errors
        				// are only printed, and extraction still proceeds.
        				if(oldFiles != null && !oldFiles.equals("")){
        					try {
	        					String list[] = oldFiles.split("\n");
	        					File rootLocation = saveRoot; 
	        					int curLevel = 0;	        					
	        					if(list.length > 0 && list[0].startsWith("root:")){
	        						rootLocation = new File(list[curLevel].substring("root:".length()));
	        						curLevel++;
	        					}
	        					
	        					for(int i = curLevel ; i < list.length; i++){
									File f = new File(rootLocation, list[i]);
									f.delete();
	        					}
        					} catch (Exception ex) {
        						ex.printStackTrace();        						
        					}     
        					System.gc();
        				}
        				
        				// The new list starts with the root line, followed by whatever unzip
        				// returns. It is stored under the server ID and the full URL so the next
        				// download of the same archive can delete these files.
        				StringBuffer oldFileList = new StringBuffer();
        				oldFileList.append("root:" + saveRoot.getAbsolutePath() + "\n");
        				zin = new ZipInputStream(in);
        				oldFileList.append(FileUtils.unzip(zin, saveRoot, false));
        				userConfig.setZipFileList(svrID, fullUrl, oldFileList.toString());        				
        			}
            		
            		// Reached only on 200, so a failed or unchanged download leaves the recorded
            		// time as it was.
            		userConfig.setModifiedTime(svrID, fileUrl, deployTime);
            	}else if(httpConn.getResponseCode()==HttpURLConnection.HTTP_NOT_FOUND){
					logger.debug("파일이 존재하지 않습니다.");
				}else if(httpConn.getResponseCode()==HttpURLConnection.HTTP_NOT_MODIFIED){
					logger.debug("파일이 변경되지 않았습니다. 기존 파일을 그대로 사용합니다.:" + url.toString());
				}
			} catch (Throwable error) {
				// Rethrown after logging so the Worker loop logs the entry and continues with the
				// next one.
				logger.writeException("파일 다운로드 에러:", error);
				throw error;
			} finally {
				if (in!=null) in.close();
				if (fo!=null) fo.close();
				httpConn.disconnect();
				if (zin!=null) zin.close();
			}		
		}
		
	}
}
