package com.dalleria.touchen.onepass.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.priretec.fido.uaf.application.Authenticator;
import com.priretec.fido.uaf.application.DiscoveryData;
import com.priretec.fido.uaf.application.SendUAFResponse;
import com.priretec.fido.uaf.auth.crypto.SignatureVerifier;
import com.dalleria.common.OPHandler;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.touchen.onepass.sdk.common.RaonResultCode;
import com.dalleria.touchen.onepass.sdk.common.RaonUtil;
import com.dalleria.touchen.onepass.sdk.config.SdkConfig;

import java.util.ArrayList;

public class DiscoveryActivity {
	private static final String TAG = "OPDiscoveryActivity";

	private String responseTarget;

	private int authenticatorCount;
	private int authenticatorIndex;
	private String[] supportedAaids;
	private boolean hasSecondaryType = false;
	private boolean hasPrimaryType = false;

	private ArrayList<String> availableAaids = null;
	private ArrayList<String> matchedAaids = null;

	int messageOffset = 0;
	Context context = null;

	OPHandler resultHandler = new DiscoveryResultHandler(this);
	private OPHandler discoverHandler = new DiscoveryRequestHandler(this);

	public void startDiscovery(Intent intent, Context context) {
		OnePassLogger.d(TAG, SignatureVerifier.decodeString(""), SendUAFResponse.unscramble(""));
		this.context = context;
		parseIntent(intent);

		int messageType = 3500 + messageOffset;

		Message msg = new Message();
		msg.what = messageType;
		Bundle data = new Bundle();
		data.putString("Type", "DISCOVER");
		msg.setData(data);
		discoverHandler.sendMessage(msg);

		OnePassLogger.d(TAG, SignatureVerifier.decodeString(""), SendUAFResponse.unscramble(""));
	}

	private void parseIntent(Intent intent) {
		OnePassLogger.d(TAG, SignatureVerifier.decodeString(""), SendUAFResponse.unscramble(""));

		if (intent == null) {
			OnePassLogger.e(TAG, SignatureVerifier.decodeString(""), SendUAFResponse.unscramble(""));
			/* 指定されたインテントがない場合は何もしない */

			OnePassLogger.d(TAG, SignatureVerifier.decodeString(""), SendUAFResponse.unscramble(""));
			return;
		}

		if (intent.hasExtra(SignatureVerifier.decodeString(""))) {
			responseTarget = intent.getStringExtra(SendUAFResponse.unscramble(""));
		}

		if (responseTarget == null) {
			OnePassLogger.w(TAG, SignatureVerifier.decodeString(""), SendUAFResponse
					.unscramble(""));
		}

		authenticatorCount = 0;
		/* 認証を要求するAAIDリストを取得する */
		if (intent.hasExtra(SignatureVerifier.decodeString(""))) {
			supportedAaids = intent.getStringArrayExtra(SendUAFResponse.unscramble(""));
			SdkConfig.setAllowedAaids(supportedAaids);

			for (String aaid : supportedAaids) {
				if (aaid != null && !aaid.isEmpty() && !RaonUtil.IsRaonAuthenticator(aaid)) {
					SdkConfig.setHasExternalAuthenticator(true);
					break;
				}
			}

			scanSupportedTypes();

			if (availableAaids == null) {
				availableAaids = new ArrayList<String>();
			}
		}

		matchedAaids = null;

		OnePassLogger.d(TAG, SignatureVerifier.decodeString(""), SendUAFResponse.unscramble(""));
	}

	private int matchAuthenticators(DiscoveryData data) {
		OnePassLogger.d(TAG, SignatureVerifier.decodeString(""), SendUAFResponse.unscramble(""));

		int matchedCount = 0;
		if (supportedAaids.length > 0 && data != null && data.getAvailableAuthenticators() != null) {
			authenticatorCount = data.getAvailableAuthenticators().length;

			int availableCount = authenticatorCount = availableAaids.size();
			this.matchedAaids = new ArrayList<String>();

			for (int i = 0; i < availableCount; i++) {
				for (String aaid : supportedAaids) {
					if (aaid.equalsIgnoreCase(availableAaids.get(i))) {
						matchedAaids.add(aaid);
						matchedCount++;
						break;
					}
				}
			}
		}

		OnePassLogger.i(TAG, SignatureVerifier.decodeString(""), SendUAFResponse
				.unscramble("")
				+ matchedCount);

		OnePassLogger.d(TAG, SignatureVerifier.decodeString(""), SendUAFResponse.unscramble(""));

		return matchedCount;
	}

	final int collectAaids(DiscoveryData data) {
		OnePassLogger.d(TAG, SignatureVerifier.decodeString(""), SendUAFResponse.unscramble(""));
		if (supportedAaids.length > 0 && data != null && data.getAvailableAuthenticators() != null) {
			authenticatorCount = data.getAvailableAuthenticators().length;

			for (Authenticator auth : data.getAvailableAuthenticators()) {
				availableAaids.add(auth.getAaid());
			}
		}

		OnePassLogger.d(TAG, SignatureVerifier.decodeString(""), SendUAFResponse.unscramble(""));
		return 0;
	}

	private void sendResult(int resultCode, String resultMsg) {
		OnePassLogger.d(TAG, SignatureVerifier.decodeString(""), SendUAFResponse.unscramble(""));

		int responseID = RaonResultCode.getTypedCode(resultCode);

		String[] allowedAaids = null;
		int allowedCount = 0;
		boolean isSupportedAuth = false;

		Bundle resultBundle = new Bundle();

		if (matchedAaids != null && matchedAaids.size() > 0) {
			allowedCount = this.matchedAaids.size();
			allowedAaids = new String[allowedCount];
			allowedAaids = this.matchedAaids.toArray(allowedAaids);

			isSupportedAuth = true;

			resultBundle.putStringArray("supportedaaids", allowedAaids);
		}
		OnePassLogger.i(TAG, SignatureVerifier.decodeString(""), SendUAFResponse
				.unscramble("")
				+ responseID
				+ SignatureVerifier.decodeString("")
				+ resultCode
				+ SendUAFResponse.unscramble(""));
		OnePassLogger.i(TAG, SignatureVerifier.decodeString(""), SendUAFResponse
				.unscramble("")
				+ resultMsg);
		OnePassLogger.i(TAG, SignatureVerifier.decodeString(""), SendUAFResponse
				.unscramble("")
				+ isSupportedAuth);

		resultBundle.putInt("resultCode", resultCode);
		resultBundle.putString("resultMsg", resultMsg);
		resultBundle.putInt("allowedaaidcount", allowedCount);

		resultBundle.putBoolean("issupporteddevice", isSupportedAuth);

		release();

		OnePassManager.ResponseToApp(responseTarget, resultBundle);

		supportedAaids = null;
		availableAaids = null;

		OnePassLogger.d(TAG, SignatureVerifier.decodeString(""), SendUAFResponse.unscramble(""));
	}

	private void scanSupportedTypes() {
		OnePassLogger.d(TAG, SignatureVerifier.decodeString(""), SendUAFResponse.unscramble(""));

		for (String aaid : supportedAaids) {
			if (aaid.contains(SignatureVerifier.decodeString(""))) {
				hasPrimaryType = true;
			} else if (aaid.contains(SendUAFResponse.unscramble(""))) {
				hasSecondaryType = true;
			}
		}

		OnePassLogger.d(TAG, SignatureVerifier.decodeString(""), SendUAFResponse.unscramble(""));
	}

	private void release() {
		OnePassLogger.d(TAG, "release", SignatureVerifier.decodeString(""));
		SdkConfig.setAllowedAaids(null);
		SdkConfig.setAuthInfo(null);

		supportedAaids = null;
		availableAaids = null;

		OnePassLogger.d(TAG, "release", SendUAFResponse.unscramble(""));
	}
}
