package com.quarira.transkey;

import android.os.Parcel;
import android.os.Parcelable;

/** Reads a TransKeyViewDataParcel back in the order writeToParcel wrote it. */
class ViewDataParcelCreator implements Parcelable.Creator<TransKeyViewDataParcel> {
    @Override
    public TransKeyViewDataParcel createFromParcel(Parcel in) {
        TransKeyViewDataParcel data = new TransKeyViewDataParcel();
        data.keypadType = in.readInt();
        data.inputType = in.readInt();
        data.inputMaxLength = in.readInt();
        data.inputMinLength = in.readInt();
        data.nameLabel = in.readString();
        data.choices = in.createStringArray();
        data.popupTitle = in.readString();
        data.encryptedData = in.createByteArray();
        data.cancelBtnOption = in.readInt();
        data.completeBtnOption = in.readInt();
        data.viewId = in.readInt();
        data.disableSymbol = in.createBooleanArray()[0];
        data.disableSpace = in.createBooleanArray()[0];
        data.useRandomNumpad = in.createBooleanArray()[0];
        data.disableSymbolMessage = in.readString();
        data.maxLengthMessage = in.readString();
        data.minLengthMessage = in.readString();
        data.pageIndex = in.readInt();
        data.width = in.readInt();
        data.height = in.readInt();
        data.gravity = in.readInt();
        data.version = in.readInt();
        data.fullScreen = in.createBooleanArray()[0];
        data.reversed = in.createBooleanArray()[0];
        data.keyLabel = in.readString();
        data.rowCount = in.readInt();
        data.rowFixed = in.createBooleanArray()[0];
        data.columnCount = in.readInt();
        data.orientation = in.readInt();
        data.orientationFixed = in.createBooleanArray()[0];
        data.showCursor = in.createBooleanArray()[0];
        data.masked = in.createBooleanArray()[0];
        data.level = in.readInt();
        data.levelEnabled = in.createBooleanArray()[0];
        data.hint = in.readString();
        data.hintEnabled = in.createBooleanArray()[0];
        return data;
    }

    @Override
    public TransKeyViewDataParcel[] newArray(int size) {
        return new TransKeyViewDataParcel[size];
    }
}
