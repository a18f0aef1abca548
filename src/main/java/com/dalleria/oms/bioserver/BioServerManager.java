/*
 * Sends biometric service requests (registration, authentication, release, change, change
 * verification, change confirmation and lock-status checks) to one server endpoint, and passes
 * replies on to a caller's Handler. Each request method fills a request context object, serialises
 * it to JSON, records the caller's serviceCode, and posts the JSON through RaonHttpRequest with an
 * operation name and the internal responseHandler. The endpoint comes from static URL and path
 * fields shared by all instances, so SetTopsUrl must run before any request. deliverResult hands a
 * reply Bundle to the Handler set by setResultHandler, tagged with the last recorded serviceCode.
 */
package com.dalleria.oms.bioserver;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dalleria.common.http.RaonHttpRequest;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.command.DeregisterIn;
import com.dalleria.oms.auth.util.ByteArrayLabels;
import com.dalleria.oms.bioserver.context.RequestServiceAuthContext;
import com.dalleria.oms.bioserver.context.RequestServiceChangeConfirmContext;
import com.dalleria.oms.bioserver.context.RequestServiceChangeContext;
import com.dalleria.oms.bioserver.context.RequestServiceLockStatusContext;
import com.dalleria.oms.bioserver.context.RequestServiceRegistContext;
import com.dalleria.oms.bioserver.context.RequestServiceReleaseContext;
import com.dalleria.oms.bioserver.context.RequestServiceVerifyContext;

public class BioServerManager {

	public static final String KEY_RESULTCODE = "resultCode";
	public static final String KEY_RESULTMSG = "resultMsg";
	private static final String logTag = "BioServerManager";
	public static final String KEY_RESULTDATA = "resultData";

	/**
	 * Static and unset by default. If SetTopsUrl is never called, string concatenation in
	 * buildServiceUrl turns it into the text "null" followed by the path.
	 */
	private static String topsUrl;

	/**
	 * Shared by every instance, so a change through SetServiceRequestPath affects each later
	 * request from any manager.
	 */
	private static String serviceRequestPath = "/bioDevice/serviceRequest.do";

	public static final String KEY_LOCALFAILCNT = "localFailCnt";
	public static final String KEY_LOCALFAILALLOWCNT = "localFailAllowCnt";

	public static final String KEY_LOCALFAILTYPE = "localFailType";

	public static final String KEY_LOCKSTATUS = "lockStatus";

	public static final String KEY_LIMITTARGET = "limitTarget";

	public static final String KEY_LOCKDT = "lockDt";

	public static void SetTopsUrl(String topsUrl) {
		BioServerManager.topsUrl = topsUrl;
	}

	public static String GetTopsUrl() {
		return BioServerManager.topsUrl;
	}

	public static void SetServiceRequestPath(String serviceRequestPath) {
		BioServerManager.serviceRequestPath = serviceRequestPath;
	}

	public static String GetServiceRequestPath() {
		return BioServerManager.serviceRequestPath;
	}

	private Context appContext;
	/**
	 * Stays null until setResultHandler is called; while it is null, deliverResult drops replies.
	 */
	private Handler resultHandler = null;
	/**
	 * One slot serves all request kinds. Each request method overwrites it before sending, and
	 * deliverResult reads it when passing a reply on. If two requests overlap, both replies carry
	 * the later serviceCode, so callers that rely on msg.what should wait for a reply before
	 * sending again.
	 */
	private int pendingRequestType = 0;

	/**
	 * Built with a reference to this instance, and every request method passes this same handler
	 * to RaonHttpRequest.
	 */
	private Handler responseHandler = new ServiceResponseHandler(this);

	public BioServerManager(Context context) {
		OnePassLogger.d(logTag, "BioServerManager", ByteArrayLabels.decode(""));
		appContext = context;
		OnePassLogger.d(logTag, "BioServerManager", DeregisterIn.decodeString(""));
	}

	public void setResultHandler(Handler handler) {
		OnePassLogger.d(logTag, ByteArrayLabels.decode(""), DeregisterIn.decodeString(""));
		this.resultHandler = handler;
                OnePassLogger.d(logTag, ByteArrayLabels.decode(""), DeregisterIn.decodeString(""));
	}

	/**
	 * Joins base URL and path with no separator added. The default path starts with a slash, so a
	 * base without a trailing slash joins cleanly, while a base ending in a slash gives a double
	 * slash.
	 */
	private String buildServiceUrl() {
		OnePassLogger.i(logTag, ByteArrayLabels.decode(""), DeregisterIn.decodeString("") + BioServerManager.GetTopsUrl() + BioServerManager.GetServiceRequestPath());
		return BioServerManager.GetTopsUrl() + BioServerManager.GetServiceRequestPath();
	}

	/**
	 * Posts a registration as operation requestServiceRegist. serviceCode is not placed in the
	 * JSON; it is only stored so the later reply message carries it as msg.what.
	 */
	public void regist(String bioData , String deviceId , String keyId , String trId , int serviceCode){
		OnePassLogger.d(logTag, DeregisterIn.decodeString(""), ByteArrayLabels.decode(""));

		RequestServiceRegistContext registContext = new RequestServiceRegistContext();
		registContext.setBioData(bioData);
		registContext.setDeviceId(deviceId);
		registContext.setKeyId(keyId);
		registContext.setTrId(trId);
		String data = registContext.toJSON();

		pendingRequestType = serviceCode;

		OnePassLogger.i(logTag, DeregisterIn.decodeString(""), registContext.toString());
		OnePassLogger.i(logTag, ByteArrayLabels.decode(""), DeregisterIn.decodeString("") + serviceCode);

		RaonHttpRequest.response(appContext, buildServiceUrl(), "requestServiceRegist", data, responseHandler);
                OnePassLogger.d(logTag, ByteArrayLabels.decode(""), DeregisterIn.decodeString(""));
	}

	/**
	 * Works like regist, but also sends the ssid argument as the context's aaid field, under
	 * operation requestServiceAuth.
	 */
	public void authenticate(String bioData , String deviceId , String keyId , String trId , String ssid, int serviceCode){
		OnePassLogger.d(logTag, ByteArrayLabels.decode(""), DeregisterIn.decodeString(""));

		RequestServiceAuthContext authContext = new RequestServiceAuthContext();
		authContext.setBioData(bioData);
		authContext.setDeviceId(deviceId);
		authContext.setKeyId(keyId);
		authContext.setTrId(trId);
		authContext.setAaid(ssid);
		String data = authContext.toJSON();

		pendingRequestType = serviceCode;
		OnePassLogger.i(logTag, ByteArrayLabels.decode(""), authContext.toString());
		OnePassLogger.i(logTag, DeregisterIn.decodeString(""), ByteArrayLabels.decode("") + serviceCode);

		RaonHttpRequest.response(appContext, buildServiceUrl(), "requestServiceAuth", data, responseHandler);
		OnePassLogger.d(logTag, DeregisterIn.decodeString(""), ByteArrayLabels.decode(""));
	}

	/**
	 * Releases one or more keys for a device in a single request: the whole keyIds array goes into
	 * one context, not one call per key.
	 */
	public void deregist(String deviceId, String[] keyIds, String trId,  int serviceCode)
	{
		OnePassLogger.d(logTag, DeregisterIn.decodeString(""), ByteArrayLabels.decode(""));

		RequestServiceReleaseContext releaseContext = new RequestServiceReleaseContext();
		releaseContext.setDeviceId(deviceId);
		releaseContext.setKeyIds(keyIds);
		releaseContext.setTrId(trId);
		String data = releaseContext.toJSON();

		pendingRequestType = serviceCode;
		OnePassLogger.i(logTag, DeregisterIn.decodeString(""), releaseContext.toString());
		OnePassLogger.i(logTag, ByteArrayLabels.decode(""), DeregisterIn.decodeString("") + serviceCode);

		RaonHttpRequest.response(appContext, buildServiceUrl(), "requestServiceRelease", data, responseHandler);
		OnePassLogger.d(logTag, ByteArrayLabels.decode(""), DeregisterIn.decodeString(""));
	}

	/**
	 * Sends both the previous biometric data (perBioData, stored as the old data) and the new
	 * bioData, together with site and service identifiers.
	 */
	public void change(String keyId , String perBioData , String bioData , String deviceId , String trId , String siteId , String svcId , int serviceCode){
		OnePassLogger.d(logTag, DeregisterIn.decodeString(""), ByteArrayLabels.decode(""));

		RequestServiceChangeContext changeContext  = new RequestServiceChangeContext();
		changeContext.setDeviceId(deviceId);
		changeContext.setKeyId(keyId);
		changeContext.setBioData(bioData);
		changeContext.setOldBioData(perBioData);
		changeContext.setTrId(trId);
		changeContext.setSiteId(siteId);
		changeContext.setSvcId(svcId);
		String data = changeContext.toJSON();

		pendingRequestType = serviceCode;
		OnePassLogger.i(logTag, DeregisterIn.decodeString(""), changeContext.toString());
		OnePassLogger.i(logTag, ByteArrayLabels.decode(""), DeregisterIn.decodeString("") + serviceCode);

		RaonHttpRequest.response(appContext, buildServiceUrl(), "requestServiceChange", data, responseHandler);
                OnePassLogger.d(logTag, ByteArrayLabels.decode(""), DeregisterIn.decodeString(""));
	}

	/**
	 * The verification step of a change, carrying the aaid along with the biometric data and the
	 * site and service identifiers.
	 */
	public void changeVerify(String deviceId , String keyId , String bioData , String trId , String siteId , String svcId , String aaid , int serviceCode){
		OnePassLogger.d(logTag, ByteArrayLabels.decode(""), DeregisterIn.decodeString(""));

		RequestServiceVerifyContext verifyContext = new RequestServiceVerifyContext();
		verifyContext.setDeviceId(deviceId);
		verifyContext.setKeyId(keyId);
		verifyContext.setBioData(bioData);
		verifyContext.setTrId(trId);
		verifyContext.setSiteId(siteId);
		verifyContext.setSvcId(svcId);
		verifyContext.setAaid(aaid);
		String data = verifyContext.toJSON();

		pendingRequestType = serviceCode;
		OnePassLogger.i(logTag, ByteArrayLabels.decode(""), verifyContext.toString());
		OnePassLogger.i(logTag, DeregisterIn.decodeString(""), ByteArrayLabels.decode("") + serviceCode);

		RaonHttpRequest.response(appContext, buildServiceUrl(), "requestServiceVerify", data, responseHandler);
		OnePassLogger.d(logTag, DeregisterIn.decodeString(""), ByteArrayLabels.decode(""));
	}

	/**
	 * Sends only trId: no device, key or biometric data goes with the confirmation.
	 */
	public void changeConfirm(String trId , int serviceCode ){
		OnePassLogger.d(logTag, ByteArrayLabels.decode(""), DeregisterIn.decodeString(""));

		RequestServiceChangeConfirmContext confirmContext = new RequestServiceChangeConfirmContext();
		confirmContext.setTrId(trId);
		String data = confirmContext.toJSON();

		pendingRequestType = serviceCode;
		OnePassLogger.i(logTag, ByteArrayLabels.decode(""), confirmContext.toString());
		OnePassLogger.i(logTag, DeregisterIn.decodeString(""), ByteArrayLabels.decode("") + serviceCode);

		RaonHttpRequest.response(appContext, buildServiceUrl(), "requestServiceChangeConfirm", data, responseHandler);
		OnePassLogger.d(logTag, DeregisterIn.decodeString(""), ByteArrayLabels.decode(""));
	}

	public void isEnrollment() {
	}

	/**
	 * The parameter order differs from the setter order, but each value goes to its named setter,
	 * so the JSON is unaffected.
	 */
	public void checkLockStatus(String keyId, String siteId, String svcId, String deviceId, int serviceCode){
		OnePassLogger.d(logTag, DeregisterIn.decodeString(""), ByteArrayLabels.decode(""));

		RequestServiceLockStatusContext lockstatusContext = new RequestServiceLockStatusContext();
		lockstatusContext.setKeyId(keyId);
		lockstatusContext.setSiteId(siteId);
		lockstatusContext.setSvcId(svcId);
		lockstatusContext.setDeviceId(deviceId);
		String data = lockstatusContext.toJSON();

		pendingRequestType = serviceCode;
		OnePassLogger.i(logTag, DeregisterIn.decodeString(""), lockstatusContext.toString());
		OnePassLogger.i(logTag, ByteArrayLabels.decode(""), DeregisterIn.decodeString("") + serviceCode);

		RaonHttpRequest.response(appContext, buildServiceUrl(), "requestServiceChkLockSts", data, responseHandler);
		OnePassLogger.d(logTag, ByteArrayLabels.decode(""), DeregisterIn.decodeString(""));
	}

	// Forwards a server response to the registered result handler, tagged with the pending request type.
	final void deliverResult(Bundle result) {
		OnePassLogger.d(logTag, DeregisterIn.decodeString(""), ByteArrayLabels.decode(""));

		if (resultHandler == null) {
			OnePassLogger.w(logTag, DeregisterIn.decodeString(""), ByteArrayLabels.decode(""));
			OnePassLogger.d(logTag, DeregisterIn.decodeString(""), ByteArrayLabels.decode(""));
			return;
		}

		// obtainMessage takes a Message from the global pool with its target set to resultHandler.
		Message msg = resultHandler.obtainMessage();

		// Carries whichever serviceCode the most recent request stored, which is not always the
		// code of the request this reply answers.
		msg.what = this.pendingRequestType;
		msg.setData(result);

		// Queued on resultHandler's Looper, so the caller's handleMessage runs later on that
		// thread, not inside this call.
		resultHandler.sendMessage(msg);
                OnePassLogger.d(logTag, DeregisterIn.decodeString(""), ByteArrayLabels.decode(""));
	}

}
