/*
 * Builds ASM protocol requests (GetInfo, GetRegistrations, Register, Authenticate, Deregister,
 * OpenSettings) as JSON and wraps each one in an Intent under a "message" extra. Most requests go
 * to an ASM activity through startActivityForResult. For authenticators that
 * RaonUtil.IsRaonAuthenticator accepts, the request is handed straight to an in-process
 * ASMProcessorActivity instead. Each request code is a per-kind base plus a sequence number, which
 * lets result handling tell the kinds and senders apart. Shared state lives in static fields: the
 * send counters here, the ASM counts and list in ASMManager, and the request data, AAIDs and
 * additional info in SdkConfig.
 */
package com.priretec.fido.client.asm.process;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.priretec.fido.client.asm.protocol.ASMRequest;
import com.priretec.fido.client.asm.protocol.ASMResponse;
import com.priretec.fido.client.asm.protocol.AuthenticateIn;
import com.priretec.fido.client.asm.protocol.DeregisterIn;
import com.priretec.fido.client.asm.protocol.GetRegistrationOut;
import com.priretec.fido.client.asm.protocol.RegisterIn;
import com.priretec.fido.client.asm.protocol.Request;
import com.priretec.fido.client.process.UAFClient;
import com.priretec.fido.client.process.UAFClientActivity;
import com.priretec.fido.client.process.UAFProcessor;
import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.fido.uaf.exception.UAFException;
import com.priretec.fido.uaf.metadata.MetadataStatement;
import com.priretec.fido.uaf.protocol.AuthenticatorInfo;
import com.priretec.fido.uaf.protocol.Transaction;
import com.priretec.fido.uaf.protocol.Version;
import com.dalleria.common.context.data.AdditionalInfoContext;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.touchen.onepass.sdk.common.RaonUtil;
import com.dalleria.touchen.onepass.sdk.state.SdkConfig;
import com.dalleria.touchen.onepass.sdk.tokenmanager.AesCipher;

import java.util.List;
import java.util.Vector;

/**
 * UAFProcessor가 특정 ASM에 데이터를 요청하기 위한 러퍼(Wrapper) 클래스.
 */
public class ASMRequester
{
	private static final String CLASS_NAME = "ASMRequester";
	/**
	 * Extra key read from the intent that launched the calling activity; its value decides whether
	 * discovery is limited to this app's own package.
	 */
	private static final String FIDOCLIENTTYPE = "fidoClientType";
	/**
	 * Default attestation type for Register, used whenever the chosen authenticator does not list
	 * exactly one attestation type.
	 */
	private final static int TAG_ATTESTATION_BASIC_FULL = 0x3E07;

	/**
	 * Per-kind send counters. Each send uses the current value in its request code and then adds
	 * one, so the nth register since a reset uses 16384 + (n - 1). The getters expose them and the
	 * reset methods zero them.
	 */
	private static int regSendCount = 0;
	private static int authSendCount = 0;
	private static int deRegSendCount = 0;
	

	/**
     * 주어진 Activity 에 설치된 ASM 목록을 요청한다.
     *
     * @param context Android Context 객체
	 */
	public static void discoverAsms(Activity context)
	{
		OnePassLogger.d(CLASS_NAME, AesCipher.decrypt(""), MetadataStatement.decrypt(""));
		OnePassLogger.i(CLASS_NAME, AesCipher.decrypt(""), MetadataStatement.decrypt("") + true);
		// Starting action string; it is replaced at the isSupported check below whenever
		// isSupported stays true.
		String interfaceString = AesCipher.decrypt("");
		boolean isSupported = true;

		Intent tempIntent = context.getIntent();
		if (tempIntent.hasExtra(FIDOCLIENTTYPE))
		{
			String clientType = tempIntent.getStringExtra(FIDOCLIENTTYPE);

			if (clientType != null)
			{
				// When the client type matches either compared value, isSupported becomes false.
				// The starting action is then kept, and activities from other packages are no
				// longer filtered out.
				if (clientType.equalsIgnoreCase("") || clientType.equalsIgnoreCase(""))
				{
					isSupported = false;
					OnePassLogger.i(CLASS_NAME, MetadataStatement.decrypt(""), AesCipher.decrypt(""));
				}
			}
		}

		if (isSupported)
		{
			interfaceString = MetadataStatement.decrypt("");
		}		
		
		// The discovery query carries only an action and a type; the category is added only to the
		// per-ASM intents below.
		Intent discoverIntent = new Intent(interfaceString);
		discoverIntent.setType(AesCipher.decrypt(""));
		
		PackageManager pm = context.getPackageManager();
		// Of each ResolveInfo, only activityInfo's permission, package name and class name are
		// read.
		List<ResolveInfo> infoList = pm.queryIntentActivities(discoverIntent, PackageManager.GET_META_DATA);
		String myPackageName = context.getPackageName();	
		
        // Create GetInfo request.
		Version version = new Version();
		version.setMajor((short) 1);
		version.setMinor((short) 0);
		
		ASMRequest asmRequest = new ASMRequest(null);
		asmRequest.setRequestType(Request.GetInfo);
		asmRequest.setAsmVersion(version);

		// One GetInfo JSON message is built once and shared by every intent sent in the loop.
		String message = asmRequest.toJSON();
		
		// Reset the global seqeuence number.
		ASMManager.availableASMCount = 0;
		// availableASMCount doubles as the index inside the request codes below, so zeroing it
		// restarts those codes at 134217728.
		ASMManager.currentASMCount = 0;
		int requestCode;

		for (ResolveInfo info : infoList)
		{
			// An activity guarded by a non-empty permission is always skipped. While isSupported
			// is true, any activity outside this app's package is skipped as well, so only
			// own-package ASMs get a GetInfo request.
			if ((info.activityInfo.permission != null && !info.activityInfo.permission.isEmpty())
					|| (isSupported && !info.activityInfo.packageName.equals(myPackageName)))
			{
				continue;
			}
			else
			{
				// 기존에 사용하던 Intent를 재활용하지 않고 항상 새로운 Intent를 생성한다.
				// version : 1.0
				// message : getInfo 요청 메시지
				Intent intent = new Intent(interfaceString);
				intent.addCategory(MetadataStatement.decrypt(""));
				intent.setType(AesCipher.decrypt(""));
				intent.putExtra("message", message);
				intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
				// Intent.getExtras returns a copy, so the filled bundle has to be merged back with
				// putExtras. attachAdditionalInfo also clears the additional info context, so only
				// the first intent built in this loop carries it.
				intent.putExtras(attachAdditionalInfo(intent.getExtras()));

				// Example: the third accepted activity (availableASMCount 2) gets request code
				// 134217730.
				requestCode = 134217728 + ASMManager.availableASMCount;
				
				context.startActivityForResult(intent, requestCode); 
				// The intent is stored under the same code it was started with. The count is
				// increased afterwards, so it ends equal to the number of GetInfo requests
				// started, which is 0 when nothing matched.
				ASMManager.putRequestIntent(requestCode, intent);
				ASMManager.availableASMCount++;
			}
		}
		OnePassLogger.d(CLASS_NAME, MetadataStatement.decrypt(""), AesCipher.decrypt(""));
	}

	/**
     * 주어진 Activity 에 설치된 ASM 인증기들의 등록정보를 요청한다.
     *
     * @param context Android Context 객체
	 */
	public static void sendGetRegistrations(Context context)
	{
		OnePassLogger.d(CLASS_NAME, MetadataStatement.decrypt(""), AesCipher.decrypt(""));
		
		// Reset the global seqeuence number.
		ASMManager.availableAppRegisterCount = 0;
		// Both counters restart at zero; availableAppRegisterCount then sums the GetRegistrations
		// requests actually sent, across all ASMs.
		ASMManager.currentAppRegisterCount = 0;

		Version version = new Version();
		version.setMajor((short) 1);
		version.setMinor((short) 0);
		
	    // numASM advances for every ASM in the list, including ASMs with no authenticator info, so
	    // an ASM's list position fixes the high part of its request codes.
	    int numASM = 0;
	    
		List<ASM> asmList = ASMManager.getAsmList();
		for (ASM asm : asmList)
		{
		    int numAuthenticator = 0;
			// refresh runs before the authenticator infos are read, so the loop sees whatever
			// refresh leaves in place.
			asm.refresh();
			Vector<AuthenticatorInfo> vector = asm.getAuthenticatorInfos();
			if (vector != null)
			{
				for (AuthenticatorInfo authInfo : vector)
				{
					// These authenticators get no GetRegistrations request here and are not
					// counted; fetchRegistrations queries them instead.
					if (RaonUtil.IsRaonAuthenticator(authInfo.getAaid()))
					{
						continue;									
					}

					ASMRequest asmRequest = new ASMRequest(null);
					asmRequest.setRequestType(Request.GetRegistrations);
					asmRequest.setAsmVersion(version);
					asmRequest.setAuthenticatorIndex(authInfo.getAuthenticatorIndex());

		            Intent intent = asm.getIntent();
					intent.putExtra("message", asmRequest.toJSON());

		            // Example: the second ASM (numASM 1) and its third sent request
		            // (numAuthenticator 2) give 32768 + 65536 + 2 = 98306. numAuthenticator
		            // restarts at 0 for each ASM. The context must be an Activity, or the cast
		            // below throws.
		            int requestCode = 32768 + (numASM << 16) + numAuthenticator;
	                intent.putExtras(attachAdditionalInfo(intent.getExtras()));
					((Activity)context).startActivityForResult(intent, requestCode);

		            numAuthenticator++;
				}
				
	            // 현재 ASM에서 요청을 보낸 인증기의 개수를 더한다.
	            ASMManager.availableAppRegisterCount += numAuthenticator;
			}
			
			numASM++;
		}
		OnePassLogger.d(CLASS_NAME, MetadataStatement.decrypt(""), AesCipher.decrypt(""));
	}

	/**
	 * 주어진 Authenticator Info 에 해당하는 인증기에서 사용자 등록을 진행한다.
	 * 
	 * @param context Android Context 객체
	 * @param uri App ID
	 * @param selectedAuthInfo 등록하고자 하는 인증기의 Authenticator Info 객체
	 * 
	 * @throws UAFException
	 */
	public static void sendRegister(Context context, String uri, AuthenticatorInfo selectedAuthInfo) throws UAFException
	{
		OnePassLogger.d(CLASS_NAME, AesCipher.decrypt(""), MetadataStatement.decrypt(""));
		OnePassLogger.i(CLASS_NAME, AesCipher.decrypt(""), MetadataStatement.decrypt("") + uri);

		// Both values come from the operation currently held by UAFProcessor. If either is
		// missing, UAFException(19) is thrown before any request is built and before regSendCount
		// changes.
		String username = UAFProcessor.getRegistrationRequest().getUsername();
		String finalChallenge = UAFProcessor.getFinalChallenge();
		if ((username == null) || (finalChallenge == null))
		{
			OnePassLogger.e(CLASS_NAME, AesCipher.decrypt(""), MetadataStatement.decrypt(""));
			OnePassLogger.d(CLASS_NAME, AesCipher.decrypt(""), MetadataStatement.decrypt(""));
			throw new UAFException(19);
		}
		
		// The chosen authenticator info is stored on the ASM that owns it before the request goes
		// out.
		ASM selectedAsm = ASMManager.getAsm(selectedAuthInfo);
		selectedAsm.setAuthenticatorInfo(selectedAuthInfo);
		
		// Example: a types array of exactly one entry uses that entry; an empty array, or one with
		// two or more entries, falls back to 0x3E07.
		Short attestation = (short) TAG_ATTESTATION_BASIC_FULL;
		if (selectedAuthInfo.getAttestationTypes().length == 1)
		{
			attestation = selectedAuthInfo.getAttestationTypes()[0];
		}
		
	    RegisterIn input = new RegisterIn();
		input.setAppID(uri);
		input.setUsername(username);
		input.setFinalChallenge(finalChallenge);
		input.setAttestationType(attestation);

		ASMRequest asmRequest = new ASMRequest(AesCipher.decrypt(""));
		asmRequest.setRequestType(Request.Register);
		asmRequest.setAsmVersion(new Version());
		asmRequest.setAuthenticatorIndex(selectedAuthInfo.getAuthenticatorIndex());
		asmRequest.setArgs(input);

		String message = asmRequest.toJSON();

		// The "message" extra on the ASM's intent is overwritten with this Register request.
		Intent intent = selectedAsm.getIntent();
		intent.putExtra("message", message);
		intent.putExtras(attachAdditionalInfo(intent.getExtras()));
		// The current request data from SdkConfig rides along under its own extra key.
		intent.putExtra(MetadataStatement.decrypt(""), SdkConfig.getRequestData());
		
		// Other authenticators go to their ASM activity with code 16384 + regSendCount; after a
		// reset, the first and second sends use 16384 and 16385. The context must be an Activity
		// for that cast.
		if (!RaonUtil.IsRaonAuthenticator(selectedAuthInfo.getAaid()))
		{
			OnePassLogger.i(CLASS_NAME, AesCipher.decrypt(""), MetadataStatement.decrypt(""));

			((Activity)context).startActivityForResult(intent, 16384 + regSendCount);
			regSendCount++;
		}
		else
		{
			OnePassLogger.i(CLASS_NAME, AesCipher.decrypt(""), MetadataStatement.decrypt(""));
		    
			// 현재 UAFClientActivity인 경우에는 finish 한다.
		    if (context instanceof UAFClientActivity)
		    {
		        ((Activity)context).finish();
		    }
		    
	        // In-process path: a UAFClientActivity context is finished first. A fresh
	        // ASMProcessorActivity then gets both handlers from the UAFClient singleton and
	        // processes the extras directly with the same code formula, and the counter advances
	        // just as in the other branch.
	        ASMProcessorActivity asmProcessorActivity = new ASMProcessorActivity();
	        asmProcessorActivity.setFidoClientResponseHandler(UAFClient.getInstance().getUAFHandler());
	        asmProcessorActivity.setOnePassMainResponseHandler(UAFClient.getInstance().getResponseHandler());
	        asmProcessorActivity.process(intent.getExtras(), 16384 + regSendCount, context);
	        regSendCount++;
		}
		
		OnePassLogger.d(CLASS_NAME, AesCipher.decrypt(""), MetadataStatement.decrypt(""));
	}

	/**
	 * 주어진 Authenticator Info 에 해당하는 인증기에서 사용자 인증을 진행한다.
	 * 
	 * @param context Android Context 객체
	 * @param uri App ID
	 * @param selectedAuthInfo 사용자 인증할 인증기의 Authenticator Info 객체
	 * 
	 * @throws UAFException
	 */
	public static void sendAuthenticate(Context context, String uri, AuthenticatorInfo selectedAuthInfo) throws UAFException
	{
		OnePassLogger.d(CLASS_NAME, MetadataStatement.decrypt(""), AesCipher.decrypt(""));
		OnePassLogger.i(CLASS_NAME, MetadataStatement.decrypt(""), AesCipher.decrypt("") + uri);

		// Authenticate needs only the final challenge; if it is missing, UAFException(17) is
		// thrown and nothing is sent.
		String finalChallenge = UAFProcessor.getFinalChallenge();
		if (finalChallenge == null)
		{
			OnePassLogger.e(CLASS_NAME, MetadataStatement.decrypt(""), AesCipher.decrypt(""));
			OnePassLogger.d(CLASS_NAME, MetadataStatement.decrypt(""), AesCipher.decrypt(""));
			throw new UAFException(17);
		}
		
		// The transactions of the current authentication request are passed to the ASM unchanged.
		Transaction[] transactions = UAFProcessor.getAuthenticationRequest().getTransaction();
		ASM selectedAsm = ASMManager.getAsm(selectedAuthInfo);
		selectedAsm.setAuthenticatorInfo(selectedAuthInfo);
		
		AuthenticateIn input = new AuthenticateIn();
		input.setAppID(uri);
		input.setTransaction(transactions);
		input.setFinalChallenge(finalChallenge);
		input.setKeyIDs(selectedAuthInfo.getKeyID());
		
		ASMRequest asmRequest = new ASMRequest(MetadataStatement.decrypt(""));
		asmRequest.setRequestType(Request.Authenticate);
		asmRequest.setAsmVersion(new Version());
		asmRequest.setAuthenticatorIndex(selectedAuthInfo.getAuthenticatorIndex());
		asmRequest.setArgs(input);

		String message = asmRequest.toJSON();
		
		Intent intent = selectedAsm.getIntent();
		intent.putExtra("message", message);
		intent.putExtras(attachAdditionalInfo(intent.getExtras()));
		intent.putExtra(AesCipher.decrypt(""), SdkConfig.getRequestData());
		
		// The activity path uses code 8192 + authSendCount. The context must be an Activity for
		// the cast.
		if (!RaonUtil.IsRaonAuthenticator(selectedAuthInfo.getAaid()))
		{
			OnePassLogger.i(CLASS_NAME, MetadataStatement.decrypt(""), AesCipher.decrypt(""));

			((Activity)context).startActivityForResult(intent, 8192 + authSendCount);
			authSendCount++;
		}
		else
		{
			OnePassLogger.i(CLASS_NAME, MetadataStatement.decrypt(""), AesCipher.decrypt(""));
		    
		    // 현재 UAFClientActivity인 경우에는 finish 한다.
		    if (context instanceof UAFClientActivity)
		    {
		        ((Activity)context).finish();
		    }
	        // The in-process path matches sendRegister's, including finishing a UAFClientActivity
	        // context first, but uses the 8192 base.
	        ASMProcessorActivity asmProcessorActivity = new ASMProcessorActivity();
	        asmProcessorActivity.setFidoClientResponseHandler(UAFClient.getInstance().getUAFHandler());
	        asmProcessorActivity.setOnePassMainResponseHandler(UAFClient.getInstance().getResponseHandler());
	        asmProcessorActivity.process(intent.getExtras(), 8192 + authSendCount, context);
	        authSendCount++;
		}
		
		OnePassLogger.d(CLASS_NAME, MetadataStatement.decrypt(""), AesCipher.decrypt(""));
	}

	/**
	 * 주어진 Authenticator Info 에 해당하는 인증기의 등록정보를 삭제한다.
	 * 
	 * @param context Android Context 객체
	 * @param appId 등록정보를 삭제 할 App ID
	 * @param aaid 인증기 AAID
	 * @param keyId 등록 정보를 삭제 할 key id
	 * 
	 * @throws UAFException
	 */
	public static void sendDeregister(Context context, String appId, String aaid, String keyId) throws UAFException
	{
		OnePassLogger.d(CLASS_NAME, MetadataStatement.decrypt(""), AesCipher.decrypt(""));
		OnePassLogger.i(CLASS_NAME, MetadataStatement.decrypt(""), AesCipher.decrypt("") + appId);
		OnePassLogger.i(CLASS_NAME, MetadataStatement.decrypt(""), AesCipher.decrypt("") + aaid);
		OnePassLogger.i(CLASS_NAME, MetadataStatement.decrypt(""), AesCipher.decrypt("") + keyId);
		
		// An unknown AAID ends the call silently with a warning, not an exception.
		ASM selectedAsm = ASMManager.getAsmByAaid(aaid);
		if (selectedAsm == null)
		{
			OnePassLogger.w(CLASS_NAME, MetadataStatement.decrypt(""), AesCipher.decrypt(""));
			OnePassLogger.d(CLASS_NAME, MetadataStatement.decrypt(""), AesCipher.decrypt(""));
			return;
		}
		Short authenticatorIndex = selectedAsm.getAuthenticatorIndex(aaid);
		// -1 means the ASM holds no authenticator for this AAID, so the method returns without
		// sending anything.
		if (authenticatorIndex == -1)
		{
			OnePassLogger.w(CLASS_NAME, MetadataStatement.decrypt(""), AesCipher.decrypt("") + authenticatorIndex);
			OnePassLogger.d(CLASS_NAME, MetadataStatement.decrypt(""), AesCipher.decrypt(""));
			return;
		}
		
		DeregisterIn input = new DeregisterIn();
	    input.setAppID(appId);
		input.setKeyID(keyId);

		ASMRequest asmRequest = new ASMRequest(MetadataStatement.decrypt(""));
		asmRequest.setRequestType(Request.Deregister);
		asmRequest.setAsmVersion(new Version());
		asmRequest.setAuthenticatorIndex(authenticatorIndex);
		asmRequest.setArgs(input);

		String message = asmRequest.toJSON();
		
		Intent intent = selectedAsm.getIntent();
		intent.putExtra("message", message);
		intent.putExtras(attachAdditionalInfo(intent.getExtras()));
		intent.putExtra(AesCipher.decrypt(""), SdkConfig.getRequestData());
		
		// The activity path uses code 4096 + deRegSendCount. The context must be an Activity for
		// the cast.
		if (!RaonUtil.IsRaonAuthenticator(aaid))
		{
			OnePassLogger.i(CLASS_NAME, MetadataStatement.decrypt(""), AesCipher.decrypt(""));

			((Activity)context).startActivityForResult(intent, 4096 + deRegSendCount);
			deRegSendCount++;
		}
		else
		{
			OnePassLogger.i(CLASS_NAME, MetadataStatement.decrypt(""), AesCipher.decrypt(""));
			
	        // Unlike register and authenticate, this in-process path does not finish the current
	        // activity before processing.
	        ASMProcessorActivity asmProcessorActivity = new ASMProcessorActivity();
	        asmProcessorActivity.setFidoClientResponseHandler(UAFClient.getInstance().getUAFHandler());
	        asmProcessorActivity.setOnePassMainResponseHandler(UAFClient.getInstance().getResponseHandler());
	        asmProcessorActivity.process(intent.getExtras(), 4096 + deRegSendCount, context);
	        deRegSendCount++;
		}
		
		OnePassLogger.d(CLASS_NAME, MetadataStatement.decrypt(""), AesCipher.decrypt(""));
	}

	/**
	 * 주어진 Authenticator Info 에 해당하는 인증기의 설정 화면을 연다.
	 *
	 * @param context Android Context 객체
	 * @param authenticatorIndex 설정 화면을 열 인증기의 인덱스
	 * @param aaid  확인하고자 하는 인증기의 AAID
	 *
	 * @throws UAFException
	 */
	public static void openSettings(Activity context, Short authenticatorIndex, String aaid) throws UAFException
	{
		OnePassLogger.d(CLASS_NAME, AesCipher.decrypt(""), MetadataStatement.decrypt(""));
		OnePassLogger.i(CLASS_NAME, AesCipher.decrypt(""), MetadataStatement.decrypt("") + authenticatorIndex);
		OnePassLogger.i(CLASS_NAME, AesCipher.decrypt(""), MetadataStatement.decrypt("") + aaid);

		// An unknown AAID here throws UAFException(18), unlike sendDeregister, which just returns.
		ASM selectedAsm = ASMManager.getAsmByAaid(aaid);
		if (selectedAsm == null)
		{
			OnePassLogger.e(CLASS_NAME, AesCipher.decrypt(""), MetadataStatement.decrypt(""));
			OnePassLogger.d(CLASS_NAME, AesCipher.decrypt(""), MetadataStatement.decrypt(""));
			throw new UAFException(18);
		}
		
		ASMRequest asmRequest = new ASMRequest(null);
		asmRequest.setRequestType(Request.OpenSettings);
		asmRequest.setAsmVersion(new Version());
		// The caller's index is used as given; the AAID only selects which ASM receives the
		// request.
		asmRequest.setAuthenticatorIndex(authenticatorIndex);

		String message = asmRequest.toJSON();

		// Only the "message" extra is set: no additional info and no request data.
		Intent intent = selectedAsm.getIntent();
		intent.putExtra("message", message);
		
		// A fixed code of 4112 (4096 + 16) is used, and no counter advances.
		context.startActivityForResult(intent, 4112);

		OnePassLogger.d(CLASS_NAME, AesCipher.decrypt(""), MetadataStatement.decrypt(""));
	}

	/**
	 * Authenticator 등록을 위해 요청한 개수를 리턴한다.
	 * 
	 * @return regSendCount
	 */
	public static int getRegSendCount()
	{
		OnePassLogger.i(CLASS_NAME, MetadataStatement.decrypt(""), AesCipher.decrypt("") + regSendCount);
		return regSendCount;
	}
	
	/**
	 * Authenticator 등록을 위해 요청한 개수를 0으로 초기화한다.
	 */
	public static void resetRegSendCount()
	{
		OnePassLogger.d(CLASS_NAME, MetadataStatement.decrypt(""), AesCipher.decrypt(""));
		// After this reset, the next register request again uses code 16384.
		regSendCount = 0;
		OnePassLogger.d(CLASS_NAME, MetadataStatement.decrypt(""), AesCipher.decrypt(""));
	}
	
	/**
	 * 사용자 인증을 위해 요청한 개수를 리턴한다.
	 * 
	 * @return authSendCount
	 */
	public static int getAuthSendCount()
	{
		OnePassLogger.i(CLASS_NAME, MetadataStatement.decrypt(""), AesCipher.decrypt("") + authSendCount);
		return authSendCount;
	}
	
	/**
	 * 사용자 인증을 위해 요청한 개수를 0으로 초기화한다.
	 */
	public static void resetAuthSendCount()
	{
		OnePassLogger.d(CLASS_NAME, MetadataStatement.decrypt(""), AesCipher.decrypt(""));
		authSendCount = 0;
		OnePassLogger.d(CLASS_NAME, MetadataStatement.decrypt(""), AesCipher.decrypt(""));
	}
	
	/**
	 * Authenticator 등록정보 삭제를 위해 요청한 개수를 리턴한다.
	 * 
	 * @return deRegSendCount
	 */
	public static int getDeRegSendCount()
	{
		OnePassLogger.i(CLASS_NAME, MetadataStatement.decrypt(""), AesCipher.decrypt("") + deRegSendCount);
		return deRegSendCount;
	}
	
	/**
	 * Authenticator 등록정보 삭제를 위해 요청한 개수를 0으로 초기화한다.
	 */
	public static void resetDeRegSendCount()
	{
		OnePassLogger.d(CLASS_NAME, MetadataStatement.decrypt(""), AesCipher.decrypt(""));
		deRegSendCount = 0;
		OnePassLogger.d(CLASS_NAME, MetadataStatement.decrypt(""), AesCipher.decrypt(""));
	}

	/**
	 * 요청 count들을 초기화한다.
	 */
	public static void resetAllSendCounts()
	{
		OnePassLogger.d(CLASS_NAME, MetadataStatement.decrypt(""), AesCipher.decrypt(""));
		// Zeroing all three counters means the next register, authenticate and deregister sends
		// use codes 16384, 8192 and 4096.
		deRegSendCount = 0;
		authSendCount = 0;
		regSendCount = 0;
		OnePassLogger.d(CLASS_NAME, MetadataStatement.decrypt(""), AesCipher.decrypt(""));
	}	
	
	// 추가 정보를 Bundle에 추가한다.
	private static Bundle attachAdditionalInfo(Bundle bundle)
	{
		// The bundle must be non-null. Every caller passes the extras of an intent that already
		// holds "message", so getExtras returns a bundle there.
		OnePassLogger.d(CLASS_NAME, MetadataStatement.decrypt(""), AesCipher.decrypt(""));
		OnePassLogger.i(CLASS_NAME, MetadataStatement.decrypt(""), AesCipher.decrypt("") + bundle);

		// The additional info context is written as a JSON string and then cleared below, so only
		// the first call after it is set adds it. The AAID array stays in SdkConfig and is added
		// on every call.
		if (SdkConfig.getAdditionalInfoContext() != null)
		{
			AdditionalInfoContext tempAdditionalInfoContext = SdkConfig.getAdditionalInfoContext();
			bundle.putString(MetadataStatement.decrypt(""), tempAdditionalInfoContext.toJSON());
		}

		if (SdkConfig.getAaids() != null)
		{
			bundle.putStringArray(AesCipher.decrypt(""), SdkConfig.getAaids());
		}
		
		// 추가 정보 Context를 null로 초기화한다.
		SdkConfig.setAdditionalInfoContext(null);

		OnePassLogger.d(CLASS_NAME, MetadataStatement.decrypt(""), AesCipher.decrypt(""));
		return bundle;
	}

	// Check whether 자기 인증 Library Installed.
	// If not installed, throw an exception.
	public static void fetchRegistrations(Context context) throws UAFException
	{
		// Used as the log tag for every log line in this method.
		final String FUNCTION_NAME = "GetRegistrations";
		OnePassLogger.d(CLASS_NAME, FUNCTION_NAME, MetadataStatement.decrypt(""));
		// Paired with checkTimeEnd at the end of the method, which only runs when the method gets
		// past every early return.
		RaonUtil.checkTimeStart(AesCipher.decrypt(""));
		String interfaceString = MetadataStatement.decrypt("");

		// The GetInfo intent is aimed at a component inside this app's own package (see
		// setComponent below).
		Intent intent = new Intent(interfaceString);
		intent.addCategory(AesCipher.decrypt(""));
		intent.setType(MetadataStatement.decrypt(""));

		Version version = new Version();
		version.setMajor((short) 1);
		version.setMinor((short) 0);

		ASMRequest asmRequest = new ASMRequest(null);
		asmRequest.setRequestType(Request.GetInfo);
		asmRequest.setAsmVersion(version);

		String message = asmRequest.toJSON();
		
		intent.putExtra("message", message);
		intent.setComponent(new ComponentName(context.getPackageName(), AesCipher.decrypt("")));
		intent.putExtras(attachAdditionalInfo(intent.getExtras()));

		// Stored under 134217728 + availableASMCount, the code the next discovered ASM would take.
		ASMManager.putRequestIntent(ASMManager.availableASMCount + 134217728, intent);

		ASMProcessorActivity asmProcessorActivity = new ASMProcessorActivity();
		// getInfo answers synchronously with a response intent; no activity is started.
		Intent responseIntent = asmProcessorActivity.getInfo(context, intent);
		
		String responseMessage = responseIntent.getExtras().getString("message");
		// A response without a "message" string throws UAFException(16).
		if (responseMessage == null)
		{
			OnePassLogger.e(CLASS_NAME, FUNCTION_NAME, MetadataStatement.decrypt(""));
			OnePassLogger.d(CLASS_NAME, FUNCTION_NAME, AesCipher.decrypt(""));
			throw new UAFException(16);
		}

		// When AAIDs are configured, the method stops before handling GetInfo unless at least one
		// of them passes IsRaonAuthenticator. Example: configured AAIDs {A, B} with neither
		// accepted give selfUseableCount 0, and the method returns.
		if (SdkConfig.hasAaids())
		{
			// 설정된 AAID 중 자기인증 인증기가 있는지 확인한다.
			String []aaids = SdkConfig.getAaids();
			int selfUseableCount = 0;
			
			for(String aaid : aaids)
			{
				if (RaonUtil.IsRaonAuthenticator(aaid))
				{
					selfUseableCount++;
				}
			}
			
			if (selfUseableCount <= 0)
			{
				OnePassLogger.w(CLASS_NAME, FUNCTION_NAME, MetadataStatement.decrypt(""));
				OnePassLogger.d(CLASS_NAME, FUNCTION_NAME, AesCipher.decrypt(""));
				return;
			}
		}
		
		// GetInfo 응답을 처리한다.
		ASMResponder.handleGetInfo(context, 134217728, responseMessage, false);		

		// Counts accepted authenticators across all ASMs, never restarting per ASM, and serves as
		// the slot index for stored registrations.
		int numAuthenticator = 0;
		
		List<ASM> asmList = ASMManager.getAsmList();

		for (ASM asm : asmList)
		{
			// The ASM list read here includes whatever the handleGetInfo call above added.
			asm.refresh();
			Vector<AuthenticatorInfo> vector = asm.getAuthenticatorInfos();
			if (vector != null)
			{
				for (AuthenticatorInfo authInfo : vector)
				{
					ASMRequest registrationsRequest = new ASMRequest(null);
					// This is the reverse of sendGetRegistrations' filter: only accepted
					// authenticators are queried here.
					if (RaonUtil.IsRaonAuthenticator(authInfo.getAaid()))
					{
						registrationsRequest.setRequestType(Request.GetRegistrations);
						registrationsRequest.setAsmVersion(version);
						registrationsRequest.setAuthenticatorIndex(authInfo.getAuthenticatorIndex());

						Intent asmIntent = asm.getIntent();

						asmIntent.putExtra("message", registrationsRequest.toJSON());
						asmIntent.putExtras(attachAdditionalInfo(asmIntent.getExtras()));

						// getRegistrations also answers synchronously, so each response is parsed
						// right away.
						responseIntent = asmProcessorActivity.getRegistrations(context, asmIntent);
						
						String registrationsMessage = responseIntent.getExtras().getString("message");

						ASMResponse response = new ASMResponse(MetadataStatement.decrypt(""));
						response.parse(registrationsMessage);

						short status = response.getStatusCode();
						// Any non-zero status ends the method at once, leaving the remaining
						// authenticators unqueried.
						if (status != 0)
						{
							OnePassLogger.w(CLASS_NAME, FUNCTION_NAME, AesCipher.decrypt(""));
							OnePassLogger.d(CLASS_NAME, FUNCTION_NAME, MetadataStatement.decrypt(""));
							return;
						}

						GetRegistrationOut getRegistrationOut = (GetRegistrationOut) response.getResponseData();
						if (getRegistrationOut != null && getRegistrationOut.getAppRegs() != null)
						{
							// 등록정보는 첫 번째 ASM에 저장한다.
							ASM tempAsm = ASMManager.getAsmList().get(0);
							// Registrations always go to the first ASM in the list, at slot
							// numAuthenticator. Example: two accepted authenticators fill slots 0
							// and 1 of that ASM.
							tempAsm.setAppRegs(numAuthenticator, getRegistrationOut.getAppRegs());
						}
						// The slot index advances for each accepted authenticator, even when its
						// response carried no registrations.
						numAuthenticator++;
					}
					
				}
				
			}
		}
		
		RaonUtil.checkTimeEnd(AesCipher.decrypt(""));
		OnePassLogger.d(CLASS_NAME, FUNCTION_NAME, MetadataStatement.decrypt(""));
	}
}
