package com.quarira.transkey.crypto2;

import android.content.Intent;

public class IntentHolder {

    private static IntentHolder INSTANCE = new IntentHolder();
    private int resultCode = 0;
    private Intent resultIntent = null;



    // Resets the stored result code and intent
    public void reset() {
        resultCode = 0;
        resultIntent = null;
    }

    // Sets the stored intent
    public void setResultIntent(Intent intent) {
        resultIntent = intent;
    }

    // Sets the intent result code
    public void setResultCode(int code) {
        resultCode = code;
    }


    private IntentHolder() {	
    }

    public static IntentHolder getInstance() {
        return INSTANCE;
    }

    // Gets the stored intent
    public Intent getResultIntent()
    {
        return resultIntent;
    }

    // Gets the stored result code
    public int getResultCode()
    {
        return resultCode;
    }

}
