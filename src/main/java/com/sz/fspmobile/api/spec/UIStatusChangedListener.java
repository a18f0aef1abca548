package com.sz.fspmobile.api.spec;

import android.content.Intent;

/**
 * Status codes a host can send through onStatusChanged, each with an Intent.
 */
public interface UIStatusChangedListener {
	int CREATE = 1;
	int RESUME = 2;
	int START = 3;
	int STOP = 4;
	int PAUSE = 5;
	int DESTORY = 6;
	int NEWINTENT = 10;

	void onStatusChanged(int status, Intent intent);
}
