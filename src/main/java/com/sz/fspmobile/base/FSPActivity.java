/*
 * Activities expose their status and accept push data updates and push messages.
 */
package com.sz.fspmobile.base;

import android.os.Bundle;

import com.sz.fspmobile.ActivityStatus;

public interface FSPActivity {

	ActivityStatus getStatus();

	void updateNewPushData(int status);

	boolean onPushMessage(String message, int type, Bundle bundle);

}
