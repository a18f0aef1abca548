package com.dalleria.oms.asm.context;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.dalleria.common.http.RaonHttpRequest;
import com.dalleria.touchen.onepass.sdk.state.ResponseUrlProvider;

/** Reports a failed local authentication (from the dialogs' extras) to the SDK server. */
public class LocalFailCountContext {

	private static final String COMMAND_FAILAUTH = "reportLocalAuthFail";

	/** Sends the fail report built from addInfo ("transaction_id", "aaid", "device_id"); the reply goes to handler. */
	public void sendToServerFailAuth(Context context, Bundle addInfo, Handler handler) {
		FailAuthContext failAuth = new FailAuthContext();
		if (addInfo != null) {
			failAuth.setTrId(addInfo.getString("transaction_id"));
			failAuth.setAaid(addInfo.getString("aaid"));
			failAuth.setDeviceMac(addInfo.getString("device_id"));
		}
		failAuth.setPackageNm(context.getPackageName());
		RaonHttpRequest.response(context, ResponseUrlProvider.getBizUrl(), COMMAND_FAILAUTH, failAuth.toJSON(), handler);
	}

	public static String decode(String s) { return s; }

	public static String decodeString(String s) { return s; }

	public static String unscramble(String s) { return s; }

	public static String unscrambleString(String s) { return s; }
}
