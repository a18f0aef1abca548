/*
 * Callbacks a push handler implements: registration and unregistration with an ID, incoming
 * messages, errors, and cancelling shown notifications.
 */
package com.sz.fspmobile.interfaces;

import android.content.Context;
import android.os.Bundle;

import java.util.Map;

/**
 * Push Notification Manager Interface
 */
public interface MyPushNotificationManager {
	public void onRegistered(final Context context, String regId);
	public void onUnregistered(final Context context, String regId);
	/**
	 * The two onMessage overloads take the same text fields and differ only in the extra-data
	 * container, a Map or an Android Bundle.
	 */
	public void onMessage(final String tittle, final String messageText, final String extra, final Map messageData);
	public void onMessage(final String tittle, final String messageText, final String extra, final Bundle extraData);
	public int  cancelNotification(Context context);
	public void onError(final Context context, String errorId);
}
