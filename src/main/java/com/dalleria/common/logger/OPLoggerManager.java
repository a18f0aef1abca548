/*
 * Keeps one shared logging controller that turns on file logging, packs the collected log files
 * into password-protected AES zip archives and hands them to an OPLoggerSender for delivery by
 * e-mail or to a server. Settings come either from a server JSON object (initLoggerWithServer) or
 * from setter values (initLogger, usually through setInitEMailLog or setInitServerLog). Both paths
 * reset the collect and send flags, configure FileLogConfigurator and obtain the sender. The send
 * methods depend on that, because setDeviceId, setSendSvcInfo and the send paths all use
 * mOpLoggerSender. The outcome of a send is stored under the default SharedPreferences key
 * "isSendSuccess", posted to the caller's Handler as "sendResult", and checked later by
 * isLogSendSucceed.
 */
package com.dalleria.common.logger;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.dalleria.common.constant.OPAuthnrResultCode;

import java.io.File;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class OPLoggerManager {

    private final static String CLASS_NAME = "OPLoggerManager";
    /**
     * Static, so each getInstance call replaces the tag used by every later log line and by the
     * FileLogConfigurator and OPLoggerSender lookups.
     */
    private static String mTag;

    private String mAgreeMsg;
    private String mSuccessMsg;
    private String mFailMsg;
    private String mDeviceLogCollect = "";
    private String mSendConstraint = "";
    private String mSendMode = "";
    private String mSendInfo = "";
    private String mZipDirPath;
    private String mRootDirPath;
    private String logLevel = "";
    private String mLogFileName = "OnePassLog.txt";
    private String mLogFilePassword = "LOG_FILE_PASSWORD";
    private String mModuleName = "OnePass";
    /**
     * Passed to FileLogConfigurator.configure; the server path overwrites it with the parsed
     * "maxSize" value.
     */
    private int mMaxSize = 3;

    /**
     * Joined onto the app files directory by setRootDir, so the zip directory sits inside the log
     * directory: for getFilesDir() "/x/files" the paths are "/x/files/LOGFILE/" and
     * "/x/files/LOGFILE/ZIPFILE/".
     */
    private final String mLogFileDir = "/LOGFILE/";
    private final String mZipFileDir = "ZIPFILE/";
    private final String mZipFileExt = ".zip";

    /**
     * Set from the sendConstraint switch in both init paths. A constraint outside "0", "1" and "2"
     * leaves these three flags at their previous values; only mIsSendLog is reset beforehand.
     */
    private boolean isFileExist = false;
    private boolean mIsGetAgreement = false;
    private boolean mIsSendLog = false;
    private boolean isConfirmDialog = false;

    /**
     * Global fallback for GetIsWritableLog; the tag overload below overwrites it whenever the map
     * holds the queried tag.
     */
    private static boolean isDebug = false;
    private static boolean mIsCollectLog = false;
    /**
     * Per-tag writable flags filled by SetIsWritableLog(boolean, String).
     */
    private static Map<String, Boolean> mLogMap = new HashMap<>();

    private OPLoggerSender mOpLoggerSender;

    /**
     * Single shared instance, created lazily by either getInstance overload.
     */
    private static OPLoggerManager mOpLoggerManager = null;

    private File mRootDir;
    private Context mContext;

    /**
     * Stores the context on the shared instance. Preference access, resource lookups, setRootDir
     * and the dialog in sendLogFile all read mContext, so this overload must run before them and
     * again after release().
     */
    public static OPLoggerManager getInstance(Context context, String tag) {
        OnePassLogger.d(tag, "OPLoggerManager", OPAuthnrResultCode.decodeString(""), RSLogger.unscrambleString(""));
        OnePassLogger.d(tag, "OPLoggerManager", OPAuthnrResultCode.decodeString(""), RSLogger.unscrambleString(""));

        if (mOpLoggerManager == null)
            mOpLoggerManager = new OPLoggerManager();

        mOpLoggerManager.mContext = context;
        mTag = tag;

        OnePassLogger.d(tag, "OPLoggerManager", OPAuthnrResultCode.decodeString(""), RSLogger.unscrambleString(""));
        return mOpLoggerManager;
    }

    /**
     * Leaves mContext as set by an earlier getInstance(Context, String) call, or null if there was
     * none.
     */
    public static OPLoggerManager getInstance(String tag) {
        OnePassLogger.d(tag, "OPLoggerManager", OPAuthnrResultCode.decodeString(""), RSLogger.unscrambleString(""));
        OnePassLogger.d(tag, "OPLoggerManager", OPAuthnrResultCode.decodeString(""), RSLogger.unscrambleString(""));
        if (mOpLoggerManager == null)
            mOpLoggerManager = new OPLoggerManager();

        mTag = tag;

        OnePassLogger.d(tag, "OPLoggerManager", OPAuthnrResultCode.decodeString(""), RSLogger.unscrambleString(""));
        return mOpLoggerManager;
    }

    /**
     * Dereferences mOpLoggerSender, which exists only after one of the init paths has obtained it.
     */
    public void setSendSvcInfo(String key , String data)
    {
        mOpLoggerSender.setSvcInfo(key , data);
    }

    public void setDeviceId(String deviceId)
    {
        mOpLoggerSender.setDeviceMac(deviceId);
    }

    public void setAgreeMsg(String msg)
    {
        mAgreeMsg = msg;
    }

    /**
     * Falls back to a string resource when no custom text is set, or when the text is empty.
     * GetResourceId returns 0 for an unknown name, and getString(0) then throws
     * Resources.NotFoundException.
     */
    public String getAgreeMsg()
    {
        if(mAgreeMsg == null || mAgreeMsg.equals(""))
            return  mContext.getResources().getString(GetResourceId(RSLogger.unscrambleString(""), OPAuthnrResultCode.decodeString("") ,mContext));
        else
            return mAgreeMsg;
    }

    public void setSuccessMsg(String msg)
    {
        mSuccessMsg = msg;
    }

    public String getSuccessMsg()
    {
        if(mSuccessMsg == null || mSuccessMsg.equals(""))
            return mContext.getResources().getString(GetResourceId(OPAuthnrResultCode.decodeString(""), RSLogger.unscrambleString(""), mContext));
        else
            return mSuccessMsg;
    }

    public void setFailMsg(String msg)
    {
        mFailMsg = msg;
    }

    public String getFailMsg()
    {
        if(mFailMsg == null || mFailMsg.equals(""))
            return mContext.getResources().getString(GetResourceId(RSLogger.unscrambleString(""), OPAuthnrResultCode.decodeString(""), mContext));
        else
            return mFailMsg;
    }


    public String getPositiveString()
    {
        return mContext.getResources().getString(GetResourceId(RSLogger.unscrambleString(""), OPAuthnrResultCode.decodeString("") ,mContext));
    }

    public String getNegativeString()
    {
        return mContext.getResources().getString(GetResourceId(RSLogger.unscrambleString(""), OPAuthnrResultCode.decodeString("") ,mContext));
    }

    public String getBtnOkString()
    {
        return mContext.getResources().getString(GetResourceId(OPAuthnrResultCode.decodeString(""), RSLogger.unscrambleString(""), mContext));
    }

    /**
     * Sets only the global flag; per-tag entries in mLogMap still take precedence in
     * GetIsWritableLog(String).
     */
    public static void SetIsWritableLog(boolean isDebugLog)
    {
        isDebug =  isDebugLog;
    }

    /**
     * A later call with the same tag replaces the earlier value.
     */
    public static void SetIsWritableLog(boolean isDebugLog , String tag)
    {
        if (mLogMap != null) {
            mLogMap.put( tag , isDebugLog);
        }

    }


    public static boolean GetIsWritableLog()
    {
        return isDebug;
    }

    /**
     * When the tag is mapped, its value is copied into the global isDebug. That changes what the
     * no-argument GetIsWritableLog returns from then on. For an unmapped tag, the last global
     * value is returned.
     */
    public static boolean GetIsWritableLog( String tag )
    {
        if (mLogMap.size() != 0) {
            if( mLogMap.containsKey(tag)) {
                isDebug = mLogMap.get(tag);
            }
        }
        return isDebug;

    }



    /**
     * Must run before zipLogFile, getFileList(mZipDirPath) or initZipDir, because it is the only
     * place that derives mRootDirPath and mZipDirPath. Both init paths call it.
     */
    public void setRootDir(){
        mRootDir = mContext.getFilesDir();
        OnePassLogger.i(mTag, "OPLoggerManager", RSLogger.unscrambleString(""), OPAuthnrResultCode.decodeString("") + mRootDir.getPath());
        mRootDirPath = mRootDir + mLogFileDir;

        mZipDirPath = mRootDirPath + mZipFileDir;
    }

    public String getRootDirPath()
    {
        return mRootDirPath;
    }

    public String getZipDirPath()
    {
        return mZipDirPath;
    }

    public static boolean GetIsCollectLog()
    {
        return mIsCollectLog;
    }

    public boolean getIsSendLog()
    {
        return mIsSendLog;
    }

    public void setIsSendLog(boolean isSendLog)
    {
        mIsSendLog = isSendLog;
    }

    public boolean getIsGetAgreement()
    {
        return mIsGetAgreement;
    }

    public void setDeviceLogCollect(String logCollect)
    {
        mDeviceLogCollect = logCollect;
    }

    public String getDeviceLogCollect()
    {
        return mDeviceLogCollect;
    }

    public void setMaxSize(int maxSize)
    {
        mMaxSize = maxSize;
    }

    public int getMaxSize()
    {
        return mMaxSize;
    }

    public void setConstraint(boolean useLog)
    {
        if( useLog == true)
        {
            setSendConstraint("");
        }
        else
        {
            setSendConstraint("");
        }
    }

    public void setSendConstraint(String sendConstraint)
    {
        mSendConstraint = sendConstraint;
    }

    public String getSendConstraint()
    {
        return  mSendConstraint;
    }

    public void setSendMode(String mode)
    {
        mSendMode = mode;
    }

    public String getSendMode()
    {
        return mSendMode;
    }

    public void setSendInfo(String data)
    {
        mSendInfo = data;
    }

    public String getSendInfo()
    {
        return mSendInfo;
    }

    public void setLogFileName(String name)
    {
        mLogFileName = name;
    }

    public String getLogFileName()
    {
        return mLogFileName;
    }

    public void setModuleName(String name)
    {
        mModuleName = name;
    }

    public String getModuleName()
    {
        return mModuleName;
    }

    public void setLogFilePassWord(String pw)
    {
        mLogFilePassword = pw;
    }

    public String getLogFilePassword()
    {
        return mLogFilePassword;
    }

    public boolean getIsConfirmDialog()
    {
        return isConfirmDialog;
    }

    public void setIsGetAgreement(boolean isAgree){
        mIsGetAgreement = isAgree;
    }

    public boolean getIsFileExist(){
        return isFileExist;
    }

    /**
     * Fills the setter-backed settings and then runs initLogger. setDeviceId has to come after
     * initLogger, because initLogger is where mOpLoggerSender is obtained, and only when the
     * device-log-collect value matches.
     */
    public void setInitEMailLog(String mailAdd , int maxSize , String userId , String siteId , String svcId , String deviceId)
    {
        setSendInfo(mailAdd);
        setSendMode("");
        setMaxSize(maxSize);
        // The tag doubles as module name (later the mail title and content) and as log file name.
        setModuleName(mTag);
        setLogFileName(mTag);
        setDeviceLogCollect("");

        initLogger(userId , siteId , svcId);
        setDeviceId(deviceId);
    }


    /**
     * Same sequence as setInitEMailLog without the mail address; the service info goes to the
     * sender only after initLogger has created it.
     */
    public void setInitServerLog(int maxSize , String userId , String siteId , String svcId , String deviceId , String ip , String port){
        setSendMode("");
        setMaxSize(maxSize);
        setModuleName(mTag);
        setLogFileName(mTag);
        setDeviceLogCollect("");
        initLogger(userId, siteId, svcId);
        setSendSvcInfo(port , ip);

        setDeviceId(deviceId);
    }


    /**
     * Reads the "deviceLogConf" object and applies it. On a null argument the method returns with
     * collection and sending off. Any JSON or other failure is logged. Flags set before the
     * failure keep their new values; for example, a bad "sendMode" after mIsCollectLog was set
     * leaves collection on and sending off.
     */
    public void initLoggerWithServer(JSONObject jsonObject)
    {
        OnePassLogger.d(mTag, "OPLoggerManager", RSLogger.unscrambleString(""), OPAuthnrResultCode.decodeString(""));

        // Reset first so that an early return or a mismatched deviceLogCollect leaves both
        // features disabled.
        mIsCollectLog = false;
        mIsSendLog = false;

        if(jsonObject == null) {
            OnePassLogger.e(mTag, "OPLoggerManager", RSLogger.unscrambleString(""),
                    OPAuthnrResultCode.decodeString(""));
            OnePassLogger.d(mTag, "OPLoggerManager", RSLogger.unscrambleString(""), OPAuthnrResultCode.decodeString(""));
            return;
        }

        try {

            JSONObject deviceLogConf = jsonObject.getJSONObject("deviceLogConf");

            OnePassLogger.i(mTag, "OPLoggerManager", RSLogger.unscrambleString(""),
                    OPAuthnrResultCode.decodeString("") + deviceLogConf);

            // Everything below runs only when deviceLogCollect equals this literal; otherwise only
            // the reset flags above take effect.
            if("".equals(deviceLogConf.getString("deviceLogCollect"))) {
                setRootDir();
                isFileExist = isLogFileExist();
                // local maxSize set

                mMaxSize = Integer.parseInt(deviceLogConf.getString("maxSize"));
                // Integer.parseInt on a non-numeric "maxSize" throws NumberFormatException, which
                // the generic catch handles before the file logger is configured.
                OnePassLogger.i(mTag, "OPLoggerManager", RSLogger.unscrambleString("") , OPAuthnrResultCode.decodeString("") + mMaxSize);
                // configure the file logger
                FileLogConfigurator fileConf = FileLogConfigurator.getInstance( mTag );
                fileConf.configure(mMaxSize);

                // local IsCollectLog set true
                mIsCollectLog = true;

                OnePassLogger.i(mTag, "OPLoggerManager", RSLogger.unscrambleString("") , OPAuthnrResultCode.decodeString("") + mIsCollectLog);

                // The password is replaced only when "logFilePwd" is present and non-empty;
                // otherwise the current mLogFilePassword stays in use for zipping.
                if(deviceLogConf.has("logFilePwd") &&
                   deviceLogConf.getString("logFilePwd") != null &&
                   deviceLogConf.getString("logFilePwd").length() > 0){

                    String encodePwd = deviceLogConf.getString("logFilePwd");
                    OnePassLogger.i("OPLoggerManager",RSLogger.unscrambleString(""), OPAuthnrResultCode.decodeString("") +encodePwd);

                    String pubKey = "";
                    // Both helpers return null on failure. new String(null) then throws
                    // NullPointerException, caught below, so the password stays unchanged. The
                    // bytes are turned into text with the platform default charset.
                    PublicKey publicKey = getPublicKeyFromBase64Encoded(pubKey);

                    String decryptedPassword = new String(
                            decryptByPublicKey(publicKey, encodePwd)
                    );
                    // Local password set
                    setLogFilePassWord(decryptedPassword);
                    OnePassLogger.i("OPLoggerManager",RSLogger.unscrambleString(""), OPAuthnrResultCode.decodeString(""));
                }

                // set SendMode
                mSendMode = deviceLogConf.getString("sendMode");
                OnePassLogger.i(mTag, "OPLoggerManager", RSLogger.unscrambleString("") , OPAuthnrResultCode.decodeString("") + mSendMode );

                // The sender is looked up by the current tag. It must be obtained before its ids
                // are set and before any later send call.
                mOpLoggerSender = OPLoggerSender.getInstance(mTag);

                mOpLoggerSender.setUserId(jsonObject.getString("userId"));
                mOpLoggerSender.setSiteId(jsonObject.getString("siteId"));
                // The service id is read from the outer JSON object, not from deviceLogConf; a
                // missing key throws JSONException.
                mOpLoggerSender.setSvcId(jsonObject.getString(""));

                // Mail address, title and content are pushed to the sender only in this send mode.
                // "sendInfo" is read only here.
                if( "".equals(mSendMode)){
                    mSendInfo = deviceLogConf.getString("sendInfo");
                    mOpLoggerSender.setEmailAddress(mSendInfo);
                    mOpLoggerSender.setMailTitle(getModuleName());
                    mOpLoggerSender.setMailContent(getModuleName());
                    OnePassLogger.i(mTag, "OPLoggerManager", RSLogger.unscrambleString(""), OPAuthnrResultCode.decodeString("") + mSendInfo );
                }

                mSendConstraint = deviceLogConf.getString("sendConstraint");
                OnePassLogger.i(mTag, "OPLoggerManager", RSLogger.unscrambleString(""), OPAuthnrResultCode.decodeString("") + mSendConstraint);
                // Maps the constraint to the three flags. For "0" there is no sending. For "1"
                // sending is on with a confirm dialog. For "2" sending is on with agreement
                // required. Any other value leaves mIsGetAgreement and isConfirmDialog untouched.
                switch (mSendConstraint){
                    case "0":
                        mIsSendLog = false;
                        mIsGetAgreement = false;
                        isConfirmDialog = false;
                        break;
                    case "1":
                        mIsSendLog = true;
                        mIsGetAgreement = false;
                        isConfirmDialog = true;
                        break;
                    case "2":
                        mIsSendLog = true;
                        mIsGetAgreement = true;
                        isConfirmDialog = false;
                        break;
                }
            }
        } catch( JSONException je ){
            // The JSONException branch comes first because the generic branch below would
            // otherwise catch it; both only log.
            OnePassLogger.e(mTag, "OPLoggerManager", RSLogger.unscrambleString(""),
                    OPAuthnrResultCode.decodeString("") + je.getMessage());
        } catch( Exception e ) {
            OnePassLogger.e(mTag, "OPLoggerManager", RSLogger.unscrambleString(""),
                    OPAuthnrResultCode.decodeString("") + e.getMessage());
        }

        OnePassLogger.i(mTag, "OPLoggerManager", RSLogger.unscrambleString(""), OPAuthnrResultCode.decodeString("") + mIsCollectLog);
        OnePassLogger.i(mTag, "OPLoggerManager", RSLogger.unscrambleString(""), OPAuthnrResultCode.decodeString("") + mIsSendLog);
        OnePassLogger.d(mTag, "OPLoggerManager", RSLogger.unscrambleString(""), OPAuthnrResultCode.decodeString(""));
    }


    /**
     * Applies the values already stored by the setters in the same way initLoggerWithServer
     * applies the JSON, with the ids passed in directly. A mismatched deviceLogCollect leaves
     * mOpLoggerSender as it was, possibly null.
     */
    public void initLogger(String userId, String siteId, String svcId)
    {
        OnePassLogger.d(mTag, "OPLoggerManager", OPAuthnrResultCode.decodeString(""), RSLogger.unscrambleString(""));

        // Same reset as the server path, so a failure below leaves sending off unless it was
        // already switched back on.
        mIsCollectLog = false;
        mIsSendLog = false;
        try
        {
            if("".equals(getDeviceLogCollect())) {
                //get root directory path of app
                setRootDir();
                isFileExist = isLogFileExist();
                //configure logger
                OnePassLogger.i(mTag, "OPLoggerManager", OPAuthnrResultCode.decodeString("") , RSLogger.unscrambleString("") + mMaxSize);

                // Configured with the current mMaxSize, so setMaxSize must run before this method
                // to take effect.
                FileLogConfigurator fileConf = FileLogConfigurator.getInstance(mTag);
                fileConf.configure(getMaxSize());
                mIsCollectLog = true;
                OnePassLogger.i(mTag, "OPLoggerManager", OPAuthnrResultCode.decodeString("") , RSLogger.unscrambleString("") + mIsCollectLog);

                // get SendMode
                mSendMode = getSendMode();
                OnePassLogger.i(mTag, "OPLoggerManager", OPAuthnrResultCode.decodeString("") , RSLogger.unscrambleString("") + mSendMode);

                // Obtained before setUserId and the mail setters, which all go through it.
                mOpLoggerSender = OPLoggerSender.getInstance(mTag);

                mOpLoggerSender.setUserId(userId);
                mOpLoggerSender.setSiteId(siteId);
                mOpLoggerSender.setSvcId(svcId);

                if( "".equals(getSendMode())){

                    mSendInfo = getSendInfo();
                    mOpLoggerSender.setEmailAddress(mSendInfo);
                    mOpLoggerSender.setMailTitle(getModuleName());
                    mOpLoggerSender.setMailContent(getModuleName());
                    OnePassLogger.i(mTag, "OPLoggerManager", OPAuthnrResultCode.decodeString("") , RSLogger.unscrambleString("") + mSendInfo  );
                }

                mSendConstraint = getSendConstraint();
                OnePassLogger.i(mTag, "OPLoggerManager", OPAuthnrResultCode.decodeString("") , RSLogger.unscrambleString("") + mSendConstraint);

                // Same mapping as the server path. With a null constraint stored through
                // setSendConstraint, the switch throws NullPointerException and the catch below
                // logs it.
                switch (mSendConstraint){
                    case "0" :
                        mIsSendLog = false;
                        mIsGetAgreement = false;
                        isConfirmDialog = false;
                        break;
                    case "1" :
                        mIsSendLog = true;
                        mIsGetAgreement = false;
                        isConfirmDialog = true;
                        break;
                    case "2" :
                        mIsSendLog = true;
                        mIsGetAgreement = true;
                        isConfirmDialog = false;
                        break;
                }
            }
        }
        catch( Exception e ) {
            OnePassLogger.e(mTag, "OPLoggerManager", OPAuthnrResultCode.decodeString("") , RSLogger.unscrambleString("") + e.getMessage() );
        }

        OnePassLogger.i(mTag, "OPLoggerManager", OPAuthnrResultCode.decodeString("") , RSLogger.unscrambleString("") + mIsCollectLog);
        OnePassLogger.i(mTag, "OPLoggerManager", OPAuthnrResultCode.decodeString("") , RSLogger.unscrambleString("") + mIsSendLog);
        OnePassLogger.d(mTag, "OPLoggerManager", OPAuthnrResultCode.decodeString("") , RSLogger.unscrambleString(""));

    }

    /**
     * Returns true when the last send was recorded as successful or when the "isDisagree" flag is
     * set, and clears both flags in one commit. Example: isSendSuccess=true and isDisagree=false
     * gives true, deletes the zip archives, and leaves both keys false.
     */
    public boolean isLogSendSucceed()
    {
        OnePassLogger.d(mTag, "OPLoggerManager", RSLogger.unscrambleString(""), OPAuthnrResultCode.decodeString(""));
        boolean result = false;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor preferencesEditor = prefs.edit();
        boolean isSuccess = prefs.getBoolean("isSendSuccess", false);
        if (isSuccess) {
            OnePassLogger.i(mTag, "OPLoggerManager", RSLogger.unscrambleString(""), OPAuthnrResultCode.decodeString(""));
            result = true;
            // A successful earlier send means the stored archives were delivered, so they are
            // deleted before new ones accumulate.
            initZipDir();
        }
        boolean isDisagree = prefs.getBoolean("isDisagree", false);
        if (isDisagree) {
            OnePassLogger.i(mTag, "OPLoggerManager", RSLogger.unscrambleString(""), OPAuthnrResultCode.decodeString(""));
            result = true;
            preferencesEditor.putBoolean("isDisagree", false);
        }
        // Always reset, so a second call returns false unless a new result has been stored in
        // between.
        preferencesEditor.putBoolean("isSendSuccess", false);
        preferencesEditor.commit();
        OnePassLogger.i(mTag, "OPLoggerManager", RSLogger.unscrambleString(""), OPAuthnrResultCode.decodeString("") + result);
        OnePassLogger.d(mTag, "OPLoggerManager", RSLogger.unscrambleString(""), OPAuthnrResultCode.decodeString(""));
        return result;
    }


    /**
     * Writes "isDisagree" as true, not "isSendSuccess". The next isLogSendSucceed therefore
     * returns true and clears the flag.
     */
    public void setLogSendSucceed()
    {
        OnePassLogger.d(mTag, "OPLoggerManager", OPAuthnrResultCode.decodeString(""), RSLogger.unscrambleString(""));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor preferencesEditor = prefs.edit();
        preferencesEditor.putBoolean("isDisagree", true);
        preferencesEditor.commit();
        OnePassLogger.d(mTag, "OPLoggerManager", OPAuthnrResultCode.decodeString(""), RSLogger.unscrambleString(""));
    }


    /**
     * Clears archives from a previously successful send, zips the current log files, and
     * dispatches by mSendMode. The result is posted to the handler as "sendResult" and stored in
     * preferences, except after a successful server send. In that case the method returns early
     * and the handler has already been passed to sendToServer.
     */
    public void sendLogFileWhihServer(final  Handler handler)
    {
        OnePassLogger.d(mTag, "OPLoggerManager", RSLogger.unscrambleString(""), OPAuthnrResultCode.decodeString(""));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor preferencesEditor = prefs.edit();
        // Reads the previous outcome and then resets it, so each attempt starts from false in
        // preferences.
        if (prefs.getBoolean("isSendSuccess", false)) {
            OnePassLogger.i(mTag, "OPLoggerManager", RSLogger.unscrambleString(""), OPAuthnrResultCode.decodeString(""));
            initZipDir();
        }
        preferencesEditor.putBoolean("isSendSuccess", false);
        preferencesEditor.commit();

        boolean result = true;
        Bundle bundle = new Bundle();
        Message message = handler.obtainMessage();
        // Listed before zipping, so this reflects archives left over from earlier attempts rather
        // than those created just now.
        String[] fileList = getFileList(mZipDirPath);
        // zipLogFile always runs first; the leftover list is consulted only if zipping fails. The
        // attempt fails here only when zipping failed and no old archive exists, whether the zip
        // directory is missing or empty.
        if (!zipLogFile() && (fileList == null || fileList.length <= 0))
        {
            OnePassLogger.w(mTag, "OPLoggerManager", RSLogger.unscrambleString(""), OPAuthnrResultCode.decodeString(""));
            result = false;
        }
        else{
            // 0: send by e-mail, 1: send to server
            int modeIndex = -1;
            // The hash is checked first and the string comparison confirms the match. Any other
            // mode leaves modeIndex at -1, and the default case reports failure.
            int modeHash = mSendMode.hashCode();
            if (modeHash != 49) {
                if (modeHash == 50 && mSendMode.equals("")) {
                    modeIndex = 0;
                }
            } else if (mSendMode.equals("")) {
                modeIndex = 1;
            }
            switch (modeIndex) {
                case 0:
                    OnePassLogger.i(mTag, "OPLoggerManager", RSLogger.unscrambleString(""), OPAuthnrResultCode.decodeString(""));
                    if ( !mOpLoggerSender.sendToEmail(mContext) )
                    {
                        OnePassLogger.w(mTag, "OPLoggerManager", RSLogger.unscrambleString(""), OPAuthnrResultCode.decodeString(""));
                        result = false;
                    }
                    break;
                case 1:
                    OnePassLogger.i(mTag, "OPLoggerManager", RSLogger.unscrambleString(""), OPAuthnrResultCode.decodeString(""));
                    if ( !mOpLoggerSender.sendToServer(handler) )
                    {
                        OnePassLogger.w(mTag, "OPLoggerManager", RSLogger.unscrambleString(""), OPAuthnrResultCode.decodeString(""));
                        result = false;
                    }else{
                        OnePassLogger.i(mTag, "OPLoggerManager", RSLogger.unscrambleString(""), OPAuthnrResultCode.decodeString("") + true);
                        OnePassLogger.d(mTag, "OPLoggerManager", RSLogger.unscrambleString(""), OPAuthnrResultCode.decodeString(""));
                        // Returns without setLogSendResult or a handler message; the stored result
                        // remains false from the reset above.
                        return;
                    }
                    break;
                default:
                    result = false;
                    break;
            }
        }
        OnePassLogger.i(mTag, "OPLoggerManager", RSLogger.unscrambleString(""), OPAuthnrResultCode.decodeString("") + result);
        // Stored before notifying the handler, so a receiver calling isLogSendSucceed already sees
        // the new value.
        setLogSendResult(result);
        bundle.putBoolean("sendResult", result);
        message.setData(bundle);
        handler.sendMessage(message);
        OnePassLogger.d(mTag, "OPLoggerManager", RSLogger.unscrambleString(""), OPAuthnrResultCode.decodeString(""));
    }

    /**
     * With the first constraint value, asks the user through a non-cancelable dialog whose buttons
     * get this manager and the handler. With the second value, sends at once. With any other
     * value, nothing is sent and no message reaches the handler. mContext must be one that can
     * show a dialog.
     */
    public void sendLogFile(final  Handler handler)
    {
        OnePassLogger.d(mTag, "OPLoggerManager", RSLogger.unscrambleString(""), OPAuthnrResultCode.decodeString(""));
        if(getSendConstraint().equals("")){
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage(RSLogger.unscrambleString(""));
            // Button labels come from resources through the shared instance, which is the same
            // object as this when only getInstance is used.
            builder.setPositiveButton(mOpLoggerManager.getPositiveString(),
                    new SendConfirmPositiveListener(this , handler));
            builder.setNegativeButton(mOpLoggerManager.getNegativeString(),
                    new SendConfirmNegativeListener(this , handler));
            builder.setCancelable(false);
            builder.show();
        }
        else if(getSendConstraint().equals(""))
        {
            // Sends without a dialog; the outcome arrives on the handler.
            sendLog (handler);
        }

        OnePassLogger.d(mTag, "OPLoggerManager", OPAuthnrResultCode.decodeString(""), RSLogger.unscrambleString(""));
    }

    /**
     * Same zip-and-dispatch flow as sendLogFileWhihServer, with two differences: it does not clear
     * earlier archives first, and it always stores and posts a result. That includes a successful
     * server send, so the handler may also get whatever sendToServer posts.
     */
    public void sendLog (final  Handler handler)
    {
        boolean result = true;
        Bundle bundle = new Bundle();
        Message message = handler.obtainMessage();
        // Only a null listing counts as missing here, so an existing but empty zip directory still
        // lets the send go ahead.
        if( !zipLogFile() && getFileList(mZipDirPath) == null )
        {
            OnePassLogger.w(mTag, "OPLoggerManager", RSLogger.unscrambleString(""), OPAuthnrResultCode.decodeString(""));
            result = false;
        }
        else{
            // 0: send by e-mail, 1: send to server
            int modeIndex = -1;
            // Same mode check as in sendLogFileWhihServer: hash first, then string equality, and
            // anything else falls to the default failure.
            int modeHash = mSendMode.hashCode();
            if (modeHash != 49) {
                if (modeHash == 50 && mSendMode.equals("")) {
                    modeIndex = 0;
                }
            } else if (mSendMode.equals("")) {
                modeIndex = 1;
            }
            switch (modeIndex) {
                case 0:
                    OnePassLogger.i(mTag, "OPLoggerManager", RSLogger.unscrambleString(""), OPAuthnrResultCode.decodeString(""));
                    if ( !mOpLoggerSender.sendToEmail(mContext) )
                    {
                        OnePassLogger.w(mTag, "OPLoggerManager", RSLogger.unscrambleString(""), OPAuthnrResultCode.decodeString(""));
                        result = false;
                    }
                    break;
                case 1:
                    OnePassLogger.i(mTag, "OPLoggerManager", RSLogger.unscrambleString(""), OPAuthnrResultCode.decodeString(""));
                    if ( !mOpLoggerSender.sendToServer(handler) )
                    {
                        OnePassLogger.w(mTag, "OPLoggerManager", RSLogger.unscrambleString(""), OPAuthnrResultCode.decodeString(""));
                        result = false;
                    }else{
                        OnePassLogger.i(mTag, "OPLoggerManager", RSLogger.unscrambleString(""), OPAuthnrResultCode.decodeString("") + true);
                        OnePassLogger.d(mTag, "OPLoggerManager", RSLogger.unscrambleString(""), OPAuthnrResultCode.decodeString(""));
                    }
                    break;
                default:
                    result = false;
                    break;
            }
        }
        OnePassLogger.i(mTag, "OPLoggerManager", RSLogger.unscrambleString(""), OPAuthnrResultCode.decodeString("") + result);
        // Persisted before the message is posted, mirroring sendLogFileWhihServer.
        setLogSendResult(result);
        bundle.putBoolean("sendResult", result);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    /**
     * commit writes synchronously; its boolean return is ignored.
     */
    public void setLogSendResult(boolean result)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor preferencesEditor = prefs.edit();
        preferencesEditor.putBoolean("isSendSuccess", result);
        preferencesEditor.commit();
    }

    /**
     * Zips each entry of the log directory, except the one name skipped below, into its own
     * AES-256 encrypted archive named by timestamp. Each archive is moved into the zip directory
     * and its source file deleted. Returns true when the directory listing exists, even if it is
     * empty. Returns false when the directory is missing, a move fails, or any exception occurs;
     * archives already moved stay moved.
     */
    private boolean zipLogFile()
    {
        OnePassLogger.d(mTag, "OPLoggerManager", OPAuthnrResultCode.decodeString(""), RSLogger.unscrambleString(""));
        // The listing also contains the ZIPFILE subdirectory, because mZipDirPath lies inside
        // mRootDirPath.
        String[] fileList = getFileList(mRootDirPath);

        if(fileList != null) {
            for (int cnt = 0; cnt < fileList.length; cnt++) {
                try {
                    // Entries equal to this decoded name are left alone and are neither zipped nor
                    // deleted.
                    if (!fileList[cnt].equals(OPAuthnrResultCode.decodeString("")) ) {
                        File logFile = new File(mRootDirPath + fileList[cnt]);
                        String timeStamp = getTime();
                        String fileName = timeStamp + mZipFileExt;

                        // Built in the log directory first and moved later; the name comes from
                        // getTime, so two files zipped within the same formatted time get the same
                        // archive name.
                        File zipFile = new File(mRootDirPath + fileName);
                        ZipFile fileZip = new ZipFile(zipFile);
                        ZipParameters zipParam = new ZipParameters();
                        zipParam.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
                        zipParam.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
                        // AES encryption needs a password; getLogFilePassword supplies either the
                        // default or the one set by initLoggerWithServer or setLogFilePassWord.
                        zipParam.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);
                        zipParam.setEncryptFiles(true);
                        zipParam.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);
                        zipParam.setPassword(getLogFilePassword());
                        fileZip.createZipFile(logFile, zipParam);

                        File dirs = new File(mZipDirPath);
                        // mkdir, not mkdirs, is enough because the parent log directory was just
                        // listed and so exists.
                        if(!dirs.exists()){
                            dirs.mkdir();
                        }

                        // renameTo returns false instead of throwing, so the failure is checked
                        // explicitly. The method stops there, leaving the archive in the log
                        // directory and the source log file undeleted.
                        if (!zipFile.renameTo(new File(mZipDirPath + fileName))) {
                            OnePassLogger.w(mTag, "OPLoggerManager", RSLogger.unscrambleString(""), OPAuthnrResultCode.decodeString(""));
                            OnePassLogger.d(mTag, "OPLoggerManager", RSLogger.unscrambleString(""), OPAuthnrResultCode.decodeString(""));
                            return false;
                        }
                        // The source is deleted only after its archive is in the zip directory;
                        // the result of delete is not checked.
                        logFile.delete();
                    }
                } catch (Exception e) {
                    // One failing entry aborts the remaining entries instead of skipping only that
                    // one.
                    OnePassLogger.e(mTag, "OPLoggerManager", RSLogger.unscrambleString(""), OPAuthnrResultCode.decodeString("") + e.getMessage());
                    OnePassLogger.d(mTag, "OPLoggerManager", RSLogger.unscrambleString(""), OPAuthnrResultCode.decodeString(""));
                    return false;
                }
            }

            OnePassLogger.d(mTag, "OPLoggerManager", RSLogger.unscrambleString(""), OPAuthnrResultCode.decodeString(""));
            // Reached after every entry was handled or skipped, including the case of an empty
            // listing.
            return true;
        }
        else
        {
            OnePassLogger.w(mTag, "OPLoggerManager", RSLogger.unscrambleString(""), OPAuthnrResultCode.decodeString(""));
            OnePassLogger.d(mTag, "OPLoggerManager", RSLogger.unscrambleString(""), OPAuthnrResultCode.decodeString(""));
            return false;
        }
    }

    /**
     * Formats the current time for use as an archive name, using the default locale.
     */
    private String getTime()
    {
        OnePassLogger.d(mTag, "OPLoggerManager", RSLogger.unscrambleString(""), OPAuthnrResultCode.decodeString(""));
        long currTime = System.currentTimeMillis();
        Date date = new Date(currTime);
        SimpleDateFormat simpleDataFormat = new SimpleDateFormat(RSLogger.unscrambleString(""));
        String timeStr = simpleDataFormat.format(date);
        OnePassLogger.i(mTag, "OPLoggerManager", OPAuthnrResultCode.decodeString(""), RSLogger.unscrambleString("") + timeStr);
        OnePassLogger.d(mTag, "OPLoggerManager", OPAuthnrResultCode.decodeString(""), RSLogger.unscrambleString(""));
        return timeStr;
    }

    /**
     * Returns true whenever the log directory exists as a directory, even if it contains no files.
     */
    public boolean isLogFileExist()
    {
        OnePassLogger.d(mTag, "OPLoggerManager", OPAuthnrResultCode.decodeString(""), RSLogger.unscrambleString(""));
        // getFileList returns null for a missing directory, a path that is not a directory, or an
        // error.
        if(getFileList(mRootDirPath) == null)
        {
            OnePassLogger.i(mTag, "OPLoggerManager", OPAuthnrResultCode.decodeString(""), RSLogger.unscrambleString(""));
            OnePassLogger.d(mTag, "OPLoggerManager", OPAuthnrResultCode.decodeString(""), RSLogger.unscrambleString(""));
            return false;
        }
        else{
            OnePassLogger.i(mTag, "OPLoggerManager", OPAuthnrResultCode.decodeString(""), RSLogger.unscrambleString(""));
            OnePassLogger.d(mTag, "OPLoggerManager", OPAuthnrResultCode.decodeString(""), RSLogger.unscrambleString(""));
            return true;
        }
    }

    /**
     * Returns the entry names of dir, or null if dir is not a directory or listing fails. The
     * names are bare, so callers prepend the directory path themselves.
     */
    public String[] getFileList(String dir)
    {
        OnePassLogger.d(mTag, "OPLoggerManager", OPAuthnrResultCode.decodeString(""), RSLogger.unscrambleString(""));
        String[] fileList;
        try
        {
            File dirs = new File(dir);
            // isDirectory is false for a missing path and for a plain file, and both lead to null.
            if(dirs.isDirectory() )
            {

                // File.list can itself return null on an I/O error; that null is passed through
                // unchanged.
                fileList = dirs.list();
                if( fileList != null ) {
                    OnePassLogger.i(mTag, "OPLoggerManager", OPAuthnrResultCode.decodeString("") + fileList.length);
                }

                OnePassLogger.d(mTag, "OPLoggerManager", RSLogger.unscrambleString(""), OPAuthnrResultCode.decodeString(""));
                return fileList;
            }
            else
            {
                OnePassLogger.e(mTag, "OPLoggerManager", RSLogger.unscrambleString(""), dir + OPAuthnrResultCode.decodeString(""));
                OnePassLogger.d(mTag, "OPLoggerManager", RSLogger.unscrambleString(""), OPAuthnrResultCode.decodeString(""));
                // Returned when the path is not a directory.
                return null;
            }
        }
        catch(Exception e)
        {
            OnePassLogger.e(mTag, "OPLoggerManager", RSLogger.unscrambleString(""), OPAuthnrResultCode.decodeString("") + e.getMessage());
            OnePassLogger.d(mTag, "OPLoggerManager", RSLogger.unscrambleString(""), OPAuthnrResultCode.decodeString(""));
            return null;
        }
    }

    /**
     * Deletes every entry directly inside the zip directory; the directory itself is kept. A
     * missing directory is not an error.
     */
    public void initZipDir(){

        OnePassLogger.d(mTag, "OPLoggerManager", OPAuthnrResultCode.decodeString(""), RSLogger.unscrambleString(""));
        try
        {
            File dirs = new File(mZipDirPath);
            // Nothing is deleted unless mZipDirPath points at an existing directory, so setRootDir
            // must have run.
            if(dirs.isDirectory() )
            {
                String[] children = dirs.list();
                if(children == null){
                    OnePassLogger.i(mTag, "OPLoggerManager", OPAuthnrResultCode.decodeString(""), RSLogger.unscrambleString("") + mZipDirPath);
                }else {
                    for (int i = 0; i < children.length; i++) {
                        // File.delete does not recurse, so a non-empty subdirectory remains;
                        // failures are not reported.
                        new File(dirs, children[i]).delete();
                    }
                }
            }
            OnePassLogger.d(mTag, "OPLoggerManager", OPAuthnrResultCode.decodeString(""), RSLogger.unscrambleString(""));
        }
        catch(Exception e)
        {
            OnePassLogger.e(mTag, "OPLoggerManager", OPAuthnrResultCode.decodeString(""), RSLogger.unscrambleString("") + e.getMessage());
            OnePassLogger.d(mTag, "OPLoggerManager", OPAuthnrResultCode.decodeString(""), RSLogger.unscrambleString(""));
        }
    }

    /**
     * Looks up a resource id by name and type in the app's own package. The first parameter is
     * passed to getIdentifier as the type and the second as the name.
     */
    private static int GetResourceId(String  defType, String name , Context context)
    {
        // getIdentifier returns 0 when nothing matches.
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }

    /**
     * Drops the context; the methods that need it cannot be used again until getInstance(Context,
     * String) supplies a new one.
     */
    public void release()
    {
        this.mContext = null;
    }

    /**
     * Decodes the URL-safe Base64 text as an X.509 SubjectPublicKeyInfo and builds an RSA public
     * key from it. Returns null when decoding or key generation fails.
     */
    public PublicKey getPublicKeyFromBase64Encoded(String publicKeyString) {
        PublicKey publicKey = null;

        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            // URL_SAFE decoding expects '-' and '_' in place of '+' and '/'.
            X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(Base64.decode(publicKeyString, Base64.URL_SAFE));
            publicKey = keyFactory.generatePublic(x509EncodedKeySpec);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return publicKey;
    }

    /**
     * Decrypts URL-safe Base64 ciphertext with the given public key, using the cipher
     * transformation named by the decoded string. Returns null on any failure, including a null
     * key from getPublicKeyFromBase64Encoded.
     */
    public byte[] decryptByPublicKey(PublicKey publicKey, String requestForm) {
        Cipher cipher;
        try {
            cipher = Cipher.getInstance(RSLogger.unscrambleString(""));
            cipher.init(Cipher.DECRYPT_MODE, publicKey);
            // doFinal processes the whole input in one call, so the decoded data must fit a single
            // cipher block for this key.
            return cipher.doFinal(Base64.decode(requestForm, Base64.URL_SAFE));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only after an exception; callers must handle the null.
        return null;
    }

}
