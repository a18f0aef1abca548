/*
 * Answers a GetInfo request. getInfo parses the JSON request string given to the constructor,
 * builds a GetInfo command TLV, passes it to GetInfoProcessor and parses the TLV reply. A nonzero
 * reply status ends the call with null and a negated status code kept in m_statusCode. A zero
 * status leads to reading every authenticator record from AsmDbHelper, filtering the records by
 * device capability, converting the rest into AuthenticatorInfo objects and returning them as
 * GetInfoResponse JSON inside an Intent extra. Capability checks for OS fingerprint hardware,
 * Samsung Pass and API level are stored in public boolean fields as a side effect, and release
 * clears the Context, so it belongs after getInfo.
 */
package com.dalleria.oms.asm.api.proc_dialog;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.priretec.fido.uaf.metadata.DisplayPNGCharacteristicsDescriptor;
import com.priretec.fido.uaf.exception.TlvException;
import com.google.gson.Gson;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.OMSManager;
import com.dalleria.oms.asm.api.dialog.samsungpass.SPassManagerActivitry;
import com.dalleria.oms.asm.command.AuthenticatorInfo;
import com.dalleria.oms.asm.command.GetInfoOut;
import com.dalleria.oms.asm.command.GetInfoRequest;
import com.dalleria.oms.asm.command.GetInfoResponse;
import com.dalleria.oms.asm.command.Version;
import com.dalleria.oms.asm.context.LockStatusContext;
import com.dalleria.oms.asm.utility.ASMUtility;
import com.dalleria.oms.asm.db.AuthenticatorInfo2;
import com.dalleria.oms.asm.db.AsmDbHelper;
import com.dalleria.oms.auth.command.GetInfoCommand;
import com.dalleria.oms.auth.command.GetInfoCmdResp;
import com.dalleria.oms.auth.utility.crypto.SocketClient;
import com.dalleria.oms.auth.change.GetInfoProcessor;

import java.util.ArrayList;

/**
 * Extends Handler, but handleMessage only logs the message code, so no work runs through the
 * message queue; everything happens synchronously inside getInfo.
 */
public class ASMGetInfoHandler extends Handler 
{
	private static final String CLASS_NAME = "ASMGetInfoHandler";

	public final static int Stage1_Start = 1;
	public final static int Stage2_GetInfoCmd = 2;
	public final static int Stage3_CheckGetInfoCmdResp = 3;
	public final static int Stage4_GenerateGetInfoOut = 4;
	public final static int Stage5_ReturnGetInfoResponse = 5;
	int m_currentStage;

	private Context m_context;	
	private String m_strRequest;
	GetInfoRequest m_request;
	GetInfoCmdResp m_getInfoResp;
	/**
	 * Filled only on the success path of getInfo and then attached to the response.
	 */
	private GetInfoOut m_getInfoOut;

	//SAMSUNG SPASS
	public boolean mIsEnableSPassFinger = false;
	/**
	 * Both Samsung Pass flags stay false unless getAuthenticatorInfos finds a Samsung device with
	 * Samsung Pass loaded. On each such call they are overwritten, and the filter in that method
	 * reads them.
	 */
	public boolean mIsEnableSPassIris = false;
	
	/**
	 * Holds 0 for success and 1 when the request string or the reply TLV cannot be parsed.
	 * Otherwise it holds the negated reply status from getASMErrorCode. A failure to build the
	 * command TLV returns without touching it, so it keeps its previous value, which is 0 on a
	 * fresh handler.
	 */
	private short m_statusCode;
	byte[] m_getInfoCmdTLV;
	byte[] m_getInfoRespTLV;

	AsmDbHelper m_asmDbHelper;

	/**
	 * Only stores its arguments; parsing is deferred to getInfo, so a malformed request string is
	 * reported there, not here.
	 */
	public ASMGetInfoHandler(Context context, String request, AsmDbHelper asmDbHelper)
	{
		OnePassLogger.d(CLASS_NAME, "ASMGetInfoHandler", LockStatusContext.unscrambleString(""));

		OnePassLogger.i(CLASS_NAME, "ASMGetInfoHandler", SocketClient.unscrambleString("") + request);

		m_context = context;
		m_strRequest = request;
		m_asmDbHelper = asmDbHelper;

		OnePassLogger.d(CLASS_NAME, "ASMGetInfoHandler", LockStatusContext.unscrambleString(""));
	}

	/**
	 * Any exception from GetInfoRequest.parse is logged and turned into null, which getInfo maps
	 * to status 1. The field m_request is assigned here and again by the caller.
	 */
	private GetInfoRequest createGetInfoRequest(){
		OnePassLogger.d(CLASS_NAME, LockStatusContext.unscrambleString(""), SocketClient.unscrambleString(""));

		try{
			m_request = GetInfoRequest.parse(m_strRequest);
		}catch(Exception e){
			OnePassLogger.e(CLASS_NAME, LockStatusContext.unscrambleString(""), SocketClient.unscrambleString("") + e.getMessage());
			OnePassLogger.d(CLASS_NAME, LockStatusContext.unscrambleString(""), SocketClient.unscrambleString(""));
			return null;
		}

		OnePassLogger.d(CLASS_NAME, LockStatusContext.unscrambleString(""), SocketClient.unscrambleString(""));

		return m_request;
	}

	/**
	 * Turns the reply status into the value reported by this layer by flipping its sign, so a
	 * reply status of 3 becomes -3. The Short argument is auto-unboxed, so a null would throw
	 * NullPointerException.
	 */
	private short getASMErrorCode(Short statusCode)
	{
		OnePassLogger.i(CLASS_NAME, LockStatusContext.unscrambleString(""), SocketClient.unscrambleString("") + statusCode);

		// negated authenticator status
		return (short) (statusCode * -1);
	}

	@Override   
	public void handleMessage(Message msg)   
	{  
		OnePassLogger.d(CLASS_NAME, LockStatusContext.unscrambleString(""), SocketClient.unscrambleString(""));
        
		OnePassLogger.i(CLASS_NAME, LockStatusContext.unscrambleString(""), SocketClient.unscrambleString("") + msg.what);  
        
		OnePassLogger.d(CLASS_NAME, LockStatusContext.unscrambleString(""), SocketClient.unscrambleString(""));
	}
	
    /**
     * Reports true only when the API level is at least 23 (M), a FingerprintManager service is
     * available and fingerprint hardware is detected. Whether any fingerprint is enrolled is not
     * checked.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean isEnableOSFinger() {
        OnePassLogger.d(CLASS_NAME, LockStatusContext.unscrambleString(""), SocketClient.unscrambleString(""));

        boolean bOSFingerEnable = false;

        OnePassLogger.i(CLASS_NAME, LockStatusContext.unscrambleString(""), SocketClient.unscrambleString("") + Build.VERSION.SDK_INT);

        // The guard keeps getSystemService(Class) and FingerprintManager, both added in API 23,
        // from running on older releases. On those releases the method falls through to false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            FingerprintManager mFingerprintManager = m_context.getSystemService(FingerprintManager.class);
            if (mFingerprintManager != null)
            {
                OnePassLogger.i(CLASS_NAME, LockStatusContext.unscrambleString(""), SocketClient.unscrambleString("") + mFingerprintManager.isHardwareDetected());
                
                if(mFingerprintManager.isHardwareDetected())
                {
                    OnePassLogger.d(CLASS_NAME, LockStatusContext.unscrambleString(""), SocketClient.unscrambleString(""));
                    return true;
                }
            }
        }
        
       	OnePassLogger.i(CLASS_NAME, LockStatusContext.unscrambleString(""), SocketClient.unscrambleString(""));
        OnePassLogger.d(CLASS_NAME, LockStatusContext.unscrambleString(""), SocketClient.unscrambleString(""));
        
        return bOSFingerEnable;
     }
	
	/**
	 * Returns null when the database returns null. Otherwise it returns an array, possibly empty,
	 * with one AuthenticatorInfo per record that passes the capability filter, in database order.
	 */
	private AuthenticatorInfo[] getAuthenticatorInfos() {
		OnePassLogger.d(CLASS_NAME, SocketClient.unscrambleString(""), LockStatusContext.unscrambleString(""));
		
		AuthenticatorInfo2[] authenticatorList = null;
		authenticatorList = m_asmDbHelper.getAllAuthenticators();
		if(authenticatorList == null)
		{
			OnePassLogger.d(CLASS_NAME, SocketClient.unscrambleString(""), LockStatusContext.unscrambleString(""));
			return null;
		}
		
		int authenticatorCount = authenticatorList.length;
		
		ArrayList<AuthenticatorInfo2> list = new ArrayList<AuthenticatorInfo2>();
		
		// Samsung Pass is queried only on a Samsung device with Samsung Pass loaded; elsewhere the
		// flags keep whatever value they already had.
		if(ASMUtility.isSamsungDevice() && ASMUtility.isLoadedSamsungPass())
		{
			SPassManagerActivitry samsungSPassManager = new SPassManagerActivitry();
		    mIsEnableSPassFinger = samsungSPassManager.isSupportedSPassFingerprint(m_context);
		    mIsEnableSPassIris = samsungSPassManager.isSupportedSPassIrisprint(m_context);
		}
		      
		OnePassLogger.i(CLASS_NAME, SocketClient.unscrambleString(""), LockStatusContext.unscrambleString("") + mIsEnableSPassFinger + SocketClient.unscrambleString("")+ mIsEnableSPassIris);
		
		// Stored in a field that the filter below reads for every record, so the hardware is
		// queried once per call here.
		enableOSFinger = isEnableOSFinger();
		
		// Each record's tcDisplay value selects its case, so it must be non-null: equalsIgnoreCase
		// and the String switch in isSupported both throw NullPointerException on null. When
		// IsCheckSupportedEnv is true, isSupported decides per ID. Otherwise the record must pass
		// all four clauses built from the OS fingerprint and Samsung Pass flags.
		for(int i = 0; i<  authenticatorList.length; i++)
        {
			String tcDisplayId = authenticatorList[i].getTcDisplay();

			if(OMSManager.IsCheckSupportedEnv())
			{
				if(isSupported(tcDisplayId))
					list.add(authenticatorList[i]);
			}
			else{
				// otherwise filter by the detected OS fingerprint and Samsung Pass capabilities
				if( (enableOSFinger || (!tcDisplayId.equalsIgnoreCase("") && !tcDisplayId.equalsIgnoreCase(""))) &&
					(mIsEnableSPassFinger || !tcDisplayId.equalsIgnoreCase("")) &&
					(mIsEnableSPassIris || !tcDisplayId.equalsIgnoreCase("")) &&
					!tcDisplayId.equalsIgnoreCase(""))
				{
					list.add(authenticatorList[i]);
				}
			}
		}
		
		// The output array is sized to the records kept, so filtered-out records leave no null
		// slots.
		int marchedMaxCount = list.size();
		
		AuthenticatorInfo[] result = new AuthenticatorInfo[marchedMaxCount];
		
		Gson gson = new Gson();
		
		for(int i =0; i<  marchedMaxCount; i++)
		{
			AuthenticatorInfo2 authenticatorRecord = list.get(i);
			
			result[i] = new AuthenticatorInfo();
			
			result[i].setAaid(authenticatorRecord.getTcDisplay());
			// Several record columns hold JSON text, and Gson decodes each into the array type its
			// setter expects. Malformed JSON throws JsonSyntaxException, which the general handler
			// in getInfo catches, leaving the Intent null.
			Version[] asmVersions = gson.fromJson(authenticatorRecord.getAttachmentHint(), Version[].class);
			result[i].setAsmVersions(asmVersions);
			
			result[i].setAssertionScheme(authenticatorRecord.getIcon());
			result[i].setAttachmentHint(authenticatorRecord.getUserVerification());
			
			Short[] attestationTypes = gson.fromJson(authenticatorRecord.getAttestationTypes(), Short[].class);
			result[i].setAttestationTypes(attestationTypes);
			
			result[i].setAuthenticationAlgorithm(authenticatorRecord.getKeyProtection());
			result[i].setAuthenticatorIndex(authenticatorRecord.getAuthenticatorIndex());
			result[i].setKeyId(authenticatorRecord.getKeyId());
			result[i].setHasSettings(authenticatorRecord.isUserEnrolled());
			result[i].setIcon(authenticatorRecord.getAuthenticatorName());
			result[i].setKeyProtection(authenticatorRecord.getMatcherProtection());
			result[i].setMatcherProtection(authenticatorRecord.getTcDisplayStatus());
			result[i].setRoamingAuthenticator(authenticatorRecord.hasSettingsFlag());
			result[i].setSecondFactorOnly(authenticatorRecord.isRoamingAuthenticator());
			
			String[] supportedExtensionIDs = gson.fromJson(authenticatorRecord.getSupportedExtensionIds(), String[].class);
			result[i].setSupportedExtensionIDs(supportedExtensionIDs);
			
			result[i].setTcDisplay(authenticatorRecord.getAuthenticationAlg());
			result[i].setTcDisplayContentType(authenticatorRecord.getAssertionScheme());
			
			DisplayPNGCharacteristicsDescriptor[] tcDisplayPNGCharacteristics = gson.fromJson(authenticatorRecord.getDescription(), DisplayPNGCharacteristicsDescriptor[].class);
			result[i].setTcDisplayPNGCharacteristics(tcDisplayPNGCharacteristics);
			
			result[i].setTitle(authenticatorRecord.getAaid());
			result[i].setUserEnrolled(authenticatorRecord.isSecondFactorOnlyFlag());
			result[i].setUserVerification(authenticatorRecord.getAuthenticatorVersion());
		}
		
		OnePassLogger.d(CLASS_NAME, LockStatusContext.unscrambleString(""), SocketClient.unscrambleString(""));
		
		return result;
	}

	/**
	 * Returns null on any failure, and on success an Intent whose "message" extra carries the
	 * GetInfoResponse JSON. The steps run in a fixed order because each one consumes the previous
	 * result: request parse, command TLV creation, processing, reply parse, status check, then
	 * database read.
	 */
	public Intent getInfo() 
	{
		OnePassLogger.d(CLASS_NAME, LockStatusContext.unscrambleString(""), SocketClient.unscrambleString(""));

		Intent intent = null;

		// A request that fails to parse stops the call before any command is built or sent.
		m_request = createGetInfoRequest();
		if( m_request == null )
		{
			m_statusCode = 1;
			
			OnePassLogger.e(CLASS_NAME, LockStatusContext.unscrambleString(""), SocketClient.unscrambleString(""));
			OnePassLogger.d(CLASS_NAME, LockStatusContext.unscrambleString(""), SocketClient.unscrambleString(""));
			
			return null;
		}

		try {

			// Generate the GetInfo command TLV
			try {
				// On TlvException the method returns null without setting m_statusCode.
				m_getInfoCmdTLV = GetInfoCommand.createRequest();
			} catch (TlvException e) 
			{
				OnePassLogger.e(CLASS_NAME, LockStatusContext.unscrambleString(""), SocketClient.unscrambleString("") + e.getMessage());
				OnePassLogger.e(CLASS_NAME, LockStatusContext.unscrambleString(""), SocketClient.unscrambleString(""));
				OnePassLogger.d(CLASS_NAME, LockStatusContext.unscrambleString(""), SocketClient.unscrambleString(""));
				return null;
			}

			// The processor receives the Context, so getInfo must run before release.
			m_getInfoRespTLV = new GetInfoProcessor().getInfo(m_context, m_getInfoCmdTLV);

			try {
				m_getInfoResp = GetInfoCmdResp.parse(m_getInfoRespTLV);
			} catch (TlvException e) {
				
				OnePassLogger.e(CLASS_NAME, LockStatusContext.unscrambleString(""), SocketClient.unscrambleString("") + e.getMessage());
				OnePassLogger.e(CLASS_NAME, LockStatusContext.unscrambleString(""), SocketClient.unscrambleString(""));
				

				m_statusCode = 1;
				
				OnePassLogger.d(CLASS_NAME, LockStatusContext.unscrambleString(""), SocketClient.unscrambleString(""));
				
				return null;
			}

			// 에러값이면 예외처리.
			// 성공이 아닌 응답에 대해서는 오류 수신 의미
			if (m_getInfoResp.getStatus() != 0)
			{
				// Any nonzero reply status takes this path, and no response JSON or Intent is
				// built on it.
				m_statusCode = getASMErrorCode(m_getInfoResp.getStatus());
				
				OnePassLogger.d(CLASS_NAME, LockStatusContext.unscrambleString(""), SocketClient.unscrambleString(""));
				
				return null;
			}
			else
			{
				m_getInfoOut = new GetInfoOut();
				
				AuthenticatorInfo[] authenticatorlist = getAuthenticatorInfos();
				// A null from the database becomes an empty array, so the output still carries an
				// authenticator list with zero entries.
				if(authenticatorlist ==null)
					authenticatorlist = new AuthenticatorInfo[0];
				
				m_getInfoOut.setAuthenticators(authenticatorlist);
				
				m_statusCode = 0;
			}

			// Reaching this point means the status check passed, so m_statusCode is 0 here and the
			// response data is always attached in this flow.
			GetInfoResponse response = new GetInfoResponse();
			response.setStatusCode(m_statusCode);

			if (m_statusCode == 0)
				response.setResponseData(m_getInfoOut);

			String str = response.toJson();

			OnePassLogger.i(CLASS_NAME, LockStatusContext.unscrambleString(""), SocketClient.unscrambleString("") + str);

			intent = new Intent();
			// Callers read the result under the "message" key.
			intent.putExtra("message", str);

		} catch(Exception e) {
			// Runtime errors from the processor, Gson or response serialization end here. The
			// Intent is created only after the JSON string exists, so the method then returns
			// null.
			OnePassLogger.e(CLASS_NAME, LockStatusContext.unscrambleString(""), SocketClient.unscrambleString("") + e.getMessage());
		}

		OnePassLogger.d(CLASS_NAME, LockStatusContext.unscrambleString(""), SocketClient.unscrambleString(""));

		return intent;
	}

	/**
	 * Only the Context reference is dropped; the database helper and parsed request stay
	 * referenced. A later getInfo would pass a null Context to the processor and to the capability
	 * checks.
	 */
	public void release()
	{
		OnePassLogger.d(CLASS_NAME, "release", LockStatusContext.unscrambleString(""));

		m_context = null;

		OnePassLogger.d(CLASS_NAME, "release", SocketClient.unscrambleString(""));
	}

	/**
	 * Holds the last isEnableOSFinger result computed by getAuthenticatorInfos and starts false.
	 */
	public boolean enableOSFinger = false;
	/**
	 * Unlisted IDs default to supported. For example, "0012#0052" gives false on API 22 and true
	 * on API 23, while an ID absent from the cases, such as "0012#9999", returns true.
	 */
	private boolean isSupported(String tcDisplayId) {
		OnePassLogger.d(CLASS_NAME, LockStatusContext.unscrambleString(""), SocketClient.unscrambleString(""));
		OnePassLogger.i(CLASS_NAME, LockStatusContext.unscrambleString(""), SocketClient.unscrambleString("") + tcDisplayId);
		
		boolean supported = true;
        // The fingerprint cases query the hardware on each call rather than reading the
        // enableOSFinger field, and the Samsung cases create a new SPassManagerActivitry per call.
        switch (tcDisplayId) {
        case "0012#0020":	//지문
        case "0012#0021":	//지문
        case "0012#0023":	//지문
        	supported = isEnableOSFinger();
        	break;
        case "0012#0090":
        	supported = (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1);
			break; 
        case "0012#0052":
        case "0012#0054":
        case "0012#0058":
			supported = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
        	break;
        case "0012#0002":
        case "0012#0003":
        case "0012#0004":
			supported = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1);
        	break;
        case "0012#0022":	// samsung spass fingerprint
        	if(ASMUtility.isSamsungDevice() && ASMUtility.isLoadedSamsungPass())
        	{
				supported = new SPassManagerActivitry().isSupportedSPassFingerprint(m_context);
        	}
			else
				supported = false;
			
        	break;
        case "0012#0070":	// samsung spass iris		
        	if(ASMUtility.isSamsungDevice() && ASMUtility.isLoadedSamsungPass())
        	{
				supported = new SPassManagerActivitry().isSupportedSPassIrisprint(m_context);
        	}
			else
				supported = false;
			
        	break;

        case "0012#0032":
			supported = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
        	break;
        // Sets false and falls into default, which only breaks, so this ID is always reported
        // unsupported.
        case "0012#0006":
			supported = false;
        default:
            break;
	    }
		
		OnePassLogger.i(CLASS_NAME, LockStatusContext.unscrambleString(""), SocketClient.unscrambleString("") + tcDisplayId + LockStatusContext.unscrambleString("") + supported);
		
		OnePassLogger.d(CLASS_NAME, SocketClient.unscrambleString(""), LockStatusContext.unscrambleString(""));
		return supported;
	}
}
