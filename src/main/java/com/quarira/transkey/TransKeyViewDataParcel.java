/*
 * Carries keypad view settings (type, length limits, labels, messages, layout, masking, level and
 * hint) plus encrypted input bytes across an Android Parcel. writeToParcel writes them in one
 * fixed order. The ViewDataParcelCreator in CREATOR is expected to read them in that same order
 * and with the same types.
 */
package com.quarira.transkey;

import android.os.Parcel;
import android.os.Parcelable;

public class TransKeyViewDataParcel implements Parcelable
{

    int keypadType;
    int inputType;
    int inputMaxLength;
    int inputMinLength;
    String nameLabel;
    /**
     * Starts as a two-element array of nulls and is written whole with writeStringArray.
     */
    String[] choices=new String[2];
    String popupTitle = "";
    byte[] encryptedData;
    int cancelBtnOption;
    int completeBtnOption;
    int viewId;
    boolean disableSymbol;
    boolean disableSpace;
    boolean useRandomNumpad;
    String disableSymbolMessage;
    String maxLengthMessage = "";
    String minLengthMessage = "";
    int pageIndex;

    int width;
    int height;
    int gravity;
    int version;
    boolean fullScreen;
    boolean reversed;
    String keyLabel = "";
    int rowCount;
    boolean rowFixed;
    int columnCount;
    int orientation;
    boolean orientationFixed;
    boolean showCursor;
    boolean masked;
    boolean levelEnabled;
    int level;

    String hint;
    boolean hintEnabled;

    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(keypadType);
        dest.writeInt(inputType);
        dest.writeInt(inputMaxLength);
        dest.writeInt(inputMinLength);
        dest.writeString(this.nameLabel);
        dest.writeStringArray(choices);
        dest.writeString(popupTitle);
        dest.writeByteArray(encryptedData);
        dest.writeInt(cancelBtnOption);
        dest.writeInt(completeBtnOption);
        dest.writeInt(viewId);
        // Each boolean is written as a one-element boolean array, so the reader must read an array
        // of length one for it.
        dest.writeBooleanArray(new boolean[]{disableSymbol});
        dest.writeBooleanArray(new boolean[]{disableSpace});

        dest.writeBooleanArray(new boolean[]{useRandomNumpad});

        dest.writeString(disableSymbolMessage);
        dest.writeString(maxLengthMessage);
        dest.writeString(minLengthMessage);
        dest.writeInt(pageIndex);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(gravity);
        dest.writeInt(version);
        dest.writeBooleanArray(new boolean[]{fullScreen});
        dest.writeBooleanArray(new boolean[]{reversed});

        dest.writeString(keyLabel);
        dest.writeInt(rowCount);
        dest.writeBooleanArray(new boolean[]{rowFixed});

        dest.writeInt(columnCount);
        dest.writeInt(orientation);
        dest.writeBooleanArray(new boolean[]{orientationFixed});
        dest.writeBooleanArray(new boolean[]{showCursor});
        dest.writeBooleanArray(new boolean[]{masked});
        // level is written before levelEnabled, the reverse of their declaration order.
        dest.writeInt(level);
        dest.writeBooleanArray(new boolean[]{levelEnabled});

        dest.writeString(hint);
        dest.writeBooleanArray(new boolean[]{hintEnabled});
    }

    /**
     * Parcel deserialization goes through this creator.
     */
    public static final Parcelable.Creator<TransKeyViewDataParcel> CREATOR
            = new ViewDataParcelCreator();
}
