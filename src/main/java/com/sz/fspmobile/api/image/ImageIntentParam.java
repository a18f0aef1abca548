/*
 * Carries image-picker options between components as a Parcelable: a single-selection flag and an
 * optional File. The flag is written as the string "Y" or "N" and the File through Java
 * serialization. readFromParcel must read them in that same order.
 */
package com.sz.fspmobile.api.image;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class ImageIntentParam implements Parcelable {
    private boolean singleMode = false;
    private File extFile;

    public ImageIntentParam() {
    }

    public ImageIntentParam(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString((singleMode == false) ? "N" : "Y");
        dest.writeSerializable(this.extFile);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private void readFromParcel(Parcel in) {
        String temp = in.readString();
        // Any string other than "Y", including null, gives multi-select mode.
        this.singleMode = (temp != null && temp.equals("Y"));
        this.extFile = (File)in.readSerializable();
    }

    public boolean isSingleMode() {
        return singleMode;
    }
    public void setSingleMode(boolean singleMode) {
        this.singleMode = singleMode;
    }

    public File getExtFile() {
        return extFile;
    }

    public void setExtFile(File extFile) {
        this.extFile = extFile;
    }


    /**
     * Android uses this creator to rebuild the object from a Parcel and to make arrays of it. Each
     * rebuild goes through the Parcel constructor.
     */
    public static final Creator CREATOR = new Creator() {
        public ImageIntentParam createFromParcel(Parcel in) {
            return new ImageIntentParam(in);
        }
        public ImageIntentParam[] newArray(int size) {
            return new ImageIntentParam[size];
        }
    };
}
