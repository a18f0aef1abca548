/*
 * Holds several result strings, a byte-array key, a data length and error and result codes, and
 * flattens them into an Android Parcel so an instance can pass between components. The static
 * CREATOR is the counterpart that rebuilds instances from a parcel.
 */
package com.quarira.transkey;

import android.os.Parcel;
import android.os.Parcelable;

public class TranskeyResultData implements Parcelable {
    public String cipherData;
    public String cipherDataEx;
    public String cipherDataExWithPadding;
    public String cipherDataPBKDF;
    public String dummyData;
    public int dataLength;
    public String secureData;
    public String secureDataEx;
    public byte[] secureKey;
    public String errorMessage;
    public int error;
    public int resultCode;

    public int describeContents() {
        return 0;
    }

    /**
     * Parcel values carry no names, so whatever reads through CREATOR must follow this exact
     * order. Note that secureKey is written before dataLength, which differs from the order in
     * which the fields are declared.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cipherData);
        dest.writeString(cipherDataEx);
        dest.writeString(cipherDataExWithPadding);
        dest.writeString(cipherDataPBKDF);
        dest.writeString(dummyData);
        dest.writeByteArray(secureKey);
        dest.writeInt(dataLength);
        dest.writeString(secureData);
        dest.writeString(secureDataEx);
        dest.writeString(errorMessage);
        dest.writeInt(error);
        dest.writeInt(resultCode);
    }

    public static final Creator<TranskeyResultData> CREATOR = new TranskeyResultDataCreator();
}
