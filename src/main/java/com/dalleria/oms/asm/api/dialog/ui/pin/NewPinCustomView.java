package com.dalleria.oms.asm.api.dialog.ui.pin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dalleria.oms.OMSPinDesign;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The PIN pad of NewPinActivity: the user enters a PIN (when setting one, the PIN rules of OMSPinDesign apply);
 * the answer goes to the result receiver as {"data": {"resultCode": 0 | 1 (cancel), "passcode": SHA-256 of the PIN}}.
 */
public class NewPinCustomView extends LinearLayout {
    public static final int MIN_LENGTH = 6;

    private ResultReceiver mResultReceiver;
    private EditText mPinEdit;
    private String mRequest;

    public NewPinCustomView(Context context) {
        super(context);
    }

    public NewPinCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewPinCustomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** 0: verify a PIN, 1: set a PIN. */
    public int getMode() {
        return 0;
    }

    public void setResultReceiver(ResultReceiver receiver) {
        mResultReceiver = receiver;
    }

    public void process(Intent intent) {
        mRequest = intent.getStringExtra(NewPinActivity.PIN_INTENT_KEY_REQ);
        setOrientation(VERTICAL);
        mPinEdit = new EditText(getContext());
        mPinEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        addView(mPinEdit);
        Button ok = new Button(getContext());
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> submit(mPinEdit.getText().toString()));
        addView(ok);
    }

    private boolean isSetting() {
        return getMode() == 1 || "setup".equals(mRequest) || "reg".equals(mRequest);
    }

    /** Whether the PIN breaks a rule of OMSPinDesign (too short, one repeated digit, consecutive digits). */
    static boolean breaksRules(String pin, OMSPinDesign design) {
        if (pin.length() < MIN_LENGTH) {
            return true;
        }
        boolean same = true;
        boolean up = true;
        boolean down = true;
        for (int i = 1; i < pin.length(); i++) {
            int step = pin.charAt(i) - pin.charAt(i - 1);
            same &= step == 0;
            up &= step == 1;
            down &= step == -1;
        }
        return (same && !design.isUseSamePin()) || ((up || down) && !design.isUseConsecutivePin());
    }

    void submit(String pin) {
        if (isSetting() && breaksRules(pin, OMSPinDesign.getInstance())) {
            mPinEdit.setText("");
            mPinEdit.setError(getContext().getString(kr.ac.caldania.kmobile.R.string.oms_pin_rule));
            return;
        }
        Bundle data = new Bundle();
        data.putInt("resultCode", 0);
        try {
            data.putByteArray("passcode", MessageDigest.getInstance("SHA-256").digest(pin.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            data.putInt("resultCode", -3);
        }
        send(data);
    }

    public void _doCancel() {
        Bundle data = new Bundle();
        data.putInt("resultCode", 1);
        send(data);
    }

    private void send(Bundle data) {
        if (mResultReceiver == null) {
            return;
        }
        Bundle result = new Bundle();
        result.putBundle("data", data);
        mResultReceiver.send(0, result);
        mResultReceiver = null;
    }
}
