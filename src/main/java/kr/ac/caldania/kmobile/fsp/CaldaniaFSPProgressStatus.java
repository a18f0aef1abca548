/*
 * Replaces the default error reporting for one error code: "9800" shows a fixed notice through
 * DialogHelper.alertAndClose, and every other code goes to the default handling.
 */
package kr.ac.caldania.kmobile.fsp;

import android.app.Activity;
import android.util.Log;

import com.sz.fspmobile.base.DefaultFSPProgressStatus;
import com.sz.fspmobile.util.DialogHelper;

public class CaldaniaFSPProgressStatus extends DefaultFSPProgressStatus {
    public CaldaniaFSPProgressStatus(Activity activity) {
        super(activity);
    }

    @Override
    public void error(int processId, String errorCode, String msg) {
        // The progress indicator is hidden first in both branches, so it is not left over the
        // dialog.
        hideProgress();

        Log.e("msg------------", msg);

        // A null code skips the comparison and falls through to the default handler.
        if(errorCode != null && errorCode.equals("9800")) {

            final String notice =
                    "==========================\n\n" +
                            "<1인 1단말 보안 정책 적용 중>"+"\n\n" +
                            "다른 기기에서 사용 중으로 삭제 후 재설치 바랍니다.\n\n" +
                            "==========================";
            DialogHelper.alertAndClose(super.getActivity(), notice);
        } else {
            super.error(processId, errorCode, msg);
        }

    }
}
