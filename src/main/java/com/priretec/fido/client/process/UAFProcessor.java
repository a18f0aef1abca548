package com.priretec.fido.client.process;

import android.content.Context;
import android.content.Intent;

import com.priretec.fido.client.asm.process.ASM;
import com.priretec.fido.client.asm.process.ASMManager;
import com.priretec.fido.client.asm.process.ASMRequester;
import com.priretec.fido.client.asm.process.ASMResponder;
import com.priretec.fido.uaf.application.UAFMessage;
import com.priretec.fido.uaf.exception.UAFException;
import com.priretec.fido.uaf.processor.AuthReq;
import com.priretec.fido.uaf.processor.DeregReq;
import com.priretec.fido.uaf.processor.RegReq;
import com.priretec.fido.uaf.protocol.AuthenticationRequest;
import com.priretec.fido.uaf.protocol.AuthenticatorInfo;
import com.priretec.fido.uaf.protocol.DeregisterAuthenticator;
import com.priretec.fido.uaf.protocol.RegistrationRequest;

import java.util.ArrayList;

/**
 * The UAF client's operation: reads the UAF request of the intent ("message": a UAFMessage), asks the
 * in-app ASM for its authenticators, picks the authenticators the request's policy accepts, computes
 * the final challenge and sends Register / Authenticate / Deregister to the ASM. The ASM's answers come
 * back through {@link #processResult}, by request code: 0x8000000+n GetInfo, 0x4000+n Register,
 * 0x2000+n Authenticate, 0x1010 OpenSettings, 0x1000+n Deregister.
 */
public class UAFProcessor {
	private static RegistrationRequest registrationRequest;
	private static AuthenticationRequest authenticationRequest;
	private static String finalChallenge;
	private static AuthenticatorInfo[][] authenticatorInfos;

	public static void reset() {
		registrationRequest = null;
		authenticationRequest = null;
		finalChallenge = null;
		authenticatorInfos = null;
		ASMRequester.resetAllSendCounts();
		ASMResponder.reset();
	}

	public static void clear() {
		reset();
	}

	public static RegistrationRequest getRegistrationRequest() {
		return registrationRequest;
	}

	public static AuthenticationRequest getAuthenticationRequest() {
		return authenticationRequest;
	}

	public static String getFinalChallenge() {
		return finalChallenge;
	}

	public static void setFinalChallenge(String challenge) {
		finalChallenge = challenge;
	}

	public static AuthenticatorInfo[][] getAuthenticatorInfos() {
		return authenticatorInfos;
	}

	private static AuthenticatorInfo[] knownAuthenticators() {
		ArrayList<AuthenticatorInfo> infos = new ArrayList<AuthenticatorInfo>();
		for (ASM asm : ASMManager.getAsmList()) {
			if (asm != null) {
				infos.addAll(asm.getAuthenticatorInfos());
			}
		}
		return infos.toArray(new AuthenticatorInfo[0]);
	}

	private static AuthenticatorInfo firstChoice() throws UAFException {
		if (authenticatorInfos == null || authenticatorInfos.length == 0 || authenticatorInfos[0].length == 0) {
			throw new UAFException(5);
		}
		return authenticatorInfos[0][0];
	}

	public static void process(Context context, Intent intent) throws UAFException {
		reset();
		String request;
		try {
			request = UAFMessage.fromJson(intent.getStringExtra("message")).getUafProtocolMessage();
		} catch (Exception e) {
			throw new UAFException(6, e.getMessage());
		}
		String facetId = UAFFacetID.getFacetId(context);
		String op = PatternParser.parseType(request);
		ASMRequester.fetchRegistrations(context);

		try {
			if (op.equals("Reg")) {
				RegReq regReq = new RegReq();
				regReq.parse(request);
				regReq.setAuthInfos(knownAuthenticators());
				authenticatorInfos = regReq.selectAuthenticators(facetId, null);
				registrationRequest = regReq.getRegistrationRequest();
				finalChallenge = regReq.getFcp();
				ASMRequester.sendRegister(context, regReq.getAppId() != null ? regReq.getAppId() : facetId, firstChoice());
			} else if (op.equals("Auth")) {
				AuthReq authReq = new AuthReq();
				authReq.parse(request);
				authReq.setAuthInfos(knownAuthenticators());
				authenticatorInfos = authReq.selectAuthenticators(facetId, null);
				authenticationRequest = authReq.getAuthReq();
				finalChallenge = authReq.getFcp();
				ASMRequester.sendAuthenticate(context, authReq.getAppId() != null ? authReq.getAppId() : facetId, firstChoice());
			} else if (op.equals("Dereg")) {
				DeregReq deregReq = new DeregReq();
				deregReq.parse(request);
				String appId = deregReq.getRequest().getHeader().getAppId();
				for (DeregisterAuthenticator authenticator : deregReq.getValidatedAuthenticators()) {
					ASMRequester.sendDeregister(context, appId != null ? appId : facetId, authenticator.aaid, authenticator.keyID);
				}
			} else {
				throw new UAFException(6);
			}
		} catch (UAFException e) {
			throw e;
		} catch (Exception e) {
			throw new UAFException(6, e.getMessage());
		}
	}

	public static void processResult(Context context, int requestCode, int resultCode, Intent intent) throws UAFException {
		String message = intent.getStringExtra("message");
		if (requestCode >= 134217728) {
			ASMResponder.handleGetInfo(context, requestCode, message, true);
		} else if (requestCode >= 16384) {
			ASMResponder.handleRegister(context, message, intent, false);
		} else if (requestCode >= 8192) {
			ASMResponder.handleAuthenticate(context, message, intent, false);
		} else if (requestCode >= 4096 && requestCode != 4112) {
			ASMResponder.handleDeregister(context, message, intent, false);
		}
	}
}
