/*
 * Signs transaction data with the device's stored bio-auth key and certificate, reports the
 * outcome to a server, and hands the final result to the caller's Handler. processRequest takes
 * one of three input shapes: a single transaction, a transaction list, or multi-sign contexts. It
 * routes each to signPdf, signP7 or signMultiData, which load the key pair and certificate, sign,
 * and return a Bundle carrying "resultCode", "resultMsg" and "signedData". The outcome is posted
 * as a report, and SignCallbackHandler reads the server reply into jsonWebToken and sessionKey
 * before calling sendResult. sendResult packs every stored field into one Message, then clear()
 * drops the context and tokens.
 */
package com.dalleria.touchen.onepass.sdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.priretec.fido.uaf.application.SendUAFResponse;
import com.priretec.fido.uaf.processor.RegReq;
import com.priretec.fido.uaf.util.Base64URLHelper;
import com.google.gson.JsonArray;
import com.dalleria.common.OPHandler;
import com.dalleria.common.context.data.ResponseMultiSignDataContext;
import com.dalleria.common.error.OPException;
import com.dalleria.common.http.RaonHttpRequest;
import com.dalleria.common.logger.OPLoggerManager;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.touchen.onepass.biocertmanager.OPBioCertManager;
import com.dalleria.touchen.onepass.biocertmanager.OPCertManagerHelper;
import com.dalleria.touchen.onepass.sdk.common.RaonUtil;
import com.dalleria.touchen.onepass.sdk.context.MultiSignDataContext;
import com.dalleria.touchen.onepass.sdk.context.ReportP7SignContext;
import com.dalleria.touchen.onepass.sdk.structs.InfoJob;
import com.dalleria.touchen.onepass.sdk.tokenmanager.biotoken.OPBioAuthKeyManager;
import com.dalleria.touchen.onepass.sdk.state.SdkConfig;
import com.dalleria.touchen.onepass.sdk.state.ResponseUrlProvider;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * Keeps per-request state in instance fields that processRequest fills and sendResult reads. An
 * instance therefore serves one request at a time, and it needs setContext again after clear() has
 * nulled the context.
 */
public class Strings
{
    private static final String LOG_TAG = "OPPkcs7Sign";
    private final String emptyText = "";
    private final String blankText = "";
    private final String defaultText = "";
    private Context context;
    private InfoJob infoJob = null;
    private final String initialText = "";
    private final String reservedText = "";
    /**
     * Signature from the single-transaction path. sendResult files it under a PDF or P7 key
     * according to the job's transaction type.
     */
    private byte[] signedData = null;
    /**
     * One slot per entry of the transaction list. Entries after a failed signature stay null
     * because the signing loop stops at the first failure.
     */
    private byte[][] signedDataList = null;

    /**
     * Parcelable results of signMultiData. sendResult sends them both as a JSON array string and
     * as a parcelable array.
     */
    private ResponseMultiSignDataContext[] multiSignedData;

    /**
     * Value sent back with the result under the "RValue" key.
     */
    private byte[] rValue = null;

    /**
     * Receives exactly one Message per processRequest call, either from sendResult after the
     * report round trip or from the exception path.
     */
    private Handler resultHandler;

    /**
     * Expected transaction hashes, compared against the request's transactions.
     */
    private byte[][] transactionHashes = null;

    /**
     * Filled from the report response by SignCallbackHandler, which is why it is package-visible
     * rather than private. Left null when the report fails or the JSON cannot be parsed.
     */
    String jsonWebToken = null;

    /**
     * Written by SignCallbackHandler in the same way as jsonWebToken. An empty value is not
     * forwarded to the caller.
     */
    String sessionKey = null;

    /**
     * Certificate used for signing, returned with the result.
     */
    private byte[] signingKey = null;

    /**
     * Callback handed to the report HTTP call. Because it holds a reference back to this instance,
     * the token fields it writes are visible to sendResult.
     */
    private OPHandler resultCallback = new SignCallbackHandler(this);

    /**
     * Both arguments must be non-null before processRequest. The context is used by the key
     * managers and the HTTP call, and the handler is used by sendResult.
     */
    public Strings(Context context, Handler handler)
    {
        this.context = context;
        this.resultHandler = handler;
    }

    /**
     * PKCS7 signing and reporting.
     *
     * PKCS7 서명과 리포트 수행하는 메서드
     */
    public void processRequest(InfoJob info)
    {
        boolean hashesMatch;

        Bundle bn = null;
        String[] transactionList;
        String resultMessage = "";
        byte[] singleSignedData;
        String[] base64SignedDataList;


        try
        {
            // Stored before anything else because sendResult reads infoJob for the main job name
            // and transaction type, even on the exception path.
            this.infoJob = info;
            String transType = this.infoJob.getTransType();
            int resultCode;
            // A null type is normalised so the equalsIgnoreCase checks below can never see null.
            // The type only chooses between signPdf and signP7.
            transType = transType == null ? "" : transType;

            ReportP7SignContext reportP7SignCtx = new ReportP7SignContext();
            if (this.infoJob.getTransaction() != null)
            {
                // The single transaction is wrapped as a one-element array. If expected hashes
                // were set, exactly one hash must have been set for this to pass, because
                // verifyTransactionHashes first compares lengths.
                hashesMatch = verifyTransactionHashes(new String[] { this.infoJob.getTransaction() });
                if (hashesMatch)
                {
                    // The transaction arrives Base64URL-encoded, and the raw bytes are what get
                    // signed.
                    byte[] decodedData = Base64URLHelper.decodeUrlString(this.infoJob.getTransaction());
                    String strDecodedData = new String(decodedData);
                    if ("".equalsIgnoreCase(transType))
                    {
                        bn = signPdf(decodedData, this.infoJob.getSignReqDt());
                    }
                    else
                    {
                        bn = signP7(decodedData, this.infoJob.getSignReqDt());
                    }

                    // Both keys are read from whichever signer ran. Signers put "resultCode" and
                    // "resultMsg" on their own failure paths, and on success they rely on the
                    // signing helper to provide them.
                    resultCode = bn.getInt("resultCode");
                    resultMessage = bn.getString("resultMsg");
                    if (resultCode == OnePassManager.RESULT_OK)
                    {
                        this.signedData = bn.getByteArray("signedData");
                        OnePassLogger.i(LOG_TAG, SendUAFResponse.unscramble(""), RegReq.unscramble("") + android.util.Base64.encodeToString(this.signedData, Base64.NO_WRAP));
                        reportP7SignCtx.setSignedData(android.util.Base64.encodeToString(this.signedData, Base64.NO_WRAP));
                        // The RValue is read only on success, so a failed signature leaves rValue
                        // null and sendResult omits it.
                        this.rValue = bn.getByteArray(SendUAFResponse.unscramble(""));
                    }
                }
                else
                {
                    // A hash mismatch skips signing entirely and reports code 6057.
                    resultCode = 6057;
                    resultMessage = RegReq.unscramble("");
                }
            }
            else if (this.infoJob.getTransactionList() != null)
            {
                transactionList = this.infoJob.getTransactionList();
                // Output arrays are sized up front to match the input. For example, three
                // transactions give three slots even if signing stops early.
                this.signedDataList = new byte[transactionList.length][];
                base64SignedDataList = new String[transactionList.length];

                hashesMatch = verifyTransactionHashes(transactionList);
                if (hashesMatch)
                {
                    // Preset so that an empty list, where the loop never runs, still counts as
                    // success below.
                    resultCode = 0;
                    // Each entry is decoded and signed independently with the same signReqDt. For
                    // three entries where the second fails, slot 0 is filled, the loop breaks at
                    // index 1, and the nonzero code skips setSignedDataList.
                    for (int i = 0;i < transactionList.length; i++)
                    {
                        byte[] decodedData = Base64URLHelper.decodeUrlString(transactionList[i]);
                        if ("".equalsIgnoreCase(transType))
                        {
                            bn = signPdf(decodedData, this.infoJob.getSignReqDt());
                        }
                        else
                        {
                            bn = signP7(decodedData, this.infoJob.getSignReqDt());
                        }

                        resultCode = bn.getInt("resultCode");
                        resultMessage = bn.getString("resultMsg");
                        if (resultCode != OnePassManager.RESULT_OK)
                        {
                            break;
                        }

                        singleSignedData = bn.getByteArray("signedData");
                        this.signedDataList[i] = singleSignedData;
                        base64SignedDataList[i] = android.util.Base64.encodeToString(singleSignedData, Base64.NO_WRAP);
                    }
                    // bn holds the last entry's bundle here, so the RValue returned comes from the
                    // final signature of the list.
                    if (resultCode == OnePassManager.RESULT_OK)
                    {
                        this.rValue = bn.getByteArray(SendUAFResponse.unscramble(""));
                        OnePassLogger.i(LOG_TAG, RegReq.unscramble(""), SendUAFResponse.unscramble("") + base64SignedDataList);
                        reportP7SignCtx.setSignedDataList(base64SignedDataList);
                    }
                }
                else
                {
                    resultCode = 6057;
                    resultMessage = RegReq.unscramble("");
                }
            }
            else if (this.infoJob.getMultiSignData() != null
                    && this.infoJob.getMultiSignData().length > 0)
            {
                // Only OPException is caught inside signMultiData, so any other exception from it
                // reaches the catch below and becomes code 6039 without a report being sent.
                bn = signMultiData(this.infoJob.getMultiSignData());
                resultCode = bn.getInt("resultCode");
                if (resultCode == OnePassManager.RESULT_OK)
                {
                    // On success the bundle carries the array under "signedData". On failure it is
                    // the failing entry's bundle, which has no such array, so nothing is stored.
                    this.multiSignedData = (ResponseMultiSignDataContext[]) bn.getParcelableArray("signedData");
                    // Per-entry JSON is only built when logging is writable, which avoids
                    // serialising every context on normal runs.
                    if (OPLoggerManager.GetIsWritableLog())
                    {
                        OnePassLogger.i(LOG_TAG, SendUAFResponse.unscramble(""), RegReq.unscramble("") + this.multiSignedData.length);
                        for (ResponseMultiSignDataContext signedContext : this.multiSignedData) {
                            OnePassLogger.i(LOG_TAG, SendUAFResponse.unscramble(""), RegReq.unscramble("") + signedContext.toJSON());
                        }
                    }
                    reportP7SignCtx.setMultiSignedData(this.multiSignedData);
                    this.rValue = bn.getByteArray(SendUAFResponse.unscramble(""));
                }
            }
            else
            {
                // None of the three inputs is present, so code 6081 is reported without any
                // signing.
                resultCode = 6081;
                resultMessage = RegReq.unscramble("");
            }

            // The report always goes out, whether signing succeeded or failed, so the server
            // learns of failures too.
            reportP7SignCtx.setTrId(SdkConfig.getTrId());
            String reportResultCode = String.valueOf(resultCode);

            // On success the report carries a fixed string instead of the numeric code. Other
            // codes go out as decimal text; for example, 6057 becomes "6057".
            reportP7SignCtx.setResultCode(resultCode == OnePassManager.RESULT_OK ? "" : reportResultCode);
            reportP7SignCtx.setResultMessage(resultMessage);
            String reportContext = reportP7SignCtx.toJSON();
            // Asynchronous call. The caller's result is sent later from resultCallback, not from
            // this method.
            RaonHttpRequest.response(this.context, ResponseUrlProvider.getBizUrl(), "", reportContext, this.resultCallback);
        }
        catch (Exception e)
        {
            OnePassLogger.e(LOG_TAG, SendUAFResponse.unscramble(""),RegReq.unscramble("") + e.getMessage());
            // The exception path calls sendResult directly, so no report is made and no token
            // fields are set.
            sendResult(6039, SendUAFResponse.unscramble(""));
        }
        OnePassLogger.d(LOG_TAG, RegReq.unscramble(""), SendUAFResponse.unscramble(""));
    }

    /**
     * Loads the public key, private key and certificate, and PDF-signs pdfData with them, passing
     * extraData through. Missing key material gives codes 6065 (public key), 6066 (private key) or
     * 6067 (certificate), checked in that order.
     */
    private Bundle signPdf(byte[] pdfData, byte[] extraData)
    {
        OnePassLogger.d(LOG_TAG, RegReq.unscramble(""), SendUAFResponse.unscramble(""));

        Bundle resultBundle = new Bundle();
        OPBioAuthKeyManager tcKeyManager = null;
        byte[] tcPublicKey = null;
        byte[] tcPrivateKey = null;
        byte[] tcCertificate = null;
        int resultCode;
        String resultMessage;

        try
        {
            // The key manager is a singleton tied to the context. sendResult later calls Release
            // on it.
            tcKeyManager = OPBioAuthKeyManager.getInstance(this.context);
            tcPublicKey = tcKeyManager.getPublicKey();
            tcPrivateKey = tcKeyManager.getPrivateKey();
            tcCertificate = tcKeyManager.getCertificate();

            if (tcPublicKey != null)
            {
                if (tcPrivateKey != null)
                {
                    if (tcCertificate != null)
                    {
                        OPBioCertManager tcCertManager = new OPBioCertManager(this.context);

                        // The returned bundle replaces the local one, so on success the result
                        // codes come from the certificate manager.
                        resultBundle = tcCertManager.pdfSign(pdfData, tcCertificate, tcPrivateKey, tcPublicKey, extraData);
                        // Stored so sendResult can return the certificate as Base64 and PEM, and
                        // wipe it afterwards.
                        this.signingKey = tcCertificate;

                        wipeBytes(tcPrivateKey);
                        wipeBytes(tcPublicKey);
                        OnePassLogger.d(LOG_TAG, SendUAFResponse.unscramble(""), RegReq.unscramble(""));
                    }
                    else
                    {
                        OnePassLogger.e(LOG_TAG, RegReq.unscramble(""), SendUAFResponse.unscramble(""));
                        resultBundle.putInt("resultCode", 6067);
                        resultBundle.putString("resultMsg", RegReq.unscramble(""));
                        OnePassLogger.d(LOG_TAG, SendUAFResponse.unscramble(""), RegReq.unscramble(""));
                    }
                }
                else
                {
                    OnePassLogger.e(LOG_TAG, SendUAFResponse.unscramble(""), RegReq.unscramble(""));
                    resultBundle.putInt("resultCode", 6066);
                    resultBundle.putString("resultMsg", SendUAFResponse.unscramble(""));
                    OnePassLogger.d(LOG_TAG, RegReq.unscramble(""), SendUAFResponse.unscramble(""));
                }
            }
            else
            {
                OnePassLogger.e(LOG_TAG, RegReq.unscramble(""), SendUAFResponse.unscramble(""));
                resultBundle.putInt("resultCode", 6065);
                resultBundle.putString("resultMsg", RegReq.unscramble(""));
                OnePassLogger.d(LOG_TAG, SendUAFResponse.unscramble(""), RegReq.unscramble(""));
            }
            // Returning from inside try still runs finally, so the key buffers are wiped on every
            // path.
            return resultBundle;
        }
        catch (OPException ope)
        {
            OnePassLogger.e(LOG_TAG, SendUAFResponse.unscramble(""), RegReq.unscramble("") + ope.getMessage());
            OnePassLogger.e(LOG_TAG, SendUAFResponse.unscramble(""), RegReq.unscramble("") + ope.getCode());
            // The OPException keeps its own code and message, while any other exception maps to
            // 6063 with that exception's message.
            resultCode = ope.getCode();
            resultMessage = ope.getMessage();

        }
        catch (Exception e)
        {
            OnePassLogger.e(LOG_TAG, SendUAFResponse.unscramble(""), RegReq.unscramble("") + e.getMessage());
            resultCode = 6063;
            resultMessage = e.getMessage();
        }
        finally
        {
            // Covers the exception paths, where the wipe calls inside the success branch were
            // never reached.
            wipeBytes(tcPrivateKey);
            wipeBytes(tcPublicKey);
        }

        // Reached only after a caught exception, and writes the error over whatever the bundle
        // held.
        resultBundle.putInt("resultCode", resultCode);
        resultBundle.putString("resultMsg", resultMessage);
        OnePassLogger.d(LOG_TAG, SendUAFResponse.unscramble(""), RegReq.unscramble(""));

        return resultBundle;
    }

    /**
     * Same flow and error codes as signPdf, but calls p7Sign with signReqDt as the extra data.
     */
    private Bundle signP7(byte[] data, byte[] signReqDt)
    {
        OnePassLogger.d(LOG_TAG, SendUAFResponse.unscramble(""), RegReq.unscramble(""));

        Bundle resultBundle = new Bundle();
        OPBioAuthKeyManager tcKeyManager = null;
        byte[] tcPublicKey = null;
        byte[] tcPrivateKey = null;
        byte[] tcCertificate = null;
        int resultCode;
        String resultMessage;

        try
        {
            tcKeyManager = OPBioAuthKeyManager.getInstance(this.context);
            tcPublicKey = tcKeyManager.getPublicKey();
            tcPrivateKey = tcKeyManager.getPrivateKey();
            tcCertificate = tcKeyManager.getCertificate();

            if (tcPublicKey != null)
            {
                if (tcPrivateKey != null)
                {
                    if (tcCertificate != null)
                    {
                        OPBioCertManager tcCertManager = new OPBioCertManager(this.context);

                        // As in signPdf, the certificate manager's bundle becomes the result, and
                        // the certificate is kept for sendResult.
                        resultBundle = tcCertManager.p7Sign(data, tcCertificate, tcPrivateKey, tcPublicKey, signReqDt);
                        this.signingKey = tcCertificate;

                        wipeBytes(tcPrivateKey);
                        wipeBytes(tcPublicKey);
                        OnePassLogger.d(LOG_TAG, RegReq.unscramble(""), SendUAFResponse.unscramble(""));
                    }
                    else
                    {
                        OnePassLogger.e(LOG_TAG, SendUAFResponse.unscramble(""), RegReq.unscramble(""));
                        resultBundle.putInt("resultCode", 6067);
                        resultBundle.putString("resultMsg", SendUAFResponse.unscramble(""));
                        OnePassLogger.d(LOG_TAG, RegReq.unscramble(""), SendUAFResponse.unscramble(""));
                    }
                }
                else
                {
                    OnePassLogger.e(LOG_TAG, RegReq.unscramble(""), SendUAFResponse.unscramble(""));
                    resultBundle.putInt("resultCode", 6066);
                    resultBundle.putString("resultMsg", RegReq.unscramble(""));
                    OnePassLogger.d(LOG_TAG, SendUAFResponse.unscramble(""), RegReq.unscramble(""));
                }
            }
            else
            {
                OnePassLogger.e(LOG_TAG, SendUAFResponse.unscramble(""), RegReq.unscramble(""));
                resultBundle.putInt("resultCode", 6065);
                resultBundle.putString("resultMsg", SendUAFResponse.unscramble(""));
                OnePassLogger.d(LOG_TAG, RegReq.unscramble(""), SendUAFResponse.unscramble(""));
            }
            return resultBundle;
        }
        catch (OPException ope)
        {
            OnePassLogger.e(LOG_TAG, RegReq.unscramble(""), SendUAFResponse.unscramble("") + ope.getMessage());
            OnePassLogger.e(LOG_TAG, RegReq.unscramble(""), SendUAFResponse.unscramble("") + ope.getCode());
            resultCode = ope.getCode();
            resultMessage = ope.getMessage();

        }
        catch (Exception e)
        {
            OnePassLogger.e(LOG_TAG, RegReq.unscramble(""), SendUAFResponse.unscramble("") + e.getMessage());
            resultCode = 6063;
            resultMessage = e.getMessage();
        }
        finally
        {
            wipeBytes(tcPrivateKey);
            wipeBytes(tcPublicKey);
        }

        resultBundle.putInt("resultCode", resultCode);
        resultBundle.putString("resultMsg", resultMessage);
        OnePassLogger.d(LOG_TAG, RegReq.unscramble(""), SendUAFResponse.unscramble(""));

        return resultBundle;
    }

    /**
     * Signs every context in order with one loaded key pair, and builds a parallel array of
     * response contexts. It returns the first failing bundle as it stands, or a bundle with the
     * full array under "signedData". Missing key material gives 6065, 6066 or 6067, as in signPdf.
     */
    private Bundle signMultiData(MultiSignDataContext[] contextList)
    {
        Bundle resultBundle;

        OnePassLogger.d(LOG_TAG, SendUAFResponse.unscramble(""), RegReq.unscramble(""));
        byte[] tcPublicKey = null;
        byte[] tcPrivateKey = null;
        byte[] tcCertificate = null;

        resultBundle = new Bundle();
        OPBioAuthKeyManager keyManager = null;

        int signResultCode;
        String signResultMessage;
        try
        {
            keyManager = OPBioAuthKeyManager.getInstance(this.context);
            tcPublicKey = keyManager.getPublicKey();
            tcPrivateKey = keyManager.getPrivateKey();
            tcCertificate = keyManager.getCertificate();

            OPCertManagerHelper certHelper;
            if (tcPublicKey != null)
            {
                if (tcPrivateKey != null)
                {
                    if (tcCertificate != null)
                    {
                        // The helper is chosen by the job's issue type, which also decides below
                        // whether the p1Sign call receives the request data.
                        certHelper = OPCertManagerHelper.getInstance(this.infoJob.getIssueType(), this.context);
                        // Sized to the input, so index i of the response always matches index i of
                        // the request.
                        ResponseMultiSignDataContext[] signedContexts = new ResponseMultiSignDataContext[contextList.length];
                        int index = 0;
                        int cnt = signedContexts.length;

                        // Each iteration signs one context. The loop only ends through a return,
                        // either on the first failure or after the last index.
                        while (true)
                        {
                            if ((cnt > index))
                            {
                                MultiSignDataContext cntx = contextList[index];
                                String signType = cntx.getSignType();
                                OnePassLogger.i(LOG_TAG, RegReq.unscramble(""), SendUAFResponse.unscramble("") + signType);

                                // The sign type selects p1Sign or the PDF/P7 path. A type matching
                                // neither branch leaves resultBundle as it was from the previous
                                // iteration, or the empty initial bundle.
                                if ("".equals(signType))
                                {
                                    // Only one issue type passes the context's request data to
                                    // p1Sign, while others pass null.
                                    if (RegReq.unscramble("").equalsIgnoreCase(this.infoJob.getIssueType()))
                                    {
                                        resultBundle = certHelper.p1Sign(cntx.getTranDataToByte(), tcCertificate, tcPrivateKey, tcPublicKey, cntx.getSignReqDtToByte());
                                    }
                                    else
                                    {
                                        resultBundle = certHelper.p1Sign(cntx.getTranDataToByte(), tcCertificate, tcPrivateKey, tcPublicKey, null);
                                    }
                                }
                                else if ("".equals(signType))
                                {
                                    OnePassLogger.i(LOG_TAG, SendUAFResponse.unscramble(""), RegReq.unscramble("") + cntx.getTranType());
                                    // Within this sign type, the per-context transaction type
                                    // picks pdfSign or p7Sign, just as transType does for the
                                    // other inputs.
                                    if ("".equalsIgnoreCase(cntx.getTranType()))
                                    {
                                        resultBundle = certHelper.pdfSign(cntx.getTranDataToByte(), tcCertificate, tcPrivateKey, tcPublicKey, cntx.getSignReqDtToByte());
                                    }
                                    else
                                    {
                                        resultBundle = certHelper.p7Sign(cntx.getTranDataToByte(), tcCertificate, tcPrivateKey, tcPublicKey, cntx.getSignReqDtToByte());
                                    }
                                }

                                // The response copies the request's id, sign type and transaction
                                // type, so the caller can match each signature back to its
                                // request.
                                if (resultBundle.getInt("resultCode") == OnePassManager.RESULT_OK)
                                {
                                    ResponseMultiSignDataContext rtn = new ResponseMultiSignDataContext();
                                    rtn.setSignReqId(cntx.getSignReqId());
                                    rtn.setSignType(cntx.getSignType());
                                    rtn.setTranType(cntx.getTranType());
                                    rtn.setSignedData(android.util.Base64.encodeToString(resultBundle.getByteArray("signedData"), Base64.NO_WRAP));

                                    signedContexts[index] = rtn;
                                }
                                else
                                {
                                    // An early return leaves later slots unsigned. The key buffers
                                    // are still wiped by finally.
                                    return resultBundle;
                                }
                                // cnt is re-read from the array length each time, so the bound is
                                // always the input count.
                                cnt = signedContexts.length;
                                index++;
                            }
                            else
                            {
                                // The array goes into the bundle of the last signature, so that
                                // bundle's result code and message become the result for the whole
                                // batch.
                                resultBundle.putParcelableArray("signedData", signedContexts);

                                // The certificate is kept for sendResult, as in the single-data
                                // signers.
                                this.signingKey = tcCertificate;

                                wipeBytes(tcPrivateKey);
                                wipeBytes(tcPublicKey);

                                OnePassLogger.d(LOG_TAG, SendUAFResponse.unscramble(""), RegReq.unscramble(""));

                                return resultBundle;
                            }
                        }
                    }
                    else
                    {
                        OnePassLogger.e(LOG_TAG, SendUAFResponse.unscramble(""), RegReq.unscramble(""));
                        resultBundle.putInt("resultCode", 6067);
                        resultBundle.putString("resultMsg", SendUAFResponse.unscramble(""));
                        OnePassLogger.d(LOG_TAG, RegReq.unscramble(""), SendUAFResponse.unscramble(""));
                        return resultBundle;
                    }
                }
                else
                {
                    OnePassLogger.e(LOG_TAG, RegReq.unscramble(""), SendUAFResponse.unscramble(""));
                    resultBundle.putInt("resultCode", 6066);
                    resultBundle.putString("resultMsg", RegReq.unscramble(""));
                    OnePassLogger.d(LOG_TAG, SendUAFResponse.unscramble(""), RegReq.unscramble(""));
                    return resultBundle;
                }
            }
            else
            {
                OnePassLogger.e(LOG_TAG, SendUAFResponse.unscramble(""), RegReq.unscramble(""));
                resultBundle.putInt("resultCode", 6065);
                resultBundle.putString("resultMsg", SendUAFResponse.unscramble(""));
                OnePassLogger.d(LOG_TAG, RegReq.unscramble(""), SendUAFResponse.unscramble(""));
                return resultBundle;
            }
        }
        catch (OPException e)
        {
            OnePassLogger.e(LOG_TAG, SendUAFResponse.unscramble(""), RegReq.unscramble("") + e.getMessage());
            OnePassLogger.e(LOG_TAG, SendUAFResponse.unscramble(""), RegReq.unscramble("") + e.getCode());
            // Only OPException is handled here. Other exceptions still run finally and then
            // propagate to processRequest.
            signResultCode = e.getCode();
            signResultMessage = e.getMessage();
        }
        finally
        {
            wipeBytes(tcPrivateKey);
            wipeBytes(tcPublicKey);
        }
        // Reached only from the OPException catch. The error code and message are written over the
        // bundle.
        resultBundle.putInt("resultCode", signResultCode);
        resultBundle.putString("resultMsg", signResultMessage);
        OnePassLogger.d(LOG_TAG, SendUAFResponse.unscramble(""), RegReq.unscramble(""));

        return resultBundle;
    }

    /**
     * Returns the stored public key, or null when it is missing or loading throws. A null is only
     * logged, never thrown, so callers must check it.
     */
    private byte[] loadPublicKey()
    {
        OnePassLogger.d(LOG_TAG, SendUAFResponse.unscramble(""), RegReq.unscramble(""));

        byte[] publicKey;

        try
        {
            publicKey = OPBioAuthKeyManager.getInstance(this.context).getPublicKey();
        }
        catch (Exception e)
        {
            OnePassLogger.e(LOG_TAG, SendUAFResponse.unscramble(""), RegReq.unscramble("") + e.getMessage());
            publicKey = null;
        }

        if (publicKey == null)
        {
            OnePassLogger.w(LOG_TAG, SendUAFResponse.unscramble(""), RegReq.unscramble(""));
        }

        OnePassLogger.d(LOG_TAG, SendUAFResponse.unscramble(""), RegReq.unscramble(""));

        return publicKey;
    }

    /**
     * Sets the expected hashes for transaction confirm.
     *
     * @param txHashes The expected hashes.
     */
    public void setTransactionHashes(byte[][] txHashes)
    {
        // Null turns verification off, so every transaction passes. Once set, the hashes stay in
        // effect for later requests on this instance.
        this.transactionHashes = txHashes;
    }

    /**
     * Verifies the given encoded transactions against the expected hashes.
     *
     * @return {@code true} when the hashes are equal or none are set. {@code false} if not.
     */
    private boolean verifyTransactionHashes(String[] encodedTxHashes)
    {
        // Each encoded transaction is Base64URL-decoded and compared byte for byte with the
        // expected hash at the same index. With expected hashes {A, B} and one transaction, the
        // length check fails before any decoding.
        boolean match = false;
        OnePassLogger.d(LOG_TAG, RegReq.unscramble(""), SendUAFResponse.unscramble(""));

        // No expected hashes means there is nothing to check against, so the request is accepted.
        if (this.transactionHashes == null)
        {
            OnePassLogger.w(LOG_TAG, RegReq.unscramble(""), SendUAFResponse.unscramble(""));
            OnePassLogger.d(LOG_TAG, RegReq.unscramble(""), SendUAFResponse.unscramble(""));
            return true;
        }

        // A count mismatch fails at once. Without this check, the indexed comparison below could
        // run past the shorter array.
        if (encodedTxHashes.length != this.transactionHashes.length)
        {
            OnePassLogger.w(LOG_TAG, RegReq.unscramble(""), SendUAFResponse.unscramble(""));
            OnePassLogger.d(LOG_TAG, RegReq.unscramble(""), SendUAFResponse.unscramble(""));
            return false;
        }

        byte[] transactionHash;
        for (int counter = 0; counter < encodedTxHashes.length; counter++)
        {
            transactionHash = Base64URLHelper.decodeUrlString(encodedTxHashes[counter]);

            // Arrays.equals also treats a null on both sides as equal, and a null on one side as
            // unequal. The first mismatch ends the check, with both values logged in hex.
            if (!Arrays.equals(transactionHash, this.transactionHashes[counter]))
            {
                OnePassLogger.w(LOG_TAG, RegReq.unscramble(""), SendUAFResponse.unscramble(""));
                OnePassLogger.w(LOG_TAG, RegReq.unscramble(""), SendUAFResponse.unscramble(""));
                OnePassLogger.printHex(this.transactionHashes[counter]);
                OnePassLogger.w(LOG_TAG, RegReq.unscramble(""), SendUAFResponse.unscramble(""));
                OnePassLogger.printHex(transactionHash);
                OnePassLogger.d(LOG_TAG, RegReq.unscramble(""), SendUAFResponse.unscramble(""));
                return false;
            }
        }

        OnePassLogger.i(LOG_TAG, RegReq.unscramble(""), SendUAFResponse.unscramble(""));
        OnePassLogger.d(LOG_TAG, RegReq.unscramble(""), SendUAFResponse.unscramble(""));

        match = true;
        return match;
    }

    /**
     * Builds the single result Message for the caller from every non-null piece of stored state,
     * then releases shared resources and clears this instance. It needs infoJob and resultHandler
     * to be set, which processRequest does first.
     */
    private void sendResult(int result, String message)
    {
        OnePassLogger.d(LOG_TAG, SendUAFResponse.unscramble(""), RegReq.unscramble(""));
        OnePassLogger.i(LOG_TAG, SendUAFResponse.unscramble(""), RegReq.unscramble("") + result);
        OnePassLogger.i(LOG_TAG, SendUAFResponse.unscramble(""), RegReq.unscramble("") + message);

        // The Message comes from the caller's handler, so it is delivered on that handler's
        // thread.
        Message msg = this.resultHandler.obtainMessage();
        Bundle data = new Bundle();

        // The main job name is echoed back, presumably so the receiver can match the result to its
        // request, and "RESULT" carries the code.
        data.putString(SendUAFResponse.unscramble(""), this.infoJob.getMainJob());
        data.putInt("RESULT", result);
        data.putString(RegReq.unscramble(""), message);

        // The key name depends on the job's transaction type, using the same check that chose
        // signPdf or signP7 earlier.
        if (this.signedData != null)
        {
            if ("".equalsIgnoreCase(this.infoJob.getTransType()))
            {
                data.putByteArray("PDFSignedData", this.signedData);
            }
            else
            {
                data.putByteArray("p7SignedData", this.signedData);
            }
        }

        // The two-dimensional byte array is put as a Serializable under a PDF or P7 key. Entries
        // left null by a failed loop are included as they are.
        if (this.signedDataList != null)
        {
            if ("".equalsIgnoreCase(this.infoJob.getTransType()))
            {
                data.putSerializable("PDFSignedDataList", this.signedDataList);
            }
            else
            {
                data.putSerializable("p7SignedDataList", this.signedDataList);

            }
        }

        // An empty array is skipped, so a failed multi-sign run adds neither the JSON nor the
        // parcelable key.
        if ((this.multiSignedData != null)
                && (this.multiSignedData.length > 0))
        {
            JsonArray jsonArray = new JsonArray();
            ResponseMultiSignDataContext[] signedContexts = this.multiSignedData;
            int count = signedContexts.length;
            for (int j = 0; j < count; j++)
            {
                ResponseMultiSignDataContext signedContext = signedContexts[j];
                jsonArray.add(signedContext.toJsonObject());
            }
            // The same results go out twice, as a JSON string and as parcelables, so a receiver
            // can read either form.
            data.putString("multiSignData", jsonArray.toString());
            data.putParcelableArray("multiSignDataParcelable", this.multiSignedData);
        }

        if (this.rValue != null)
        {
            data.putByteArray("RValue", this.rValue);
        }

        // org.json's optString returns an empty string for a missing key, and the isEmpty checks
        // keep such values out of the result.
        if ((this.jsonWebToken != null)
                && (!this.jsonWebToken.isEmpty()))
        {
            data.putString("JsonWebToken", this.jsonWebToken);
        }

        if ((this.sessionKey != null)
                && (!this.sessionKey.isEmpty()))
        {
            data.putString("sessionKey", this.sessionKey);
        }

        // The certificate is encoded twice, as Base64 and as PEM, before it is wiped. Wiping first
        // would hand the caller a cleared buffer.
        if (this.signingKey != null)
        {
            data.putString("", android.util.Base64.encodeToString(this.signingKey, Base64.NO_WRAP));
            data.putString("", RaonUtil.encodeToPEM(this.signingKey));
            wipeBytes(this.signingKey);
        }

        // The shared stored result is reset to null for every result sent.
        SdkConfig.storeResult(null);

        // Releases the key manager singleton that the signers obtained, so the next request gets a
        // fresh instance.
        OPBioAuthKeyManager.Release();

        msg.setData(data);
        // Sent before clear(), because building data above reads fields that clear() resets.
        this.resultHandler.sendMessage(msg);
        // After this the context is null, so the instance needs setContext before another
        // processRequest.
        clear();
    }

    /**
     * Drops the context and the server tokens and wipes the certificate buffer. Other signing
     * results are left in their fields until the next request overwrites them.
     */
    public void clear()
    {
        this.context = null;
        this.jsonWebToken = null;
        this.sessionKey = null;
        wipeBytes(this.signingKey);
    }

    /**
     * All key and certificate buffers in this class pass through here after use. What happens to
     * the array, including on null, is decided by the utility.
     */
    public void wipeBytes(byte[] b)
    {
        RaonUtil.initByteArray(b);
    }

    /**
     * Needed to reuse the instance after clear(), which nulls the context.
     */
    public void setContext(Context context)
    {
        this.context = context;
    }

    // Undoes the alternating two-key XOR scrambling of a string, working from its end.
    public static String decodeString(String s) {
        // Works from the last character towards the first, using key 100 and key 0x13 alternately.
        // For a string of length 3, index 2 uses 100, index 1 uses 0x13 and index 0 uses 100. For
        // length 2, index 1 uses 100 and index 0 uses 0x13.
        char[] chars = new char[s.length()];
        for(int i = s.length() - 1; i >= 0; i--) {
            char c = s.charAt(i);
            // The post-decrement moves i to the partner character, and the loop's own decrement
            // then skips past the pair.
            chars[i--] = (char)(c ^ 100);
            // Odd-length strings end here after the first character has taken key 100, which
            // avoids reading index -1.
            if(i < 0)
                break;
            chars[i] = (char)(s.charAt(i) ^ 0x13);
        }

        return new String(chars);
    }

    /**
     * Same result as decodeString, exposed under a second name.
     */
    public static String unscramble(String s) {
        return decodeString(s);
    }

    /**
     * 서명 결과 보고(report) 의 서버 응답: JWT, session key 를 받아 앱에 결과를 보낸다
     */
    static class SignCallbackHandler extends OPHandler {
        /**
         * Points back to the signing instance, whose token fields this handler fills in before it
         * calls sendResult.
         */
        private final Strings owner;

        SignCallbackHandler(Strings owner) {
            this.owner = owner;
        }

        @Override
        public void handleMessage(Message msg) {
            // The raw response is turned into the manager's result bundle, so the code and message
            // keys are the manager's own constants.
            Bundle result = OnePassManager.toResultBundle(msg.getData());
            int code = result.getInt(OnePassManager.RESULT_CODE);
            // The result data is only parsed as JSON on success. On failure the tokens stay null
            // and the server's code goes to the caller as it is.
            if (code == OnePassManager.RESULT_OK) {
                try {
                    JSONObject data = new JSONObject(result.getString(OnePassManager.RESULT_DATA));
                    // Missing fields give empty strings here, and sendResult skips empty values.
                    owner.jsonWebToken = data.optString(OnePassManager.RESULT_JWT);
                    owner.sessionKey = data.optString(OnePassManager.RESULT_SESSIONKEY);
                } catch (JSONException e) {
                    // A successful response with unparsable data becomes code 6039, but the
                    // message still comes from the server response.
                    code = 6039;
                }
            }
            // Every report reply, success or failure, ends in exactly one sendResult, which
            // delivers the result and clears the owner.
            owner.sendResult(code, result.getString(OnePassManager.RESULT_MSG));
        }
    }
}
