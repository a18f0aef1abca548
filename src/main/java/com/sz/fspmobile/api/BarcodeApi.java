/*
 * Scans a barcode for the web layer. getValue asks for camera permission and returns a kept
 * NO_RESULT, and once permission is granted the ZXing scanner activity is launched. The activity
 * must route the scan result to onActivityResult, which sends the scanned text to the stored
 * callbackName, or sends an ERROR when the scan was cancelled.
 */
package com.sz.fspmobile.api;

import android.Manifest;
import android.content.Intent;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.sz.fspmobile.R;
import com.sz.fspmobile.api.base.BaseFSPApi;
import com.sz.fspmobile.api.spec.FSPApiActivity;
import com.sz.fspmobile.api.spec.FSPResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class BarcodeApi extends BaseFSPApi {

	private String callbackName = null;

	@Override
	public FSPResult execute(String method, JSONArray args, String callbackName) {

		this.callbackName = callbackName;

		FSPResult result = null;

		try {

			if (method.equals("getValue")) {
				result = getValue();
			} else {
				result = new FSPResult(FSPResult.ErrorCode.INVALID_METHOD);
			}


		} catch (JSONException ee) {

			// JSONException is caught ahead of the general handler so that JSON problems report
			// JSON_ERROR instead of ERROR.
			logger.writeException("BarcodeApi", ee);

			result = new FSPResult(FSPResult.ErrorCode.JSON_ERROR, ee.getMessage());

		} catch (Exception e) {

			logger.writeException("BarcodeApi", e);

			result = new FSPResult(FSPResult.ErrorCode.ERROR, e.getMessage());

		}

		return result;
	}

	protected FSPResult getValue() throws Exception {

		this.checkPremission();

		// This is returned before the scan runs, and keeping the callback open lets
		// onActivityResult answer it later.
		FSPResult result = new FSPResult(FSPResult.ErrorCode.NO_RESULT);
		result.setKeepCallback(true);

		return result;
	}

	protected void checkPremission() {

		TedPermission.with(getActivity())
				.setPermissionListener(new PermissionListener() {
					@Override
					public void onPermissionGranted() {

						// 바코드 API 호출 시작
						if (getActivity() instanceof FSPApiActivity) {

							FSPApiActivity activity = (FSPApiActivity) getActivity();
							// Registers this API with the activity under FSP_API_BARCODE before
							// the scan starts, so the scan result is handed back here.
							activity.setCurrentApi(BarcodeApi.this, FSP_API_BARCODE); // event Keep
						}

						IntentIntegrator integrator = new IntentIntegrator(getActivity());
						integrator.setOrientationLocked(false);
						integrator.initiateScan();

					}

					@Override
					public void onPermissionDenied(ArrayList<String> deniedPermissions) {

					}
				})
				.setDeniedMessage(activity.getString(R.string.fsp_camera_permission))
				.setPermissions(Manifest.permission.CAMERA).check();

	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {

		// parseActivityResult returns null for request codes it did not issue, which makes this
		// method return false and leaves the result to other handlers.
		IntentResult barcode = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		if (barcode != null) {

			if (barcode.getContents() == null) {
				// Null contents means the scanner closed without a read, which is reported as an
				// ERROR result with the message "cancelled.".
				sendErrorToWeb("cancelled.");
			} else {

				FSPResult result = new FSPResult(FSPResult.ErrorCode.OK, barcode.getContents());
				sendAsyncResult(this.callbackName, result);
			}
			return true;
		} else {
			return false;
		}

	}

	private void sendErrorToWeb(String errmsg) {

		FSPResult result = new FSPResult(FSPResult.ErrorCode.ERROR, errmsg);
		sendAsyncResult(this.callbackName, result);

	}

}
