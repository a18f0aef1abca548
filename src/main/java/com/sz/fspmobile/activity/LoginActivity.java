/*
 * Shows a login form, fills it from the shared UserConfig, and sends the credentials through
 * LoginHelper, whose result comes back as messages to MyHandler. On success, saveUserInfo stores
 * the save-ID and auto-login choices and calls FSPConfig.startAfterLogin with the progress status.
 * That status's finishAll calls completeLogin, which opens either the start page or the page for a
 * menu ID from the intent. On failure the form comes back and the error goes to
 * MyFSPProgressStatus. The "isMain" intent extra decides the background, the back-button behaviour
 * and where completeLogin goes, while showWating swaps between the form and the progress layout.
 */
package com.sz.fspmobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sz.fspmobile.BaseActivity;
import com.sz.fspmobile.R;
import com.sz.fspmobile.base.DefaultFSPProgressStatus;
import com.sz.fspmobile.base.FSPConfig;
import com.sz.fspmobile.base.FSPProgressStatus;
import com.sz.fspmobile.base.LoginHelper;
import com.sz.fspmobile.config.FSPUser;
import com.sz.fspmobile.config.ServerConfig;
import com.sz.fspmobile.config.UserConfig;
import com.sz.fspmobile.net.HttpMessageHelper;
import com.sz.fspmobile.util.AppDataUtility;
import com.sz.fspmobile.util.AppHelper;
import com.sz.fspmobile.util.DialogHelper;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	
	private View btnLogin;
	private EditText edUserID;
	private EditText edPwd;
	private View chkSaveUserId;
	private View chkAutoLogin;
	
	/**
	 * Created once in onCreate with the handler from getLoginHandler; completeLogin later reads
	 * its response data and session ID.
	 */
	protected LoginHelper loginHelper = null;
	private FSPConfig fspConfig;
	private MyFSPProgressStatus fspProgressStatus;
	
	private View layoutID = null;
	private View layoutProgress = null;
	
	/**
	 * Receives LoginHelper's result codes. On MSG_END_LOGIN the progress layout stays visible
	 * while saveUserInfo continues the startup. On MSG_ERROR_LOGIN the form is restored and the
	 * "MSG_ID" and "MSG" bundle values are passed on as the error code and text. Any other code is
	 * ignored.
	 */
	private class MyHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 로그인 성공
			case LoginHelper.MSG_END_LOGIN:
				saveUserInfo();
				
				break;
				
			// 로그인 실패
			case LoginHelper.MSG_ERROR_LOGIN:
				showWating(false);
				
				String msgCode = msg.getData().getString("MSG_ID");
				String msgNm = msg.getData().getString("MSG");
				fspProgressStatus.error(FSPProgressStatus.PROCESS_LOGIN, msgCode, msgNm);
				
				break;
			}
		}
	};
	
	/**
	 * Connects the shared progress display to this screen: finishAll ends in completeLogin, and
	 * error code "-200" shows the need-login alert and restores the form instead of the default
	 * error handling. Any other code, including null, goes to the superclass.
	 */
	private class MyFSPProgressStatus extends DefaultFSPProgressStatus
	{
		MyFSPProgressStatus(Activity activity) {
			super(activity);
		}

		@Override
		public void finishAll() {
			completeLogin();
		}

		@Override
		public void error(int processId, String errorCode, String msg) {
			if(errorCode != null && errorCode.equals("-200")) {
				DialogHelper.alert(LoginActivity.this, 
						LoginActivity.this.getString(R.string.fsp_need_login));
				showWating(false);
			}else {
				super.error(processId, errorCode, msg);
			}
		}
	}

	/**
	 * True when the "isMain" extra is missing (per AppDataUtility.isNull) or equals "Y" in any
	 * case; for example "y" gives true and "N" gives false.
	 */
	private boolean isMain = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.fsp_login);
		
		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainWin);
		String mainYn = getIntent().getStringExtra("isMain");
		this.isMain = (AppDataUtility.isNull(mainYn) || mainYn.equalsIgnoreCase("Y") )? true : false;
		
		if(mainLayout != null)		
		{

			if (this.isMain) {
				mainLayout.setBackgroundResource(R.drawable.fsp_login_bg);
			} else
			{
				//set animation
				Animation anim1 = AnimationUtils.loadAnimation(this, R.anim.fsp_leftin);		
				mainLayout.setAnimation(anim1);
				anim1.start();
			}
		}
		
		btnLogin = findViewById(R.id.btnLogin);
		edUserID=(EditText)findViewById(R.id.edUserId);
		edPwd=(EditText)findViewById(R.id.edPwd);
		chkSaveUserId=findViewById(R.id.chkSaveUserId);
		chkAutoLogin=findViewById(R.id.chkAutoLogin);
		
		btnLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				requestLogin();
			}
		});
		
		edPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				requestLogin();
				
				return true;
			}
		});
		
		UserConfig userConfig=UserConfig.getSharedInstance();
		
		// The ID is filled only when the save-ID flag is on and a stored ID exists. The auto-login
		// branch below fills both the ID and the password whenever a password is stored, even with
		// save-ID off.
		chkSaveUserId.setSelected(userConfig.isUseSaveUserId());
		
		String userId = userConfig.getUserId();
		String pwd = userConfig.getPassword();
		if (chkSaveUserId.isSelected() && AppDataUtility.isNotNull(userId))
		{
			edUserID.setText(userId);
		}
		
		chkAutoLogin.setSelected(userConfig.isUseAutoLogin());
		
		if (chkAutoLogin.isSelected() && AppDataUtility.isNotNull(pwd))
		{
			edUserID.setText(userId);
			edPwd.setText(pwd);
		}
		
		chkSaveUserId.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				chkSaveUserId.setSelected(!chkSaveUserId.isSelected());
			}
		});
		
		chkAutoLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				chkAutoLogin.setSelected(!chkAutoLogin.isSelected());
			}
		});
		

		
		// showWating does nothing unless both of these layouts are found.
		layoutID = this.findViewById(R.id.layoutID);
		layoutProgress = this.findViewById(R.id.layoutProgress);

		ProgressBar progressBar = (ProgressBar)findViewById(R.id.progressBar);
		TextView progressStatus = (TextView)findViewById(R.id.progressStatus);
		
		fspProgressStatus = new MyFSPProgressStatus(this);
		fspProgressStatus.setProgress(progressBar, progressStatus, 1);
		
		fspConfig = FSPConfig.getInstance();
		
		loginHelper = new LoginHelper(getLoginHandler());
		
		//자동로그인
		if (userConfig.isUseAutoLogin() 
				&& AppDataUtility.isNotNull(edUserID.getText().toString()) 
				&& AppDataUtility.isNotNull(edPwd.getText().toString())) {
			// performClick runs requestLogin immediately, so this must stay after
			// fspProgressStatus and loginHelper are created; earlier, requestLogin would use null
			// fields.
			this.btnLogin.performClick();
		}
	}

	@Override
	protected void pressBack()
	{
		// From the main entry the user confirms before the app closes; otherwise the screen simply
		// finishes and returns to its caller.
		if (this.isMain)
		{
			DialogHelper.confirmAndClose(this, getLogger().getMessage("FMSVC00013"));
		} else
		{
			finish();
		}

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}	

	
	/**
	 * Order matters here. When auto-login is on, the typed ID is stored even if save-ID is
	 * unchecked, which overwrites the empty ID set just before. Turning auto-login off clears the
	 * stored password. The method then hands the typed ID to startAfterLogin.
	 */
	protected void saveUserInfo()
	{
		//User Config 정보 수정
		UserConfig userConfig=UserConfig.getSharedInstance();

		//아이디 저장
		userConfig.setUseSaveUserId(chkSaveUserId.isSelected());
		if(chkSaveUserId.isSelected()) userConfig.setUserId(edUserID.getText().toString());
		else userConfig.setUserId("");
		
		//자동로그인
		if(chkAutoLogin.isSelected())
		{
			userConfig.setUseAutoLogin(true);
			userConfig.setUserId(edUserID.getText().toString());
			userConfig.setPassword(edPwd.getText().toString());
		}
		else
		{
			userConfig.setUseAutoLogin(false);
			userConfig.setPassword("");
		}
		
		fspConfig.startAfterLogin(fspProgressStatus, edUserID.getText().toString());
	}

	/**
	 * FSPUser is built only when the server returned data. If the screen was opened from a menu, a
	 * missing or empty "MenuID" extra falls back to "%MENU%", and "isMenuBar" defaults to false.
	 */
	protected void completeLogin()
	{			
		if(loginHelper.getResponseData() != null)
		{
			FSPUser user=new FSPUser(loginHelper.getResponseData());
			user.setSessingID(loginHelper.getSessionId());			
			getLogger().debug("### 로그인 데이터를 저장합니다.####");
		}
		
		if (this.isMain)
		{
			AppHelper.moveToStartPage(this, true);
		} else
		{
			Intent intent  = getIntent();
			String menuId = intent == null ? null :  intent.getStringExtra("MenuID");
			if (AppDataUtility.isNull(menuId))
			{
				menuId = "%MENU%";
			}
			AppHelper.moveByMenuID(this, menuId, intent.getBooleanExtra("isMenuBar", false), true);
		}
	}
	
	/**
	 * The ID is checked before the password, and each failed check shows an alert and moves focus
	 * to that field. The request is sent only after the progress layout is shown. An
	 * IllegalArgumentException from the message builder restores the form and shows its text. The
	 * reply arrives later in MyHandler, not as a return value.
	 */
	protected void requestLogin()
	{
		if (AppDataUtility.isNull(edUserID.getText().toString())) {
			DialogHelper.alert(LoginActivity.this, getLogger().getMessage("FMACT00003"));
			edUserID.requestFocus();
			
			return;
		}
		
		if(AppDataUtility.isNull(edPwd.getText().toString()))
		{
			DialogHelper.alert(LoginActivity.this, getLogger().getMessage("FMACT00001"));
			edPwd.requestFocus();
			
			return;
		}
		
		this.showWating(true);
		
		JSONObject reqMsg;
		try {
			reqMsg = this.getLoginMessage(edUserID.getText().toString(), edPwd.getText().toString());
		} catch (IllegalArgumentException e) {
			DialogHelper.alert(LoginActivity.this, e.getMessage());
			
			this.showWating(false);

			return;
		}
		
		this.fspProgressStatus.showStartMessage();
		
		ServerConfig config = getFsp().getServerConfig();
		this.loginHelper.send(config.getLoginServiceUrl(), reqMsg);
	}
	
	/**
	 * Protected hook for the request body; by default it is built by HttpMessageHelper.
	 */
	protected JSONObject getLoginMessage(String lgon_id, String password)
	{
		return HttpMessageHelper.getLoginMessage(lgon_id, password);
	}
	
	/**
	 * Showing progress also hides the soft keyboard using the password field's window token.
	 */
	protected void showWating(boolean isShow) {
		if (layoutID == null || layoutProgress == null){
			return;
		}
		
		if (isShow) {
			InputMethodManager imm= (InputMethodManager)getSystemService(this.INPUT_METHOD_SERVICE);	
			imm.hideSoftInputFromWindow(edPwd.getWindowToken(), 0);
			layoutID.setVisibility(View.GONE);
			layoutProgress.setVisibility(View.VISIBLE);
		} else{
			layoutID.setVisibility(View.VISIBLE);
			layoutProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * Called once in onCreate. The returned handler is built on the thread that runs onCreate, so
	 * LoginHelper's messages are handled there.
	 */
	protected Handler getLoginHandler()
	{
		return new MyHandler();
	}
}
