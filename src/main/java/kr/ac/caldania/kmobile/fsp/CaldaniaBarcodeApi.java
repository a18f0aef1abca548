/*
 * Starts a ZXing QR scan only after TedPermission confirms the camera permission. The scan is
 * launched from the grant callback, and before that the host activity has this API registered as
 * the current one.
 */
package kr.ac.caldania.kmobile.fsp;

import android.Manifest;

import com.google.zxing.integration.android.IntentIntegrator;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.sz.fspmobile.api.BarcodeApi;
import com.sz.fspmobile.api.spec.FSPApiActivity;

import java.util.ArrayList;

import kr.ac.caldania.kmobile.R;

public class CaldaniaBarcodeApi extends BarcodeApi {

    @Override
    protected void checkPremission() {

        TedPermission.with(getActivity())
                .setPermissionListener(new PermissionListener() {

                    @Override
                    public void onPermissionGranted() {
                        // Registration under FSP_API_BARCODE is done before initiateScan. A host
                        // that is not an FSPApiActivity is not told.
                        if(getActivity() instanceof FSPApiActivity) {
                            ((FSPApiActivity) getActivity()).setCurrentApi(CaldaniaBarcodeApi.this, FSP_API_BARCODE);
                        }

                        IntentIntegrator integrator = new IntentIntegrator(getActivity());
                        integrator.setPrompt("QR코드를 사각형 안에 비춰주세요.");
                        // Unlocked orientation lets the scanner screen follow device rotation.
                        integrator.setOrientationLocked(false);

                        integrator.initiateScan();
                    }

                    // Denial ends the flow here with no scan started and no result produced.
                    @Override
                    public void onPermissionDenied(ArrayList<String> deniedPermissions) {

                    }
                })
                .setDeniedMessage(super.activity.getString(R.string.fsp_camera_permission))
                .setPermissions(Manifest.permission.CAMERA)
                .check();
    }
}
