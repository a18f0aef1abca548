package com.sz.pns.fsp;

import com.sz.fspmobile.push.PushMessageNotification;

/**
 * PNS 푸시 알림 관리자 (PNSAppConfig 의 푸시 알림 클래스)
 */
public class PNSPushNotificationManager extends PushMessageNotification {
}
