package com.dalleria.oms.auth.utility.crypto;

import android.os.Parcel;
import android.os.Parcelable;

/** KSHsmNet writes nothing to a parcel: the connection handed on is the one last made (KSHsmNet.instance). */
class KSHsmNetCreator implements Parcelable.Creator<KSHsmNet> {
    @Override
    public KSHsmNet createFromParcel(Parcel in) {
        return KSHsmNet.instance;
    }

    @Override
    public KSHsmNet[] newArray(int size) {
        return new KSHsmNet[size];
    }
}
