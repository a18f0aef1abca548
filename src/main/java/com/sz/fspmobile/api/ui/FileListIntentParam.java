/*
 * Parcelable carrier for the file picker's options, a comma-separated extension list and a
 * single-pick flag, passed as an intent extra.
 */
package com.sz.fspmobile.api.ui;

import android.os.Parcel;
import android.os.Parcelable;

public class FileListIntentParam implements Parcelable {
	private String fileExtensions;
	private boolean singleMode = false;
	
	public FileListIntentParam() {
	}
	
	public FileListIntentParam(Parcel in) {
		readFromParcel(in);	
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(fileExtensions);
		// The flag travels as "Y" or "N", and readFromParcel must read the two strings in this
		// same order; anything but "Y", including null, reads back as false.
		dest.writeString(singleMode ? "Y" :"N");
	}

	@Override
	public int describeContents() {
		return 1022;
	}
	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public FileListIntentParam createFromParcel(Parcel in) {
			return new FileListIntentParam(in);
		}

		public FileListIntentParam[] newArray(int size) {
			return new FileListIntentParam[size];
		}
	};

	private void readFromParcel(Parcel in) {
		fileExtensions = in.readString();
		String str = in.readString();
		singleMode = (str != null && str.equals("Y")) ? true : false;
	};

	public String getFileExtensions() {
		return fileExtensions;
	}

	public void setFileExtensions(String fileExtensions) {
		this.fileExtensions = fileExtensions;
	}

	public boolean isSingleMode() {
		return singleMode;
	}

	public void setSingleMode(boolean singleMode) {
		this.singleMode = singleMode;
	}
}
