/*
 * Runs one UAF client operation through a single shared instance. start resets ASMManager,
 * UAFProcessor and the per-operation fields. It then either launches the given intent as an
 * activity, when the AAID list in SdkConfig names an authenticator that IsRaonAuthenticator
 * rejects, or hands the intent straight to UAFProcessor. Answers come back through
 * handlerUAFClient (ASM responses), handlerStandardUAFClient (a replay of the stored intent) or
 * resultReceiver (the launched activity). Final results and failures go to sendResult, which posts
 * a Message tagged with the request code to the handler given to setResponseHandler and then
 * releases the session.
 */
package com.priretec.fido.client.process;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;

import com.priretec.fido.client.asm.process.ASMManager;
import com.priretec.fido.uaf.application.StatusCode;
import com.priretec.fido.uaf.application.UAFMessage;
import com.priretec.fido.uaf.exception.UAFException;
import com.priretec.fido.uaf.metadata.MetadataTOCJwt;
import com.priretec.fido.uaf.metadata.VerificationMethodDescriptor;
import com.priretec.fido.uaf.processor.AuthPubKey;
import com.priretec.fido.uaf.protocol.AuthenticationRequest;
import com.priretec.fido.uaf.protocol.AuthenticatorInfo;
import com.priretec.fido.uaf.protocol.DeregistrationRequest;
import com.priretec.fido.uaf.protocol.RegistrationRequest;
import com.priretec.fido.uaf.protocol.TrustedFacets;
import com.dalleria.common.OPHandler;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.touchen.onepass.sdk.common.RaonUtil;
import com.dalleria.touchen.onepass.sdk.Strings;
import com.dalleria.touchen.onepass.sdk.tokenmanager.TokenManagerText;
import com.dalleria.touchen.onepass.sdk.state.SdkConfig;

public class UAFClient {
	private static final String CLASS_NAME = "UAFClient";

	/**
	 * Created lazily by getInstance and set back to null by release, so the first getInstance
	 * after a delivered result builds a fresh client.
	 */
	private static UAFClient mUAFClient = null;

	/**
	 * Copied into Message.what by sendResult so the receiving handler can tell which request a
	 * result answers; release resets it to -1.
	 */
	private int mRequestCode;
	private Handler mHandlerMainResponse = null;
	private Context mContext = null;
	/**
	 * Authenticators of the current request, looked up by the index that getAaidByCode decodes
	 * from a response handle; clearSession sets it to null.
	 */
	private AuthenticatorInfo[] arrSendAAID = null;
	private static boolean isKFTC = false;
	/**
	 * Set by activate, which start calls; release does not reset it.
	 */
	private static boolean clientstate;
	
	/**
	 * Kept from start so handlerStandardUAFClient can later replay the same intent.
	 */
	private Intent mIntent = null;
	
	private String uafType;                     // intent 처리를 위한 uaf 유형 라인

	public static UAFClient getInstance() {
		OnePassLogger.d(CLASS_NAME, VerificationMethodDescriptor.decodeString(""), AuthPubKey.unscramble(""));

		if (mUAFClient == null){
			mUAFClient = new UAFClient();
		}

		OnePassLogger.d(CLASS_NAME, VerificationMethodDescriptor.decodeString(""), AuthPubKey.unscramble(""));
		return mUAFClient;
	}
	
	public void stop(){
		
	}

	public static boolean isClientState()
	{
		OnePassLogger.i(CLASS_NAME, AuthPubKey.unscramble(""), VerificationMethodDescriptor.decodeString("") + clientstate);
		return clientstate;
	}

	public static void activate()
	{
		OnePassLogger.d(CLASS_NAME, VerificationMethodDescriptor.decodeString(""), AuthPubKey.unscramble(""));
		clientstate = true;
		OnePassLogger.d(CLASS_NAME, VerificationMethodDescriptor.decodeString(""), AuthPubKey.unscramble(""));
	}

	public static void deactivate()
	{
		OnePassLogger.d(CLASS_NAME, AuthPubKey.unscramble(""), VerificationMethodDescriptor.decodeString(""));
		clientstate = false;
		OnePassLogger.d(CLASS_NAME, AuthPubKey.unscramble(""), VerificationMethodDescriptor.decodeString(""));
	}

	public static boolean isKFTC()
	{
		OnePassLogger.i(CLASS_NAME, AuthPubKey.unscramble(""), VerificationMethodDescriptor.decodeString("") + isKFTC);
		return isKFTC;
	}

    /**
     * Parses the UAF message and stores the AAIDs the operation concerns in SdkConfig, where start
     * reads them to choose a route. An empty message, an unrecognised type or any parsing failure
     * leaves the list null.
     */
    private void processRequest(String message) {
		OnePassLogger.d(CLASS_NAME, VerificationMethodDescriptor.decodeString(""), AuthPubKey.unscramble(""));
        try{
            if(message == null || message.isEmpty()){
                OnePassLogger.w(CLASS_NAME, VerificationMethodDescriptor.decodeString(""), AuthPubKey.unscramble(""));
				SdkConfig.setAaidList(null);
				OnePassLogger.d(CLASS_NAME, VerificationMethodDescriptor.decodeString(""), AuthPubKey.unscramble(""));
                return ;
            }
            else
            {
                OnePassLogger.i(CLASS_NAME, VerificationMethodDescriptor.decodeString(""), AuthPubKey.unscramble("") + message);
            }

            UAFMessage uafMessage = UAFMessage.fromJson(message);
            String jsonData =  uafMessage.getUafProtocolMessage();

            String jsonType = PatternParser.parseType(jsonData);

            // The type checks use case-sensitive indexOf. A type containing "Dereg" does not take
            // this branch, because its "reg" is lowercase.
            if(jsonType.indexOf("Reg") != -1)         // Process Registration Request
            {
                RegistrationRequest regReq = new RegistrationRequest();
                regReq.fromJson(jsonData);

				SdkConfig.setAaidList(regReq.getPolicy().getAaids());
            }
            else if(jsonType.indexOf("Auth") != -1)  // Process Authentication Request
            {
                AuthenticationRequest authReq = new AuthenticationRequest();
                authReq.fromJson(jsonData);

				SdkConfig.setAaidList(authReq.getPolicy().getAaids());
            }
            else if(jsonType.indexOf("Dereg") != -1) // Process Deregistration Request
            {
                DeregistrationRequest deregReq = new DeregistrationRequest();
                deregReq.fromJson(jsonData);

                // A deregistration request has no policy, so the AAIDs are collected from the
                // listed authenticators in their order.
                String []aaidList = new String[deregReq.getAuthenticators().length];
                for(int i = 0; i < aaidList.length; i++)
                {
                    aaidList[i] = deregReq.getAuthenticators()[i].aaid;
                }
				SdkConfig.setAaidList(aaidList);
            }
            else
            {
				SdkConfig.setAaidList(null);
            }
        }catch (Exception e){
			OnePassLogger.e(CLASS_NAME, VerificationMethodDescriptor.decodeString(""), AuthPubKey.unscramble("") + e.getMessage());
			SdkConfig.setAaidList(null);
        }
		OnePassLogger.d(CLASS_NAME, VerificationMethodDescriptor.decodeString(""), AuthPubKey.unscramble(""));
    }
	
	/**
	 * Resets shared state before anything else, so data from an earlier, possibly unfinished
	 * operation does not carry into this one.
	 */
	public void start(Context context, Intent intent){
		OnePassLogger.d(CLASS_NAME, VerificationMethodDescriptor.decodeString(""), AuthPubKey.unscramble(""));
		activate();
        ASMManager.reset();
		UAFProcessor.reset();
		clearSession();
		
		mIntent = intent;
		mContext = context;
		if(intent != null && intent.getExtras() != null){
			// uafType is copied into every error bundle so the caller can match a failure to its
			// operation; it stays null when the intent has no extras.
			uafType = mIntent.getExtras().getString("UAFIntentType");
		}
		
		try{
			ASMManager.initialize(context);
			// Routing is considered only when SdkConfig holds an AAID list. A single authenticator
			// rejected by IsRaonAuthenticator sends the whole request through the activity path.
			if(SdkConfig.hasAaidList()){
				String[] aaids = SdkConfig.getAaidList();
				boolean authenticatorFlag = false;
                for(String aaid : aaids){
					if(!RaonUtil.IsRaonAuthenticator(aaid)) {
                        authenticatorFlag = true;
                        break;
                    }
                }
				
				// a non-Raon authenticator is handled by starting the intent's activity
				if(authenticatorFlag) {
					OnePassLogger.i(CLASS_NAME, VerificationMethodDescriptor.decodeString(""), AuthPubKey.unscramble(""));

					// The launched activity reports back through resultReceiver, which passes its
					// result straight to sendResult.
					intent.putExtra(VerificationMethodDescriptor.decodeString(""), RaonUtil.GetReceiverForSending(resultReceiver));
					// On Android, starting an activity from a non-Activity context requires
					// FLAG_ACTIVITY_NEW_TASK.
					if(!(context instanceof Activity)) {
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					context.startActivity(intent);
					// A zero transition animation makes the launched screen appear without the
					// default animation.
					if(mContext instanceof Activity) {
						((Activity) mContext).overridePendingTransition(0, 0);
					}
					
					OnePassLogger.d(CLASS_NAME, AuthPubKey.unscramble(""), VerificationMethodDescriptor.decodeString(""));
					// Returns without calling processIntent; the result arrives later through
					// resultReceiver.
					return ;
				}
			}

			processIntent(context, intent);
		}catch(UAFException e){
			OnePassLogger.e(CLASS_NAME, AuthPubKey.unscramble(""), VerificationMethodDescriptor.decodeString("") + e.getMessage());
			ASMManager.reset();
			UAFProcessor.reset();

			Intent newIntent = new Intent();
			newIntent.putExtra("UAFIntentType", uafType);
			newIntent.putExtra("errorCode", (short) e.getErrorCode());

			sendResult(newIntent.getExtras(), Activity.RESULT_CANCELED);

		}catch(Exception e){
			OnePassLogger.e(CLASS_NAME, AuthPubKey.unscramble(""), VerificationMethodDescriptor.decodeString("") + e.getMessage());
			ASMManager.reset();
			UAFProcessor.reset();

			Intent newIntent = new Intent();
			newIntent.putExtra("UAFIntentType", uafType);
			newIntent.putExtra("errorCode", (short) 255);

			sendResult(newIntent.getExtras(), Activity.RESULT_CANCELED);
		}
		OnePassLogger.d(CLASS_NAME, AuthPubKey.unscramble(""), VerificationMethodDescriptor.decodeString(""));
	}

	/**
	 * Runs the operation through UAFProcessor.process and turns any thrown exception into a
	 * cancelled result that carries a code and a message. On success nothing is sent from here.
	 */
	private void processIntent (Context context, Intent intent){
		OnePassLogger.d(CLASS_NAME, AuthPubKey.unscramble(""), VerificationMethodDescriptor.decodeString(""));
		
		try
		{
			UAFProcessor.process(context, intent);
		}
		catch(UAFException e){
			OnePassLogger.e(CLASS_NAME, AuthPubKey.unscramble(""), VerificationMethodDescriptor.decodeString("") + e.getMessage());
            ASMManager.reset();
            UAFProcessor.reset();

			Intent newIntent = new Intent();
			newIntent.putExtra("UAFIntentType", uafType);
			newIntent.putExtra("errorCode", (short)e.getErrorCode());
			newIntent.putExtra("message", e.getErrorMessage());
			newIntent.putExtra("message", e.getErrorMessage());

			sendResult(newIntent.getExtras(), Activity.RESULT_CANCELED);
		}catch(Exception e){
			OnePassLogger.e(CLASS_NAME, AuthPubKey.unscramble(""), VerificationMethodDescriptor.decodeString("") + e.getMessage());
            ASMManager.reset();
            UAFProcessor.reset();

			Intent newIntent = new Intent();
			newIntent.putExtra("UAFIntentType", uafType);
			newIntent.putExtra("errorCode", (short) 255);
			newIntent.putExtra("message", e.getMessage());

			sendResult(newIntent.getExtras(), Activity.RESULT_CANCELED);
		}

		OnePassLogger.d(CLASS_NAME, AuthPubKey.unscramble(""), VerificationMethodDescriptor.decodeString(""));
	}

	/**
	 * Must be called before start: sendResult discards a result when no handler is set, and
	 * release clears both values after each delivered result, so they must be set again for each
	 * operation.
	 */
	public void setResponseHandler(Handler handlerMainResponse, int requestCode) {

		OnePassLogger.d(CLASS_NAME, AuthPubKey.unscramble(""), VerificationMethodDescriptor.decodeString(""));
		OnePassLogger.i(CLASS_NAME, AuthPubKey.unscramble(""), VerificationMethodDescriptor.decodeString("") + requestCode);
		mHandlerMainResponse = handlerMainResponse;
		mRequestCode = requestCode;

		OnePassLogger.d(CLASS_NAME, AuthPubKey.unscramble(""), VerificationMethodDescriptor.decodeString(""));
	}

	public Handler getResponseHandler() {

		return mHandlerMainResponse;
	}

    /**
     * Exposes handlerUAFClient, which is declared at the end of this class, so ASM responses can
     * be posted to it.
     */
    public Handler getUAFHandler(){return handlerUAFClient;}

	public Handler getStandardUAFHandler(){return handlerStandardUAFClient;}

	public void setAuthenticatorInfos(AuthenticatorInfo authenticatorInfo[]) {

		OnePassLogger.d(CLASS_NAME, VerificationMethodDescriptor.decodeString(""), AuthPubKey.unscramble(""));
		this.arrSendAAID = authenticatorInfo;
		OnePassLogger.d(CLASS_NAME, VerificationMethodDescriptor.decodeString(""), AuthPubKey.unscramble(""));
	}

    public AuthenticatorInfo[] getAuthenticatorInfos(){
        return arrSendAAID;
    }

	/**
	 * Clears only per-operation data; unlike release, it keeps the handler, the request code and
	 * the context.
	 */
	private void clearSession() {
		OnePassLogger.d(CLASS_NAME, AuthPubKey.unscramble(""), VerificationMethodDescriptor.decodeString(""));
		uafType = null;
		arrSendAAID = null;
		OnePassLogger.d(CLASS_NAME, AuthPubKey.unscramble(""), VerificationMethodDescriptor.decodeString(""));
	}

	/**
	 * Runs after a result is posted. Dropping mUAFClient makes the next getInstance build a new
	 * client. Any code that still holds this instance now has no handler, so sendResult discards
	 * its later results.
	 */
	private void release()
	{
		OnePassLogger.d(CLASS_NAME, "release", AuthPubKey.unscramble(""));
		clearSession();
		mHandlerMainResponse = null;
		mRequestCode = -1;
		mContext = null;
		mUAFClient = null;
		SdkConfig.setAaidList(null);
		OnePassLogger.d(CLASS_NAME, "release", VerificationMethodDescriptor.decodeString(""));
	}

	/**
	 * Builds and shows a cancelable dialog with one positive button. That button has no listener,
	 * so pressing it only dismisses the dialog.
	 */
	public static void showAlert(Context Context, String msg)
	{
		OnePassLogger.d(CLASS_NAME, AuthPubKey.unscramble(""), VerificationMethodDescriptor.decodeString(""));
		OnePassLogger.i(CLASS_NAME, AuthPubKey.unscramble(""), VerificationMethodDescriptor.decodeString(""));
		AlertDialog.Builder b = new AlertDialog.Builder(Context);
		b.setMessage(msg);	
		b.setCancelable(true);
		b.setPositiveButton(AuthPubKey.unscramble(""), null);
		AlertDialog alert = b.create();
		alert.show();
		OnePassLogger.d(CLASS_NAME, VerificationMethodDescriptor.decodeString(""), AuthPubKey.unscramble(""));
	}

	/**
	 * A response handle carries an index into arrSendAAID above flag 0x4000 or 0x2000, with 0x4000
	 * tested first. For example, 0x4002 (16386) gives index 2 and 0x2001 (8193) gives index 1. A
	 * code with neither bit, an index past the array, a null entry or a missing array yields an
	 * empty string.
	 */
	private String getAaidByCode(int resultCode) {
		OnePassLogger.d(CLASS_NAME, VerificationMethodDescriptor.decodeString(""), AuthPubKey.unscramble(""));
		OnePassLogger.i(CLASS_NAME, VerificationMethodDescriptor.decodeString(""), AuthPubKey.unscramble("") + resultCode);
		int aaidIndex = -1;
		String aaid = "";
		// the code carries the index into arrSendAAID above flag bit 0x4000 or 0x2000
		short tag = (short)(resultCode & 0x4000);
		if((tag & 0x4000) == 0x4000){
			aaidIndex = resultCode - 0x4000;
		}else{
			tag = (short)(resultCode & 0x2000);
			if((tag & 0x2000) == 0x2000){
				aaidIndex = resultCode - 0x2000;
			}
		}

		if(aaidIndex >= 0 && arrSendAAID != null){
			if(arrSendAAID.length > aaidIndex){
				if(arrSendAAID[aaidIndex] != null){
					aaid = arrSendAAID[aaidIndex].getAaid();
				}else{
					aaid = "";
				}
			}else{
				aaid = "";
			}
		}else{
			OnePassLogger.w(CLASS_NAME, VerificationMethodDescriptor.decodeString(""), AuthPubKey.unscramble(""));
			aaid = "";
		}

		OnePassLogger.d(CLASS_NAME, VerificationMethodDescriptor.decodeString(""), AuthPubKey.unscramble(""));
		return aaid;
	}

	/**
	 * Only the generic code 255 is refined: the int stored in the bundle under the decoded key
	 * replaces it, and a stored 1 is mapped back to 255. So 7 stays 7; 255 with a stored 12
	 * becomes 12; 255 with no stored value stays 255.
	 */
	private int getErrorCode(Bundle receiverResultData, int errorCode){
		OnePassLogger.i(CLASS_NAME, VerificationMethodDescriptor.decodeString(""), AuthPubKey.unscramble("") + errorCode);

		if(errorCode != 255){
			return errorCode;
		}else if(receiverResultData == null){
			return errorCode;
		}

		int code = receiverResultData.getInt(VerificationMethodDescriptor.decodeString(""), errorCode);
		if(code == 1){
			code = 255;
		}
		OnePassLogger.i(CLASS_NAME, AuthPubKey.unscramble(""), VerificationMethodDescriptor.decodeString("") + code);
		return code;
	}
	
	/**
	 * Prefers the exception's message. Only when that is null or empty does the bundle's resultMsg
	 * supply one, falling back to the original value if resultMsg is absent.
	 */
	private String getResultMessage(Bundle receiverResultData, String errorMessage){
		OnePassLogger.i(CLASS_NAME, VerificationMethodDescriptor.decodeString(""), AuthPubKey.unscramble("") + errorMessage);
		
		if(errorMessage != null && !errorMessage.isEmpty()){
			return errorMessage;
		}else if(receiverResultData == null){
			return errorMessage;
		}
		
		String message = receiverResultData.getString("resultMsg", errorMessage);
		OnePassLogger.i(CLASS_NAME, VerificationMethodDescriptor.decodeString(""), AuthPubKey.unscramble("") + message);
		return message;
	}

	/**
	 * Puts resultCode into the given bundle, creating a bundle if it is null, and posts it as a
	 * Message whose what is mRequestCode. The caller's bundle is changed in place.
	 */
	public void sendResult(Bundle bundle, int resultCode) {
		OnePassLogger.d(CLASS_NAME, AuthPubKey.unscramble(""), VerificationMethodDescriptor.decodeString(""));
		OnePassLogger.i(CLASS_NAME, AuthPubKey.unscramble(""), VerificationMethodDescriptor.decodeString("") + resultCode);
		Message msg = new Message();
		msg.what = mRequestCode;

		if (bundle == null) {
			bundle = new Bundle();
		}
		bundle.putInt("resultCode", resultCode);
        msg.setData(bundle);

		// Without a handler the result is discarded and release is skipped, so the session state
		// stays until the next start resets it.
		if(mHandlerMainResponse == null){
			OnePassLogger.w(CLASS_NAME, AuthPubKey.unscramble(""), VerificationMethodDescriptor.decodeString(""));
			OnePassLogger.d(CLASS_NAME, AuthPubKey.unscramble(""), VerificationMethodDescriptor.decodeString(""));
			return;
		}

		mHandlerMainResponse.sendMessage(msg);
		// Release runs after posting. The Message already holds the request code and bundle, so
		// clearing the fields does not change what was sent.
		release();
		OnePassLogger.d(CLASS_NAME, AuthPubKey.unscramble(""), VerificationMethodDescriptor.decodeString(""));
	}

	/**
	 * Receives ASM responses, with msg.what as the response handle. RESULT_OK goes to
	 * UAFProcessor.processResult. Other results count down ASMManager.availableASMCount, and only
	 * the failure that arrives while the count is 1 is reported.
	 */
	OPHandler handlerUAFClient = new OPHandler() {

		@Override
        public void handleMessage(Message msg) {
			OnePassLogger.d(CLASS_NAME, StatusCode.decodeString(""), TrustedFacets.decodeString(""));
			RaonUtil.checkTimeEnd(StatusCode.decodeString(""));

            Bundle bundle = msg.getData();
            int result = bundle.getInt("resultCode");


            int rspHandle = msg.what;
			OnePassLogger.i(CLASS_NAME, TrustedFacets.decodeString(""), StatusCode.decodeString("") + result);

			if(result == Activity.RESULT_OK){
				try{
					Intent intent = new Intent();
					// The whole response bundle is passed to processResult as intent extras.
					intent.putExtras(msg.getData());
					UAFProcessor.processResult(mContext, rspHandle, result, intent);
					
				}catch(UAFException e){
					OnePassLogger.e(CLASS_NAME, TrustedFacets.decodeString(""), StatusCode.decodeString("") + e.getMessage());
		            ASMManager.reset();
					UAFProcessor.reset();

					Intent newIntent = new Intent();
					newIntent.putExtra("UAFIntentType", uafType);
					// Error code and message are refined from the response bundle through
					// getErrorCode and getResultMessage.
					newIntent.putExtra("errorCode", (short)getErrorCode(bundle, e.getErrorCode()));
					newIntent.putExtra("message", getResultMessage(bundle, e.getErrorMessage()));
					// Names the authenticator that answered, decoded from the response handle by
					// getAaidByCode.
					newIntent.putExtra(TrustedFacets.decodeString(""), getAaidByCode(rspHandle));
					if(e.getExtraInfo() != null && e.getExtraInfo().isEmpty() == false){
						newIntent.putExtra(StatusCode.decodeString(""), e.getExtraInfo());
					}

					sendResult(newIntent.getExtras(), Activity.RESULT_CANCELED);
					
				}catch(Exception e){
					OnePassLogger.e(CLASS_NAME, TrustedFacets.decodeString(""), StatusCode.decodeString("") + e.getMessage());
		            ASMManager.reset();
					UAFProcessor.reset();

					Intent newIntent = new Intent();
					newIntent.putExtra("UAFIntentType", uafType);
					newIntent.putExtra("errorCode", (short) 255);
					newIntent.putExtra("message", e.getMessage());

					sendResult(newIntent.getExtras(), Activity.RESULT_CANCELED);
				}
			}else{
				OnePassLogger.i(CLASS_NAME, TrustedFacets.decodeString(""), StatusCode.decodeString(""));
				// When several ASMs were queried, each earlier failure only decrements the count.
				// With 3 available, the first two failures take it to 2 and then 1, and the third
				// failure sends the error.
				if(ASMManager.availableASMCount==1){
		            ASMManager.reset();
					UAFProcessor.reset();

					Intent newIntent = new Intent();
					newIntent.putExtra("UAFIntentType", "UAF_OPERATION_RESULT");
					// 13 is kept only when there is no bundle. A missing errorCode reads as 0 from
					// getShort, and a 0 becomes 6046.
					short errorCode = 13;
					if(bundle != null){
						errorCode = bundle.getShort("errorCode");
					}
					if(errorCode == 0){
						errorCode = 6046;
					}
					newIntent.putExtra("errorCode", errorCode);

					sendResult(newIntent.getExtras(), Activity.RESULT_CANCELED);
				}else{
					ASMManager.availableASMCount = ASMManager.availableASMCount - 1;
				}
			}
			OnePassLogger.d(CLASS_NAME, TrustedFacets.decodeString(""), StatusCode.decodeString(""));
	    }
	};

	/**
	 * Replays the intent and context stored by start through processIntent. processIntent catches
	 * and reports its own failures, so this catch sees only what escapes it.
	 */
	OPHandler handlerStandardUAFClient = new OPHandler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			OnePassLogger.d(CLASS_NAME, TokenManagerText.decodeString(""), MetadataTOCJwt.decodeString(""));

			try{
				processIntent(mContext, mIntent);
			}catch(Exception e){
				OnePassLogger.e(CLASS_NAME, TokenManagerText.decodeString(""), MetadataTOCJwt.decodeString("") + e.getMessage());
				ASMManager.reset();
				UAFProcessor.reset();

				Intent newIntent = new Intent();
				newIntent.putExtra("UAFIntentType", uafType);
				newIntent.putExtra("errorCode", (short) 255);

				sendResult(newIntent.getExtras(), Activity.RESULT_CANCELED);
			}

			OnePassLogger.d(CLASS_NAME, TokenManagerText.decodeString(""), MetadataTOCJwt.decodeString(""));
		}
	};

	/**
	 * Handed to the launched activity in start. The code and data it reports are forwarded
	 * unchanged to sendResult, which adds the code to the bundle under resultCode.
	 */
	ResultReceiver resultReceiver = new ResultReceiver(null) {
		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			super.onReceiveResult(resultCode, resultData);
			OnePassLogger.d(CLASS_NAME, Strings.decodeString(""), AuthPubKey.unscramble(""));
			sendResult(resultData, resultCode);
			OnePassLogger.d(CLASS_NAME, Strings.decodeString(""), AuthPubKey.unscramble(""));
		}
	};
}
