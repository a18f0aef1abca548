/*
 * Shows the state of a pending device registration request and lets the user query it again. The
 * confirm button sends the stored request number with DeviceRequestStatusHelper, which reports
 * through the Handler made in onCreate. MyHandler shows a waiting dialog on start and closes it on
 * end or error. On end it shows the REJECT or REQUEST message, or moves to the intro page for any
 * other status. Confirm is disabled whenever the status is no longer REQUEST, both when the screen
 * opens and after a REJECT reply.
 */
package com.sz.fspmobile.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.sz.fspmobile.BaseActivity;
import com.sz.fspmobile.R;
import com.sz.fspmobile.base.DeviceRequestStatusHelper;
import com.sz.fspmobile.base.DeviceStatus;
import com.sz.fspmobile.base.FSPDevice;
import com.sz.fspmobile.config.AppConfig;
import com.sz.fspmobile.config.UserConfig;
import com.sz.fspmobile.net.DefaultRequestHelper;
import com.sz.fspmobile.net.HttpMessageHelper;
import com.sz.fspmobile.util.AppDataUtility;
import com.sz.fspmobile.util.AppHelper;
import com.sz.fspmobile.util.DialogHelper;

public class DeviceRequestStatusActivity extends BaseActivity {

	private View btnConfirm = null;
	private View btnClose = null;
	private TextView txtResult = null;

	private Handler handler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.fsp_device_request_status);

		btnConfirm = findViewById(R.id.btnReqConfirm);
		btnClose = findViewById(R.id.btnReqClose);
		if (btnClose != null) {
			btnClose.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					pressBack();
				}
			});
		}

		if (btnConfirm != null) {

			btnConfirm.setOnClickListener(new RequestOnClick());

		}

		TextView txtReqInfo = (TextView) findViewById(R.id.txtReqInfo);
		if (txtReqInfo != null) {
			// Confirm stays enabled only for REQUEST; REJECT also shows the rejection message.
			DeviceStatus status = FSPDevice.getDeviceStatus();
			if (status != DeviceStatus.REQUEST) {
				if (status == DeviceStatus.REJECT) {
					txtReqInfo.setText(getLogger().getMessage("FMSVC00021"));
					btnConfirm.setEnabled(false);
				} else {
					btnConfirm.setEnabled(false);
				}
			}
		}

		txtResult = (TextView) findViewById(R.id.txtResult);

		// The helper sends its start, end and error messages to this handler.
		handler = new MyHandler();

	}

	private class RequestOnClick implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			UserConfig user = UserConfig.getSharedInstance();
			String reqNo = user.getDeviceRequestNo();

			// With no stored request number, the click sends nothing.
			if (AppDataUtility.isNull(reqNo)) {
				return;
			}

			DeviceRequestStatusHelper helper = new DeviceRequestStatusHelper(handler);
			helper.send(AppConfig.getSharedInstance().getDeviceRequestStatusURL(),
					HttpMessageHelper.getDeviceRequestStatusMessage(reqNo));
		}
	}

	@Override
	protected void pressBack() {

		DialogHelper.confirmAndClose(this, getLogger().getMessage("FMSVC00013"));
	}

	/**
	 * 단말 요청 상태 조회 응답 처리 핸들러
	 */
	private class MyHandler extends Handler {

		/**
		 * Created on the first request and reused for later ones.
		 */
		private Dialog wating = null;

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case DefaultRequestHelper.MSG_HTTP_START_REQUEST: { // 요청 시작: 대기 화면 표시

				if (wating == null)
					wating = DialogHelper.getWaitingDialog(DeviceRequestStatusActivity.this);

				wating.show();
				break;
			}
			case DefaultRequestHelper.MSG_HTTP_END_REQUEST: { // 응답 수신

				if ((wating != null) && wating.isShowing()) {
					// A failure while closing the dialog is ignored, so the reply is still
					// handled.
					try {
						wating.dismiss();
					} catch (Exception e) {

					}
				}

				UserConfig user = UserConfig.getSharedInstance();

				// STAT is checked in this order: empty gives an error alert; REJECT shows the
				// message and disables confirm; REQUEST shows the still-pending message; any other
				// value opens the intro page only when a device ID is already stored, and
				// otherwise nothing happens.
				String status = msg.getData().getString("STAT");
				if (status == null || status.equals("")) {
					DialogHelper.alert(DeviceRequestStatusActivity.this, getLogger().getMessage("FMSVC00024"));
				} else {
					if (status.equals(DeviceStatus.REJECT.getValue())) {
						if (txtResult != null) {
							txtResult.setText(getLogger().getMessage("FMSVC00021"));
						}
						btnConfirm.setEnabled(false);
					} else if (status.equals(DeviceStatus.REQUEST.getValue())) {
						if (txtResult != null) {
							txtResult.setText(getLogger().getMessage("FMSVC00023"));
						}
					} else {
						if (!user.getDeviceID().equals("")) {
							// 사용자 정보를 가져서 처리 가능한 경우
							AppHelper.moveToIntroPage(DeviceRequestStatusActivity.this);
						}
					}
				}
				break;
			}
			case DefaultRequestHelper.MSG_HTTP_ERROR_REQUEST: { // 오류 발생
				if ((wating != null) && wating.isShowing()) {
					try {
						wating.dismiss();
					} catch (Exception e) {

					}
				}
				Bundle msgBundle = msg.getData();
				// The error text under MSG is shown as it was received.
				String inErrorMsg = msgBundle.getString("MSG");
				DialogHelper.alert(DeviceRequestStatusActivity.this, inErrorMsg);
				break;
			}
			}
		}
	}
}
