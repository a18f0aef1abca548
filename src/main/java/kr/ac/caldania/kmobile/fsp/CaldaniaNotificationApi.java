package kr.ac.caldania.kmobile.fsp;

import com.sz.fspmobile.api.NotificationApi;
import com.sz.fspmobile.api.spec.FSPResult;
import com.sz.fspmobile.config.AppConfig;
import com.sz.fspmobile.push.PushUtility;

public class CaldaniaNotificationApi extends NotificationApi {

    @Override
    public FSPResult setBadgeCount(int cnt) throws Exception {

        // Shown notifications are cleared first, then the icon badge is set; OK is returned
        // whenever neither call throws.
        AppConfig.getSharedInstance().getPushNotificationManager().cancelNotification(getActivity());
        PushUtility.showBadgeCountInAppIcon(getActivity(), cnt);

        return new FSPResult(FSPResult.ErrorCode.OK);
    }
}
