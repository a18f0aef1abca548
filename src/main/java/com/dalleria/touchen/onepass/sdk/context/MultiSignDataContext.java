/*
 * Holds one entry of a multi-signature request: the sign request id, sign type, request time,
 * transaction type, data charset, the sign data and a display copy of that data. JSON conversion
 * in both directions goes through the shared Gson instance in JsonHelper, and fromJSON turns parse
 * failures into a plain Exception. The same seven fields also travel through Android Parcels.
 * writeToParcel writes them and the Parcel constructor reads them back, and both must keep one
 * fixed order. CREATOR is the Parcelable.Creator that Android looks up for this type.
 */
package com.dalleria.touchen.onepass.sdk.context;

import android.os.Parcel;
import android.os.Parcelable;

import com.priretec.fido.uaf.processor.AuthPubKey;
import com.priretec.fido.uaf.protocol.AttestationCertificateChain;
import com.priretec.fido.uaf.util.Base64URLHelper;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.touchen.onepass.sdk.common.JsonHelper;
import com.dalleria.touchen.onepass.sdk.structs.JsonObjectConvertible;

public class MultiSignDataContext implements JsonObjectConvertible, Parcelable {

    private static final String CLASS_NAME = "MultiSignData";

    /**
     * Declared first but written last to the Parcel; only the order in writeToParcel and the
     * Parcel constructor matters, not the order of declaration.
     */
    private String viewTranData;

    private String signReqId;

    // 전자서명 유형
    private String signType;

    // 전자서명 원문일시
    private String signReqDt;

    private String tranType;

    // 클라이언트 전자서명 원문 데이터 Char set
    private String tranDataCharSet;

    // 클라이언트 전자서명 원문 데이터
    private String tranData;

    public void setSignReqId(String signReqId) {
        this.signReqId = signReqId;
    }

    public String getSignReqId() {
        return signReqId;
    }

    public void setSignType(String signType) {
        this.signType = signType;
    }

    public String getSignType() {
        return signType;
    }

    public void setSignReqDt(String signReqDt) {
        this.signReqDt = signReqDt;
    }

    public String getSignReqDt() {
        return this.signReqDt;
    }

    /**
     * Returns null when no request time is set. Otherwise it returns the string's bytes in the
     * platform default charset, which is UTF-8 on Android, so callers must handle a null result.
     */
    public byte[] getSignReqDtToByte() {

        byte[] data = null;

        if (signReqDt == null) {
            return data;
        }

        data = signReqDt.getBytes();

        return data;
    }


    public void setTranType(String tranType) {
        this.tranType = tranType;
    }

    public String getTranType() {
        return this.tranType;
    }

    public void setTranDataCharSet(String tranDataCharSet) {
        this.tranDataCharSet = tranDataCharSet;
    }

    public String getTranDataCharSet() {
        return this.tranDataCharSet;
    }

    public void setTranData(String tranData) {
        this.tranData = tranData;
    }

    public String getTranData() {
        return this.tranData;
    }

    /**
     * Treats tranData as Base64 URL-encoded text and decodes it to raw bytes. tranDataCharSet is
     * not applied here, so turning the bytes back into text is left to the caller.
     */
    public byte[] getTranDataToByte() {
        return Base64URLHelper.decodeUrlString(tranData);
    }

    public void setViewTranData(String viewTranData) {
        this.viewTranData = viewTranData;
    }

    public String getViewTranData() {
        return this.viewTranData;
    }

    public String toJSON() {
        return JsonHelper.gson.toJson(this);
    }

    /**
     * Builds the same content as toJSON, but as a Gson tree so it can be nested inside a larger
     * JSON document without parsing it again.
     */
    public JsonElement toJsonObject() {
        return JsonHelper.gson.toJsonTree(this);
    }

    /**
     * Logs the raw input, then parses it into a new instance. A JsonSyntaxException is logged and
     * rethrown as a plain Exception that carries only its message, so callers lose the original
     * type and stack trace. Gson returns null for null input instead of throwing, so a null result
     * is possible.
     */
    public static MultiSignDataContext fromJSON(String value) throws Exception {
        OnePassLogger.d(CLASS_NAME, AttestationCertificateChain.xorDecode(""), AuthPubKey.unscramble(""));
        OnePassLogger.i(CLASS_NAME, AttestationCertificateChain.xorDecode(""), new StringBuilder().insert(0, AuthPubKey.unscramble("")).append(value).toString());

        MultiSignDataContext context;
        try {
            context = JsonHelper.gson.fromJson(value, MultiSignDataContext.class);

            OnePassLogger.d(CLASS_NAME, AttestationCertificateChain.xorDecode(""), AuthPubKey.unscramble(""));
            return context;

        } catch (JsonSyntaxException e) {
            OnePassLogger.e(CLASS_NAME, AttestationCertificateChain.xorDecode(""), new StringBuilder().insert(0, AuthPubKey.unscramble("")).append(e.getMessage()).toString());

            OnePassLogger.d(CLASS_NAME, AttestationCertificateChain.xorDecode(""), AuthPubKey.unscramble(""));
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the seven strings in a fixed order that the Parcel constructor reads back exactly.
     * Adding, removing or reordering a field here must be mirrored there, or values shift into the
     * wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.signReqId);
        dest.writeString(this.signType);
        dest.writeString(this.signReqDt);
        dest.writeString(this.tranType);
        dest.writeString(this.tranDataCharSet);
        dest.writeString(this.tranData);
        dest.writeString(this.viewTranData);
    }

    /**
     * Leaves every field null; Gson and callers fill the fields afterwards.
     */
    public MultiSignDataContext() {
    }

    /**
     * Reads in writeToParcel's order. If only one side were reordered, for example by swapping its
     * second and third reads, signType would receive the request time.
     */
    protected MultiSignDataContext(Parcel in) {
        this.signReqId = in.readString();
        this.signType = in.readString();
        this.signReqDt = in.readString();
        this.tranType = in.readString();
        this.tranDataCharSet = in.readString();
        this.tranData = in.readString();
        this.viewTranData = in.readString();
    }

    /**
     * Android needs this static field to be named CREATOR to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<MultiSignDataContext> CREATOR = new MultiSignDataContextCreator();
}
