package kr.ac.caldania.kmobile.fsp;

import com.sz.fspmobile.api.NotificationApi;
import com.sz.fspmobile.api.spec.FSPResult;
import com.sz.fspmobile.config.AppConfig;
import com.sz.fspmobile.push.PushUtility;

public class CaldaniaNotificationApi extends NotificationApi {

    @Override
    public FSPResult setBadgeCount(int cnt) throws Exception {

        // The icon badge is set first, then shown notifications are cleared; OK is returned
        // whenever neither call throws.
        PushUtility.showBadgeCountInAppIcon(getActivity(), cnt);
        AppConfig.getSharedInstance().getPushNotificationManager().cancelNotification(getActivity());

        return new FSPResult(FSPResult.ErrorCode.OK);
    }
}
