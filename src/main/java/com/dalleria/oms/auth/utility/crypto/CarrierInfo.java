/*
 * Reads the device's line number and network operator name through TelephonyManager and keeps them
 * in static fields, mapping the operator name to carrier code 83, 75 or 76. Until one of the
 * readCarrier overloads runs, getCarrierCode returns 0 and getPhoneNumber returns null. The first
 * overload takes the number from the device; the second takes it from the caller. All state is
 * static, so every caller sees the values from the most recent readCarrier call, and the singleton
 * instance holds nothing of its own.
 */
package com.dalleria.oms.auth.utility.crypto;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.dalleria.oms.asm.AppLabels;

public class CarrierInfo
{
    public static final int SIM_ABSENT = 0;
    public static final int SIM_PRESENT = 1;
    public static byte carrierCode = 0;
    private static String phoneNumber;
    private static CarrierInfo instance;

    public static CarrierInfo getInstance() {
        if (instance == null) {
            instance = new CarrierInfo();
        }
        return instance;
    }

    public static int getSimState() {
        return CarrierInfo.SIM_ABSENT;
    }

    /**
     * Returns 75, the same code the second operator-name branch assigns.
     */
    public static byte getDefaultCarrierCode() {
        return 75;
    }

    public static void readCarrier(final Context context) {
        final TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(TlvParser.unscramble(""));
        // A null line number, and either of two exact matches, become the empty string, so
        // phoneNumber is non-null for the startsWith check below.
        if ((CarrierInfo.phoneNumber = telephonyManager.getLine1Number()) == null) {
            CarrierInfo.phoneNumber = "";
        }
        else if (CarrierInfo.phoneNumber.equals(AppLabels.unscramble(""))) {
            CarrierInfo.phoneNumber = "";
        }
        else if (CarrierInfo.phoneNumber.equals(TlvParser.unscramble(""))) {
            CarrierInfo.phoneNumber = "";
        }
        if (CarrierInfo.phoneNumber.startsWith(AppLabels.unscramble(""))) {
            // String.replace removes every occurrence of the unscrambled text, not only a leading
            // one.
            CarrierInfo.phoneNumber = CarrierInfo.phoneNumber.replace(TlvParser.unscramble(""), "");
        }
        final String networkOperatorName = telephonyManager.getNetworkOperatorName();
        // The branches are tested in order and the first matching substring wins; an operator name
        // that matches none of them gets 76.
        if (networkOperatorName.indexOf(AppLabels.unscramble("")) != -1) {
            CarrierInfo.carrierCode = 83;
        }
        else if (networkOperatorName.indexOf(TlvParser.unscramble("")) != -1 || (networkOperatorName.indexOf(AppLabels.unscramble("")) == -1 && networkOperatorName.indexOf(TlvParser.unscramble("")) != -1)) {
            CarrierInfo.carrierCode = 75;
        }
        else if (networkOperatorName.indexOf(AppLabels.unscramble("")) != -1) {
            CarrierInfo.carrierCode = 76;
        }
        else {
            CarrierInfo.carrierCode = 76;
        }
        // Logger2.error has an empty body, so nothing is logged, but this argument string is still
        // built.
        Logger2.error(TlvParser.unscramble("") + CarrierInfo.carrierCode + AppLabels.unscramble("") + CarrierInfo.phoneNumber + TlvParser.unscramble("") + telephonyManager.getNetworkOperator() + AppLabels.unscramble("") + telephonyManager.getNetworkOperatorName() + TlvParser.unscramble(""));
    }

    public static byte getCarrierCode() {
        return CarrierInfo.carrierCode;
    }

    public static String getPhoneNumber() {
        return CarrierInfo.phoneNumber;
    }

    /**
     * The caller's number is stored as given, without the blanking and prefix handling of the
     * single-argument overload, so a null argument leaves phoneNumber null.
     */
    public static void readCarrier(final String phoneNumber, final Context context) {
        final String networkOperatorName = ((TelephonyManager)context.getSystemService(AppLabels.unscramble(""))).getNetworkOperatorName();
        if (networkOperatorName.indexOf(TlvParser.unscramble("")) != -1) {
            CarrierInfo.carrierCode = 83;
        }
        else if (networkOperatorName.indexOf(AppLabels.unscramble("")) != -1 || (networkOperatorName.indexOf(TlvParser.unscramble("")) == -1 && networkOperatorName.indexOf(AppLabels.unscramble("")) != -1)) {
            CarrierInfo.carrierCode = 75;
        }
        else if (networkOperatorName.indexOf(TlvParser.unscramble("")) != -1) {
            CarrierInfo.carrierCode = 76;
        }
        else {
            CarrierInfo.carrierCode = 76;
        }
        // phoneNumber is assigned inside the log argument, so removing or moving this call would
        // also drop the assignment.
        Logger2.error(AppLabels.unscramble("") + CarrierInfo.carrierCode + TlvParser.unscramble("") + (CarrierInfo.phoneNumber = phoneNumber) + AppLabels.unscramble(""));
    }
}
