/*
 * Reports and changes the device's mobile-data and Wi-Fi connection state for three actions. A
 * kind argument picks the network: 0 means mobile and 1 means Wi-Fi, and any other value reads as
 * false and changes nothing. Reads go through ConnectivityManager.getNetworkInfo for each type,
 * and isNetworkStatus is true when either one is connected. Changes call
 * WifiManager.setWifiEnabled for Wi-Fi and, for mobile data, a ConnectivityManager method found by
 * reflection.
 */
package com.sz.fspmobile.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.sz.fspmobile.api.base.BaseFSPApi;
import com.sz.fspmobile.api.spec.FSPResult;
import com.sz.fspmobile.api.spec.FSPResult.ErrorCode;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONArray;

/**
 * Network Information Common API Class
 */
public class NetworkApi extends BaseFSPApi {
    /**
     * method Call
     * @param action String
     * @param args JSONArray
     * @param callbackName String
     * @return FSPResult
     */
    @Override
    public FSPResult execute(String action, JSONArray args, String callbackName) {
        try {
            FSPResult fspResult = null;
            if (action.equals("getNetworkStatus")) {
                // Missing or wrongly typed arguments throw JSONException, which the catch below
                // turns into an ERROR result.
                int kind = args.getInt(0);
                fspResult = getNetworkStatus(kind);
            } else if (action.equals("setNetworkStatus")) {
                int kind = args.getInt(0);
                boolean value = args.getBoolean(1);
                fspResult = setNetworkStatus(kind, value);
            }  else if (action.equals("isNetworkStatus")) {
                fspResult = isNetworkStatus();
            } else {
                fspResult = new FSPResult(ErrorCode.INVALID_METHOD);
            }
            return fspResult;
        } catch (Exception e) {
            logger.writeException("CellLocationApi", e);
            return new FSPResult(ErrorCode.ERROR, e.getMessage());
        }
    }
    
    /**
     * get Network Status
     * @param kind int
     * @return FSPResult
     */
    protected FSPResult getNetworkStatus(int kind) {
        // For example, kind 2 matches neither branch, so the reply is OK with "false".
        boolean returnValue = false;
        if (kind == 0) { // mobile
            returnValue = this.isMobileStatus();
        } else if (kind == 1) { // wifi
            returnValue = this.isWifiStatus();
        }
        FSPResult fspResult = new FSPResult(ErrorCode.OK, String.valueOf(returnValue));
        return fspResult;
    }
    
    /**
     * set Network Status
     * @param kind int
     * @return FSPResult
     */
    protected FSPResult setNetworkStatus(int kind, boolean value) {
        if (kind == 0) { // mobile
            this.setMobileStatus(value);
        } else if (kind == 1) { // wifi
            this.setWifiStatus(value);
        }
        // Replies "ok" whatever the kind, because the setters report no outcome.
        FSPResult fspResult = new FSPResult(ErrorCode.OK, "ok");
        return fspResult;
    }
    
    /**
     * Get Connected Status
     * @return FSPResult
     */
    protected FSPResult isNetworkStatus() {
        boolean returnValue = this.isConnected();
        FSPResult fspResult = new FSPResult(ErrorCode.OK, String.valueOf(returnValue));
        return fspResult;
    }
    
    /**
     * Connected Mobile Status
     * @return true-connected, false-not connected
     */
    private boolean isMobileStatus() {
        ConnectivityManager manager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // A device without that network type gives null, which counts as not connected.
        if (network != null && network.isConnected()) {
          return true;
        }
        return false;
      }
    /**
     * Connected Wifi Status
     * @return true-connected, false-not connected
     */
    private boolean isWifiStatus() {
        ConnectivityManager manager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (network != null && network.isConnected()) {
          return true;
        }
        return false;
      } 

    /**
     * Connected Status
     * @return connected true-connected, false-not connected
     */
    private boolean isConnected() {
        // Mobile is checked first and Wi-Fi only if mobile is down; one connected network is
        // enough.
        if (isMobileStatus()) {
          return true;
        }
        if (isWifiStatus()) {
          return true;
        }
        return false;
    }

    /**
     * set Mobile Network Status
     * @param value boolean true-on, false-off
     */
    private void setMobileStatus(boolean value) {
        ConnectivityManager manager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            final Class<?> connectivityManagerClass = ConnectivityManager.class;
            // The method is looked up by name with a boolean parameter and made accessible before
            // it is invoked. If it is absent or the call fails, the exception is printed and
            // nothing else happens.
            final Method setMobileDataEnabledMethod = connectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
            setMobileDataEnabledMethod.setAccessible(true);
            setMobileDataEnabledMethod.invoke(manager, value);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }


    /**
     * set Wifi Network Status
     * @param value boolean true-on, false-off
     */
    private void setWifiStatus(boolean value) {
        WifiManager manager = (WifiManager)getActivity().getSystemService(Context.WIFI_SERVICE);
        // The boolean returned by setWifiEnabled is discarded.
        manager.setWifiEnabled(value);
    }
}
