package com.dalleria.common.context.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalleria.common.util.OPGson;
import com.google.gson.JsonElement;

/**
 * One signed item of a multi-sign request, as reported to the server.
 */
public class ResponseMultiSignDataContext implements Parcelable {
    private String signReqId;
    private String signType;
    private String tranType;
    private String signedData;

    public ResponseMultiSignDataContext() {
    }

    protected ResponseMultiSignDataContext(Parcel in) {
        signReqId = in.readString();
        signType = in.readString();
        tranType = in.readString();
        signedData = in.readString();
    }

    public void setSignReqId(String signReqId) {
        this.signReqId = signReqId;
    }

    public void setSignType(String signType) {
        this.signType = signType;
    }

    public void setTranType(String tranType) {
        this.tranType = tranType;
    }

    public void setSignedData(String signedData) {
        this.signedData = signedData;
    }

    public String toJSON() {
        return OPGson.gson.toJson(this);
    }

    public JsonElement toJsonObject() {
        return OPGson.gson.toJsonTree(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(signReqId);
        dest.writeString(signType);
        dest.writeString(tranType);
        dest.writeString(signedData);
    }

    public static final Parcelable.Creator<ResponseMultiSignDataContext> CREATOR = new Parcelable.Creator<ResponseMultiSignDataContext>() {
        @Override
        public ResponseMultiSignDataContext createFromParcel(Parcel in) {
            return new ResponseMultiSignDataContext(in);
        }

        @Override
        public ResponseMultiSignDataContext[] newArray(int size) {
            return new ResponseMultiSignDataContext[size];
        }
    };
}
