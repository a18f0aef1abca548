package com.dalleria.touchen.onepass.sdk.context;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * MultiSignDataContext 의 Parcelable.Creator
 */
class MultiSignDataContextCreator implements Parcelable.Creator<MultiSignDataContext> {
    @Override
    public MultiSignDataContext createFromParcel(Parcel in) {
        return new MultiSignDataContext(in);
    }

    @Override
    public MultiSignDataContext[] newArray(int size) {
        return new MultiSignDataContext[size];
    }
}
