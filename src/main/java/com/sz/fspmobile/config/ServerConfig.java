package com.sz.fspmobile.config;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.sz.fspmobile.Disposable;
import com.sz.fspmobile.R;
import com.sz.fspmobile.base.FSPConfig;
import com.sz.fspmobile.log.Logger;
import com.sz.fspmobile.util.AppDataUtility;
import com.sz.fspmobile.util.JSONHelper;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 서버 설정 정보.
 */
public class ServerConfig implements Disposable, Serializable {

	private static final long serialVersionUID = 6422242241342109341L;
	
	public static final String KEY_DevDevice = "DevDevice";																// 개발계(테스트) 서버종류 여부(Y: 테스트, N: 실서버)
	public static final String KEY_ServerID = "ServerID";																	// 서버 ID
	public static final String KEY_ProjectName = "ProjectName";															// Project 명
	public static final String KEY_SvrVer = "SvrVer";																		// 서버버전명(개발버전명)
	public static final String KEY_SvrRootURL = "SvrRootURL";																// 서버 루트 주소
	public static final String KEY_AppDeployURL = "AppDeployURL";															// 단말 App 배포 URL
	public static final String KEY_AppID = "AppID";																			// 단말 APP ID
	public static final String KEY_UseNotLogin = "UseNotLogin";																// 미로그인 사용 여부(Y: 사용)
	public static final String KEY_MenuURLALL = "MenuURLALL";																// 메뉴 URL(권한이 없을경우 접근되는 메뉴)
	public static final String KEY_MenuURLAuth = "MenuURLAuth";																// 메뉴 URL(인증시 접근되는 메뉴)
	public static final String KEY_LoginSvcURL = "LoginSvcURL";																// 로그인 URL
	public static final String KEY_BannerURL = "BannerURL";																	// 배너이미지 URL
	public static final String KEY_NoticeURL = "NoticeURL";																	// 공지사항 URL
	public static final String KEY_ProjectDescURL = "ProjectDescURL";														// 프로젝트 설명 URL
	
	public static final String KEY_CryptoLoginYN = "CryptoLoginYN";															// 로그인 정보 암호화 여부
	public static final String KEY_CryptoLoginKey = "CryptoLoginKey";														// 암호화시 암호화 키값(서버 Public Key)
	public static final String KEY_CryptoLoginType = "CryptoLoginType";														// 암호화시 최초암호화 Type
	public static final String KEY_CryptoAESYN = "CryptoAESYN";																// AES 암호 사용 여부
	public static final String KEY_CryptoAESKeyURL = "CryptoAESKeyURL";														// AES 암호 key 서버 URL
	public static final String KEY_LogSaveURL = "LogSaveURL";																// 단말 로그저장 URL
	public static final String KEY_FSPMobileURL = "FSPMobileURL";															// FSP Mobile URL
	public static final String KEY_HttpTimeout = "HttpTimeout";																// Http 연결 Timeout 시간
	public static final String KEY_HttpReadTimeout = "HttpReadTimeout";														// Http 읽기 Timeout 시간
	public static final String KEY_HttpEncoding = "HttpEncoding";															// Http 요청시 인코딩 방식
	public static final String KEY_LogLvl = "LogLvl";																		// Runtime Log Level
	public static final String KEY_ScrnLockMills = "ScrnLockMills";															// App Lock 재설정시간 Timeout msec
	public static final String KEY_PushConfirmMsgURL = "PushConfirmMsgURL";											        // Push 구독 Service URL
	public static final String KEY_PushRemoveMsgURL = "PushRemoveMsgURL";													// Push 수신삭제 Service URL
	public static final String KEY_PushNoSendMsgURL = "PushNoSendMsgURL";													// Push 버튼 미노출 Service URL
	public static final String KEY_PushLargeMsgURL = "PushLargeMsgURL";														// Push 긴내용 Service URL
	public static final String KEY_PushSelectMsgURL = "PushSelectMsgURL";												    // Push Select Service URL
	public static final String KEY_ExtraData = "ExtraData";																	// Custom 부가정보 ({"name":"value"} 형식)
	
	public static final String KEY_FileList = "FileList";																	// 배포 파일 목록
	public static final String KEY_FileURL = "FileURL";																		// URL
	public static final String KEY_FileDesc = "FileDesc";																	// 설명
	public static final String KEY_DeployTime = "DeployTime";																// 배포 시간
	public static final String KEY_FileType = "FileType";																	// 파일유형(Z: 압축)
	public static final String KEY_TargetPath = "TargetPath";																// 대상 경로
	
	public static final String KEY_FileType_ZIP = "Z";
	
	public static final String CryptoType_RSA = "RSA"; 
	public static final String CrtyptoType_AES = "AES"; 
	public static final String CrtyptoType_MD5 = "MD5";
	
	private String serverRootUrl;
    private String aesMasterKey;
	
    /**
     * data is transient, so it is null after deserialization. jsonStr keeps the text, and
     * getString and getFileLists rebuild data from it on first use.
     */
    public transient JSONObject data = null;	
    private String jsonStr = null;
	/**
	 * @param jobj 설정 json 객체
	 */
	public ServerConfig(JSONObject jobj) {
		this.data = jobj;
		// The root URL is read once, so later changes to data do not affect getServerRootUrl.
		this.serverRootUrl = getString(KEY_SvrRootURL);
		this.jsonStr = data.toString();
		// Every new config also resets the global logger level from LogLvl.
		Logger.getLogger().changeLogLevel(this.getLogLevel());
	}

	/**
	 * @return 개발계(테스트) 서버종류 여부(Y: 테스트, N: 실서버)
	 */
	public String getDevDevice() {
		String val = getString(KEY_DevDevice);
		// A missing or empty value defaults to "N".
		if(val == null || val.length() == 0)
			val = "N";
		return val;
	}

	/**
	 * @return 서버 ID
	 */
	public String getServerID() {
		return getString(KEY_ServerID);
	}
	
	/**
	 * @return 앱 배포 URL
	 */
	public String getAppDeployURL() {
		return getUrl(getString(KEY_AppDeployURL));
	}
	
	/**
	 * @return 서버버전명(개발버전명)
	 */
	public String getServerVersion() {
		return getString(KEY_SvrVer);
	}

	
	/**
	 * @return 미로그인 사용 여부
	 */
	public boolean isUseNotLogin(){
		// getString returns "" rather than null, so a missing key reads as false.
		return getString(KEY_UseNotLogin).equalsIgnoreCase("Y");
	}
	
	/**
	 * @return 권한없을시 메뉴 URL
	 */
	public String getMenuAllUrl(){
		String url = getString(KEY_MenuURLALL);
		return getUrl(url);
	}

	/**
	 * @return 권한있을시 메뉴 URL
	 */
	public String getMenuAuthUrl(){
		String url = getString(KEY_MenuURLAuth);
		return getUrl(url);
	}
	
	/**
	 * @return AES Key Url
	 */
	public String getAESKeyUrl(){
		String url = getString(KEY_CryptoAESKeyURL);
		return getUrl(url);
	}
	
	/**
	 * @return 로그인 URL
	 */
	public String getLoginServiceUrl(){
		String url = getString(KEY_LoginSvcURL);
		return getUrl(url);
	}

	/**
	 * @return 배너이미지 Url
	 */
	public String getBannerUrl(){
		String url = getString(KEY_BannerURL);
		return getUrl(url);
	}

	/**
	 * @return Push-구독(confirm) Url
	 */
	public String getPushConfirmMsgUrl(){
		String url = getString(KEY_PushConfirmMsgURL);
		return getUrl(url);
	}
	
	/**
	 * @return Push-삭제 Url
	 */
	public String getPushRemoveMsgUrl(){
		String url = getString(KEY_PushRemoveMsgURL);
		return getUrl(url);
	}
	
	/**
	 * @return Push-버튼미노출 Url
	 */
	public String getPushNoSendMsgUrl(){
		String url = getString(KEY_PushNoSendMsgURL);
		return getUrl(url);
	}

	/**
	 * @return Push-긴내용 Url
	 */
	public String getPushLargeMsgUrl(){
		String url = getString(KEY_PushLargeMsgURL);
		return getUrl(url);
	}

	/**
	 * @return Push-Select Url
	 */
	public String getPushSelectMsgUrl(){
		String url = getString(KEY_PushSelectMsgURL);
		return getUrl(url);
	}
	
	/**
	 * URL 체크해서 외부 URL이 아니면 서버 Root Url 붙여서 리턴.
	 * @param url 체크할 url 주소
	 * @return 처리된 URL
	 */
	public String getUrl(String url){
		return getUrl(url, this.getServerRootUrl());
	}
	
	/**
	 * URL 체크해서 외부 URL이 아니면 시작 서버 URL(파라미터 제외)을 붙여서 리턴.
	 * @param url 체크할 url 주소
	 * @return 처리된 URL
	 */
	public static String getManagerUrl(String url){
		String startUrl = AppConfig.getSharedInstance().getStartServerURL();
		int idx = startUrl.indexOf("?");
		if(idx>0) startUrl = startUrl.substring(0,idx);
		return getUrl(url, startUrl);
	}

	/**
	 * Uses the server ID of the current FSPConfig server config, not this instance's, and leaves
	 * it out when none is set. targetPath is appended directly, so "/www" gives
	 * ".../fspmobile/S1/www". An empty value or "null" means the server directory itself. Missing
	 * directories are created.
	 */
	public File getDownloadFileRootUrl(String fileType, String targetPath){
		ServerConfig svc = FSPConfig.getInstance().getServerConfig();
		StringBuffer buf = new StringBuffer();

		buf.append(AppConfig.getSharedInstance().getExternalFilePath());
		buf.append("/fspmobile");
		buf.append("/");
		if( svc != null ) {
			buf.append(svc.getServerID());
		}

		if(targetPath != null && !targetPath.equals("") && !targetPath.equals("null")){
			buf.append(targetPath);
		}

		File filePath = new File(buf.toString());
		if(!filePath.exists()){
			filePath.mkdirs();
		}
		return filePath;
	}
	
	public static File getDownloadFileRootUrl(String serverID, String fileType, String targetPath){
		StringBuffer buf = new StringBuffer();

		buf.append(AppConfig.getSharedInstance().getExternalFilePath());
		buf.append("/fspmobile");
		buf.append("/");
		buf.append(serverID);

		if(targetPath != null && !targetPath.equals("") && !targetPath.equals("null")){
			buf.append(targetPath);
		}

		File filePath = new File(buf.toString());
		if(!filePath.exists()){
			filePath.mkdirs();
		}
		return filePath;
	}
	
	/**
	 * URL 체크해서 local:// 주소는 로컬 파일 경로로 바꾸고, 외부 URL이 아니면 rootUrl 붙여서 리턴.
	 * @param url 체크할 url 주소
	 * @return 처리된 URL
	 */
	public static String getUrl(String url, String rootUrl){

		// The literal string "null" is treated like an absent value.
		if(url == null || url.equals("") || url.equals("null"))
			return "";

        StringBuffer buf = new StringBuffer();
        // Prefixes are matched case-insensitively, but the remainder is taken from the original
        // url, so path case is kept.
        String inUrl = url.toLowerCase();
        if(inUrl.startsWith("local://") || inUrl.startsWith("local_xp://")) {
        	ServerConfig svc = FSPConfig.getInstance().getServerConfig();

        	// Without a current server config there is no server ID for the path, so a local URL
        	// is returned unchanged.
        	if( svc == null ) return url;
            buf.append("file://");
            buf.append(AppConfig.getSharedInstance().getExternalFilePath());
            buf.append("/fspmobile/");
            buf.append(svc.getServerID());
            buf.append("/");
            buf.append(url.substring(inUrl.startsWith("local://") ? 8 : 11));
            return buf.toString();
            
        } else if(
    		   !(inUrl.startsWith("http://") || inUrl.startsWith("https://") || inUrl.startsWith("file://"))
        ) {
        	buf.append(rootUrl);
        }
        buf.append(url);
        return buf.toString();
	}

	/**
	 * @return 서버 루트 URL
	 */
	public String getServerRootUrl() {
		return serverRootUrl;
	}

	
	/**
	 * 서버 암호화 Public Key 문자열
	 * @return 암호화 Key 문자열
	 */
	public String getCryptoRSAPublicKey() {
		return getString(KEY_CryptoLoginKey);
	}

	
	/**
	 * AES Master Key 설정
	 */
	public void setAESMasterKey(String key){
		aesMasterKey = key;
	}

	/**
	 * @return AES Master Key
	 */
	public String getAESMasterKey(){
		return aesMasterKey;
	}

	/**
	 * @return 프로젝트 명
	 */
	public String getProjectName() {
		return getString(KEY_ProjectName);
	}
	
	/**
	 * @return 프로젝트 설명 URL
	 */
	public String getProjectDescUrl() {
		String url = getString(KEY_ProjectDescURL);
		return getUrl(url);
	}
	
	/**
	 * @return 공지사항 URL
	 */
	public String getNoticeUrl() {
		String url = getString(KEY_NoticeURL);
		return getUrl(url);
	}

	public String getLogSaveUrl(){
		String url = getString(KEY_LogSaveURL);
		return getManagerUrl(url);
	}
	
	public String getFSPMobileUrl(){
		String url = getString(KEY_FSPMobileURL);
		return getUrl(url);
	}

	public int getHttpReadTimeOut() {
		String value = this.getString(KEY_HttpReadTimeout);
		// An absent value yields 0, and a non-numeric one throws NumberFormatException.
		if(value.equals("")){
			return 0;
		} else {
			return Integer.parseInt(value);
		}
	}
	public int getHttpTimeOut() {
		String value = this.getString(KEY_HttpTimeout);
		if(value.equals("")){
			return 0;
		} else {
			return Integer.parseInt(value);
		}
	}
	public String getHttpEncoding() {
		return this.getString(KEY_HttpEncoding);
	}
	
	/**
	 * @return 마지막 수신 이후 새로 배포된 파일 목록
	 */
	public JSONArray getFileLists(){
		// Keeps only entries whose DeployTime is later than the time UserConfig stored for this
		// server and file URL; a missing DeployTime counts as "0". A missing FileList or a
		// malformed entry makes the call return null, and a non-numeric DeployTime throws
		// NumberFormatException.
		if(data == null && jsonStr != null) {
			try {
				data = new JSONObject(jsonStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		if(data == null) return null;
		
		JSONArray object = new JSONArray();
		JSONArray lists;
		try {
			lists = data.getJSONArray(KEY_FileList);
			UserConfig userConfig = UserConfig.getSharedInstance();			
			if(lists != null && lists.length() > 0) {
				for (int i = 0; i < lists.length(); i++) {
					JSONObject json = lists.getJSONObject(i);
					String t = JSONHelper.getJSONValue(json, KEY_DeployTime, "0");
					String fileUrl = json.getString(KEY_FileURL);
					long ifmodifiedsince = userConfig.getModifiedTime(this.getServerID(), fileUrl);
					if(Long.parseLong(t) > ifmodifiedsince)
						object.put(json);
				}
			}
			return object;
		} catch (JSONException e) { }
		return null;
	}
	/**
	 * Never returns null. A missing key, or no data and no jsonStr, yields "", so callers can
	 * compare or parse the result without a null check.
	 */
	public String getString(String key){
		if(data == null && jsonStr != null) {
			try {
				data = new JSONObject(jsonStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		if(data == null) return "";
		
		String str = "";
		try {
			str = data.getString(key);
		} catch (JSONException e) {
		}
		if(str == null)
			str = "";
		return str;
	}
	
	public String getLogLevel() {
		return getString(KEY_LogLvl);
	}
	public long getScrnLockMills() {
		String time = getString(KEY_ScrnLockMills);
		if(time.equals("")){
			return 0;
		} else {
			return Long.parseLong(time);
		}
	}

	public String getAppID(){
		return getString(KEY_AppID);
	}

	public String getExtraString(String key, String defStr){
		if(data == null) return defStr;
		try {
			JSONObject extraData = data.getJSONObject(KEY_ExtraData);
			if( extraData == null ) return defStr;
			String str = extraData.getString(key);
			if(str != null && !str.equals("")){
				return str;
			} else {
				return defStr;
			}
		} catch (JSONException e) {
			return defStr;
		}
	}

	@Override
	public void dispose() {
		// jsonStr is cleared too, so after dispose data cannot be rebuilt and getString returns
		// "".
		data = null;
		aesMasterKey = null;
		serverRootUrl = null;
		jsonStr = null;
	}

	/**
	 * 오프라인 사용시 서버에서 가져오는 설정값이 아닌 로컬 설정값 반환
	 * 	1. UserConfig 에 저장된 설정 JSON 사용
	 * 	2. 저장된 값이 없으면 res/xml/fsp_server.xml 사용
	 */
	public static ServerConfig makeOfflineServerConfig(Context context){
		// Returns null when offline use is off or the stored JSON cannot be parsed. fsp_server.xml
		// is read only when no JSON is stored.
		Logger logger = Logger.getLogger();
		ServerConfig serverConfig = null;

		if( AppConfig.getSharedInstance().isUseOffline() ) {
			String configStr = UserConfig.getSharedInstance().getConfigJson();

			if(AppDataUtility.isNotNull(configStr)) {
				try {
					logger.debug("## 환경 설정 읽어들임 : UserConfig.getConfigJson() ##");
					JSONObject json = new JSONObject(configStr);
	    			serverConfig = new ServerConfig(json);
				} catch (JSONException e) {
	    			logger.writeException("ServerConfig#makeOfflineServerConfig", e);
	    			serverConfig = null;
				}
			} else {
				logger.debug("## 환경 설정 읽어들임 : fsp_server.xml ##");
    			XmlResourceParser xp = context.getResources().getXml(R.xml.fsp_server);
    			JSONObject json = new JSONObject();
				// -1 is not a parser event, so the first pass only advances the parser.
				int type = -1;
				String current = null;
				do {
					switch (type) {
						case XmlPullParser.START_TAG:
							// Each text node is stored under the most recent start tag name, so
							// the XML is read as flat key/value pairs, and a repeated tag keeps
							// its last text.
							current = xp.getName();
							break;
						case XmlPullParser.TEXT:
							String value = xp.getText();
							try {
								json.put(current, value);
							} catch (JSONException e) {
				    			logger.writeException("ServerConfig#makeOfflineServerConfig", e);
							}
							break;
					}
					try {
						type = xp.next();
					} catch (XmlPullParserException e) {
		    			logger.writeException("ServerConfig#makeOfflineServerConfig", e);
					} catch (IOException e) {
		    			logger.writeException("ServerConfig#makeOfflineServerConfig", e);
					}
				} while (type != XmlPullParser.END_DOCUMENT);
				xp.close();
				logger.debug(json.toString());
    			serverConfig = new ServerConfig(json);
			}
		}

		return serverConfig;
	}
}
