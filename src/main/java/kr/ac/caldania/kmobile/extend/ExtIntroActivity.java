/*
 * Intro screen that binds the progress bar and text to a progress status, then either finishes at
 * once when app setup is already complete or checks device registration before starting
 * configuration. Results from the device-policy screen (request 2) and the server selection screen
 * (request 1) come back through onActivityResult and lead into the same device check.
 */
package kr.ac.caldania.kmobile.extend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sz.fspmobile.BaseActivity;
import com.sz.fspmobile.base.DefaultFSPProgressStatus;
import com.sz.fspmobile.base.FSPConfig;
import com.sz.fspmobile.config.AppConfig;
import com.sz.fspmobile.util.DialogHelper;

import kr.ac.caldania.kmobile.R;
import kr.ac.caldania.kmobile.fsp.CaldaniaFSPProgressStatus;

public class ExtIntroActivity extends BaseActivity {
    protected DefaultFSPProgressStatus fspProgressStatus;
    protected ExtFspDevice fspDevice = null;
    protected FSPConfig fspConfig = null;
    private Handler handler = null;

    @Override
    protected int getLayoutId() {
        return R.layout.fsp_intro;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            ProgressBar progressBar = findViewById(R.id.progressBar);
            TextView progressStatus = findViewById(R.id.progressStatus);
            // Subclasses can return another progress status through getFspProgressStatus.
            fspProgressStatus = getFspProgressStatus();
            fspProgressStatus.setProgress(progressBar, progressStatus, 0);


            fspConfig = FSPConfig.createInstance(this.getApplication());
            if (fspConfig.isCompletedInitApp()) {
                // FSPConfig 클래스를 통한 모든 작업 완료시 아래 메서드 호출
                fspProgressStatus.finishAll();
                return;
            }

            // Created only when setup is incomplete; every later callback uses it.
            fspDevice = new ExtFspDevice(this, fspProgressStatus);
            // When this returns false, no check is scheduled here, and checkDeviceStatus is
            // reached only through onActivityResult.
            if (fspConfig.checkDevicePolicyReceiverActive(this)) {
                // 200ms 지연 후 디바이스 상태를 확인합니다.
            	handler = new Handler();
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

    protected DefaultFSPProgressStatus getFspProgressStatus() {
        return new CaldaniaFSPProgressStatus(this);
    }

    protected void checkDeviceStatus() {
        if (fspDevice.checkDeviceStatus()) {
            startIntro();
        }
    }

    /**
     * The push token refresh is started in the background and does not block startConfig. An
     * IllegalArgumentException from either call is shown in a dialog that closes the screen.
     */
    protected void startIntro() {
        try {
            fspDevice.updatePushToken();
            fspConfig.startConfig(fspProgressStatus);
        } catch (IllegalArgumentException ex) {
            DialogHelper.alertAndClose(this, ex.getMessage());
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Device-policy result: the device check continues only if the result is OK and admin is
        // active; otherwise the unactivated handler runs.
        if (requestCode == 2) {
            boolean activated = false;

            if (resultCode == Activity.RESULT_OK) {
                if (fspConfig.isDevicePolicyAdminActive()) {
                    checkDeviceStatus();
                    activated = true;
                }
            }

            if (!activated) {
                fspConfig.onUnactivateDevicePolicy(this);
            }
        } else if(requestCode == 1) {
            // With no saved server ID after server selection, the app closes.
            String savedServerId = AppConfig.getSharedInstance().getServerID();
            if(savedServerId == null || savedServerId.equals("")) {
                finish();
                fspConfig.forceClose();
            } else {
                checkDeviceStatus();
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (handler != null) {
            // Drops a pending delayed check so it cannot run after fspDevice is cleared below.
            handler.removeCallbacksAndMessages(null);
        }

        fspProgressStatus = null;
        fspDevice = null;
    }
}
