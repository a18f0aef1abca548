/*
 * Runs authenticator discovery for a requesting app and returns the AAIDs it can use.
 * startDiscovery stores the context, reads the response target and the requested AAID list from
 * the intent, and posts a DISCOVER message to DiscoveryRequestHandler. That handler asks the
 * in-app ASM for GetInfo and turns the reply into DiscoveryData for DiscoveryResultHandler. The
 * result handler collects the available AAIDs, matches them against the requested list, and calls
 * sendResult. The handlers share the list fields, so parseIntent must run first, and sendResult
 * clears them afterwards.
 */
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
import com.dalleria.oms.asm.command.AuthenticatorInfo;
import com.dalleria.oms.asm.command.GetInfoResponse;
import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.touchen.onepass.sdk.common.RaonResultCode;
import com.dalleria.touchen.onepass.sdk.common.RaonUtil;
import com.dalleria.touchen.onepass.sdk.state.SdkConfig;

import java.util.ArrayList;

public class DiscoveryActivity {
	private static final String TAG = "OPDiscoveryActivity";

	/**
	 * Key that OnePassManager.ResponseToApp uses to route the result; when the intent lacks the
	 * extra it keeps the value from an earlier call.
	 */
	private String responseTarget;

	private int authenticatorCount;
	private int authenticatorIndex;
	/**
	 * Requested AAIDs from the intent; null before parseIntent fills it and after sendResult, and
	 * DiscoveryResultHandler answers 6028 while it is null.
	 */
	private String[] supportedAaids;
	/**
	 * Set to true only by scanSupportedTypes and never set back to false here, so the flags carry
	 * over to later discoveries.
	 */
	private boolean hasSecondaryType = false;
	private boolean hasPrimaryType = false;

	/**
	 * Allocated only when the intent carries the AAID list; collectAaids appends to it and
	 * matchAuthenticators reads it.
	 */
	private ArrayList<String> availableAaids = null;
	private ArrayList<String> matchedAaids = null;

	/**
	 * Added to 3500 to form the message code, e.g. offset 0 gives what = 3500.
	 */
	int messageOffset = 0;
	Context context = null;

	/**
	 * Package-visible so DiscoveryRequestHandler can obtain its reply message from this handler
	 * and post to it.
	 */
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

		// With no intent the fields keep earlier values, and the result handler reports 6028 while
		// supportedAaids is null.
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
			// Published to SdkConfig before scanning; release clears it again once the result is
			// sent.
			SdkConfig.setAllowedAaids(supportedAaids);

			// The first non-empty AAID that RaonUtil does not recognise is enough to mark an
			// external authenticator, so the loop stops there.
			for (String aaid : supportedAaids) {
				if (aaid != null && !aaid.isEmpty() && !RaonUtil.IsRaonAuthenticator(aaid)) {
					SdkConfig.setHasExternalAuthenticator(true);
					break;
				}
			}

			scanSupportedTypes();

			// Reused if it already exists; after a completed discovery sendResult has nulled it,
			// so a fresh list is made.
			if (availableAaids == null) {
				availableAaids = new ArrayList<String>();
			}
		}

		// Drops matches from a previous run, so sendResult reports none unless matchAuthenticators
		// runs again.
		matchedAaids = null;

		OnePassLogger.d(TAG, SignatureVerifier.decodeString(""), SendUAFResponse.unscramble(""));
	}

	/**
	 * For each available AAID, takes the first requested AAID equal to it ignoring case and stores
	 * the requested spelling, e.g. requested ["AB#01"] with available ["ab#01","CD#02"] gives
	 * ["AB#01"] and returns 1; an AAID listed twice is counted twice.
	 */
	private int matchAuthenticators(DiscoveryData data) {
		OnePassLogger.d(TAG, SignatureVerifier.decodeString(""), SendUAFResponse.unscramble(""));

		int matchedCount = 0;
		// If data has no authenticator array, matchedAaids stays null and the count is 0.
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

	/**
	 * Must run before matchAuthenticators, which iterates the list this fills; always returns 0.
	 */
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

		// The typed code is only logged; the bundle carries the raw resultCode.
		int responseID = RaonResultCode.getTypedCode(resultCode);

		String[] allowedAaids = null;
		int allowedCount = 0;
		boolean isSupportedAuth = false;

		Bundle resultBundle = new Bundle();

		// The "supportedaaids" key is set only when at least one AAID matched; otherwise the count
		// is 0 and issupporteddevice is false.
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

		// Clears the SdkConfig state before the app receives the result.
		release();

		OnePassManager.ResponseToApp(responseTarget, resultBundle);

		supportedAaids = null;
		availableAaids = null;

		OnePassLogger.d(TAG, SignatureVerifier.decodeString(""), SendUAFResponse.unscramble(""));
	}

	/**
	 * Uses if/else-if, so an AAID that contains both markers sets only hasPrimaryType.
	 */
	private void scanSupportedTypes() {
		OnePassLogger.d(TAG, SignatureVerifier.decodeString(""), SendUAFResponse.unscramble(""));

		for (String aaid : supportedAaids) {
			if (aaid == null) {
				continue;
			}
			if (aaid.contains(SignatureVerifier.decodeString(""))) {
				hasPrimaryType = true;
			} else if (aaid.contains(SendUAFResponse.unscramble(""))) {
				hasSecondaryType = true;
			}
		}

		OnePassLogger.d(TAG, SignatureVerifier.decodeString(""), SendUAFResponse.unscramble(""));
	}

	/**
	 * Leaves matchedAaids alone; sendResult has already copied it into the bundle.
	 */
	private void release() {
		OnePassLogger.d(TAG, "release", SignatureVerifier.decodeString(""));
		SdkConfig.setAllowedAaids(null);
		SdkConfig.setAuthInfo(null);

		supportedAaids = null;
		availableAaids = null;

		OnePassLogger.d(TAG, "release", SendUAFResponse.unscramble(""));
	}

	/**
	 * DISCOVER: 앱 내장 ASM 의 GetInfo 로 사용 가능한 인증장치 목록(DiscoveryData)을 만든다
	 */
	static class DiscoveryRequestHandler extends OPHandler {
		private static final String GET_INFO_REQUEST = "{\"asmVersion\":{\"major\":1,\"minor\":0},\"requestType\":\"GetInfo\"}";
		private final DiscoveryActivity activity;

		DiscoveryRequestHandler(DiscoveryActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Taken before the try and sent after it, so a failure still produces a reply with a
			// null obj, which the result handler turns into 6028.
			Message result = activity.resultHandler.obtainMessage(msg.what);
			try {
				Intent request = new Intent();
				request.putExtra("message", GET_INFO_REQUEST);
				Intent reply = new ASMProcessorActivity().getInfo(activity.context, request);
				GetInfoResponse response = GetInfoResponse.parse(reply.getStringExtra("message"));
				AuthenticatorInfo[] infos = response.getResponseData().getAuthenticators();
				// Only the AAID and title of each ASM entry are carried into DiscoveryData.
				Authenticator[] authenticators = new Authenticator[infos.length];
				for (int i = 0; i < infos.length; i++) {
					authenticators[i] = new Authenticator();
					authenticators[i].setAaid(infos[i].getAaid());
					authenticators[i].setTitle(infos[i].getTitle());
				}
				DiscoveryData data = new DiscoveryData();
				data.setAvailableAuthenticators(authenticators);
				result.obj = data;
			} catch (Exception e) {
				OnePassLogger.e(TAG, "DiscoveryRequestHandler", String.valueOf(e));
			}
			activity.resultHandler.sendMessage(result);
		}
	}

	/**
	 * 발견된 인증장치를 요청 AAID 와 맞춰 앱에 결과를 돌려준다
	 */
	static class DiscoveryResultHandler extends OPHandler {
		private final DiscoveryActivity activity;

		DiscoveryResultHandler(DiscoveryActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Missing discovery data or no requested list both end with result code 6028 and a
			// null message.
			if (!(msg.obj instanceof DiscoveryData) || activity.supportedAaids == null) {
				activity.sendResult(6028, null);
				return;
			}
			DiscoveryData data = (DiscoveryData) msg.obj;
			activity.collectAaids(data);
			int matched = activity.matchAuthenticators(data);
			// The message is the match count as text, e.g. "1" for one matched AAID.
			activity.sendResult(OnePassManager.RESULT_OK, String.valueOf(matched));
		}
	}
}
