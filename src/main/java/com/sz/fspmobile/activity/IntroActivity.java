/*
 * Start screen that runs app setup while showing its progress. onCreate binds the progress bar to
 * a DefaultFSPProgressStatus and creates FSPConfig; if setup is already complete, the progress is
 * finished and nothing else runs. Otherwise it creates FSPDevice, and when the device policy
 * receiver is active it checks the device status 200 ms later. A passed check leads to startIntro,
 * which updates the push token and starts configuration. onActivityResult re-runs the check after
 * the device admin policy prompt or the server step.
 */
package com.sz.fspmobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sz.fspmobile.BaseActivity;
import com.sz.fspmobile.R;
import com.sz.fspmobile.base.DefaultFSPProgressStatus;
import com.sz.fspmobile.base.FSPConfig;
import com.sz.fspmobile.base.FSPDevice;
import com.sz.fspmobile.base.FSPProgressStatus;
import com.sz.fspmobile.config.AppConfig;
import com.sz.fspmobile.util.DialogHelper;

/**
 * FSP 시작 페이지
 */
public class IntroActivity extends BaseActivity {

	protected DefaultFSPProgressStatus fspProgressStatus;

	protected FSPDevice fspDevice = null;

	protected FSPConfig fspConfig = null;

	/**
	 * Returning the layout here lets the base onCreate inflate it before the findViewById calls
	 * below.
	 */
	@Override
	protected int getLayoutId() {

		// FSP Intro Layout
		return R.layout.fsp_intro;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Any startup exception is only logged, and the screen is left as it is.
		try {

			super.onCreate(savedInstanceState);

			ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
			TextView progressStatus = (TextView) findViewById(R.id.progressStatus);

			fspProgressStatus = getFspProgressStatus();
			fspProgressStatus.setProgress(progressBar, progressStatus, 0);

			fspConfig = FSPConfig.createInstance(getApplication());
			// 모든 설정이 완료된 경우 진행 종료
			if (fspConfig.isCompletedInitApp()) {
				// Returns before fspDevice is created, so it stays null on this path.
				fspProgressStatus.finishAll();
				return;
			}

			fspDevice = new FSPDevice(fspProgressStatus);

			if (fspConfig.checkDevicePolicyReceiverActive(this)) {
				// 시작 페이지에서 단말 상태값 조회
				Handler handler = new Handler();
				// Posted on a Handler created here, so checkDeviceStatus runs 200 ms after
				// onCreate.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						checkDeviceStatus();
					}
				}, 200);
			}

		} catch (Exception e) {
			Log.e("IntroActivity", "error;", e);
		}
	}

	/**
	 * Intro의 프로그레스바를 가진 객체를 반환
	 */
	protected DefaultFSPProgressStatus getFspProgressStatus() {

		return new DefaultFSPProgressStatus(this);
	}

	protected void checkDeviceStatus() {

		// startIntro runs only when FSPDevice reports a passing status.
		if (fspDevice.checkDeviceStatus()) {
			this.startIntro();
		}
	}

	/**
	 * FSP 인트로 페이지 시작
	 */
	protected void startIntro() {
		fspDevice.updatePushToken();
		try {
			// An IllegalArgumentException from setup is shown in an alert that closes the screen.
			fspConfig.startConfig(fspProgressStatus);
		} catch (IllegalArgumentException e) {
			DialogHelper.alertAndClose(this, e.getMessage());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The check resumes only with RESULT_OK and an active admin policy; any other outcome goes
		// to onUnactivateDevicePolicy.
		if (requestCode == 2) {
			// Device Admin Policy 활성화 요청 창
			boolean isChange = false;

			// 정상 결과를 받았고 관리자 정책이 활성화된 경우
			if (resultCode == RESULT_OK && fspConfig.isDevicePolicyAdminActive()) {
				checkDeviceStatus();
				isChange = true;
			}

			// 정책이 활성화되지 않은 경우 처리
			if (!isChange)
				fspConfig.onUnactivateDevicePolicy(this);

		} else if (requestCode == FSPProgressStatus.ACTIVITY_REQUEST_CODE_SERVER) {
			// 단말 기기 삭제 여부 결과 확인
			String serverID = AppConfig.getSharedInstance().getServerID();
			// An empty server ID closes the screen and force-closes the app; otherwise the device
			// check runs again.
			if (serverID == null || serverID.equals("")) {
				// 서버 아이디가 없는 경우 종료
				this.finish();
				fspConfig.forceClose();
			} else {
				// 정상 처리
				checkDeviceStatus();
			}

		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		// Releases the progress and device helpers with the screen.
		fspProgressStatus = null;
		fspDevice = null;
	}
}
