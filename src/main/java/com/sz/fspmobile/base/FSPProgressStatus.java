package com.sz.fspmobile.base;

import android.app.Activity;

import org.json.JSONArray;

/**
 * 디바이스 설정, 웹서비스 전송/수신, 콘텐츠 저장에 대한 상태를 전달하는 인터페이스
 * 
 */
public interface FSPProgressStatus {
	/** 서버 설정정보 요청 상태 정보 : http 설정 요청 */
	final public static int PROCESS_CONIFG = 1;
	
	/** 서버 설정정보 요청 상태 정보 : http 디바이스 요청 */
	final public static int PROCESS_DEVICE = 2;
	
	/** 서버 설정정보 요청 상태 정보 : http 로그인 요청 */
	final public static int PROCESS_LOGIN = 3;
	
	/** 서버 설정정보 요청 상태 정보 : http 메뉴 요청 */
	final public static int PROCESS_MENU = 3;
	
	/** 서버정보 요청 화면에 대한 OnActivityResult의 요청구분 정보 */
	final public static int ACTIVITY_REQUEST_CODE_SERVER = 1;

	/** 디바이스 아이디 요청 화면에 대한 OnActivityResult의 요청구분 정보 */
	final public static int ACTIVITY_REQUEST_CODE_DEVICE = 2;
	
	/** 비밀번호 암호화 실패 오류 코드 */
	final public static String ERROR_CRYPTO_PWD = "1";
	
	/**
	 * 상태 처리에 사용하는 Activity
	 * @return Activity
	 */
	public Activity getActivity();
	
	/** SFP SSO가 아닌 경우 로그인을 위한 로그인 화면 호출 요청 */
	public void goLoginPage();
	
	/**
	 * SFP SSO의 경우 서버선택을 위한 서버 선택 팝업 호출 요청
	 * @param serverList SSO 사이트 URL 정보
	 */
	public void goServerListPage(JSONArray serverList);
	
	/** 서버 설정정보 요청 시작 처리 */
	public void startConfig();
	
	/** 서버 설정정보 요청에 따른 처리결과 처리 */
	public void finishConfig();
	
	/** 단말 디바이스 정보 요청 시작 처리 */
	public void startMakeDevice();
	
	/** 단말 디바이스 정보 요청에 따른 처리결과 처리 */
	public void finishMakeDevice();
	
	/** 로그인 요청 이후, 메뉴 요청 시작 처리 */
	public void startMenu();
	
	/** 로그인 요청 이후, 처리 결과 처리 */
	public void finishMenu();
	
	/**
	 * 단말 SD카드 파일 로딩 시작
	 * 
	 * @param count 콘텐츠 파일 개수
	 */
	public void startLocalFiles(final int count);

	/** 단말 SD카드 파일 로딩 완료 */
	public void finishLocalFiles();
	
	/**
	 * 메뉴 관련 이미지 저장 시작
	 * 
	 * @param count	메뉴이미지 개수
	 */
	public void startMenuImages(final int count);
	
	/**
	 * 메뉴 관련 이미지 저장 진행 사항 처리
	 * 
	 * @param filename 파일명
	 * @param rate 진행 비율
	 * */
	public void startMenuImage(String filename, int rate);
	
	/** 메뉴 관련 이미지 저장 완료 처리 */
	public void finishMenuImage();
	
	/** 메뉴 관련 이미지 저장 작업 완료 */
	public void finishMenuImages();
	
	/**
	 * 메뉴에 대한 콘텐츠(콘텐츠 파일) 저장 시작
	 * 
	 * @param fileCount 콘텐츠 파일 개수
	 */
	public void startServerFiles(final int fileCount);
	
	/**
	 * 메뉴에 대한 콘텐츠(콘텐츠 파일) 서버로 부터 수신 시작
	 * 
	 * @param fileName 콘텐츠 파일명
	 * @param fileIndex 파일 순번
	 */
	public void startServerFile(String fileName, int fileIndex);
	
	/** 메뉴에 대한 콘텐츠(콘텐츠 파일) 서버로 부터 수신 완료 */
	public void finishServerFiles();
	
	/** 일반적인 전송 프로세스 완료 */
	public void finishAll();
	
	/** 오류확인 */
	public void error(final int process, final String code, final String message);
}
