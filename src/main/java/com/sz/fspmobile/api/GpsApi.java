/*
 * Bridges calls named by an action string to the shared GpsListener, and turns its location and
 * provider events back into asynchronous results. execute dispatches the getLocation, start, stop,
 * addListener, removeListener and isUse actions. start and getLocation answer at once with
 * NO_RESULT and keep the callback. The real fix arrives later, when GpsListener calls
 * onChangedLocation or onChangedCurrentLocation with the callback name it stored. Each GpsListener
 * lookup passes this object, so the listener reports to whichever GpsApi used it last. Status
 * events reach onChangedListenrStatus only after addListener has registered a callback name.
 */
package com.sz.fspmobile.api;

import android.app.Activity;
import android.location.Location;

import com.sz.fspmobile.api.base.BaseFSPApi;
import com.sz.fspmobile.api.spec.FSPResult;
import com.sz.fspmobile.api.spec.FSPResult.ErrorCode;
import com.sz.fspmobile.util.JSONHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * GPS Controller class
 */
public class GpsApi extends BaseFSPApi {
    /** last callback name */
    private String callbackName = null;
    
    /**
     * execute the method
     * @param action String
     * @param args org.json.JSONArray
     * @param callbackName String
     * @return FSPResult
     */
    @Override
    public FSPResult execute(String action, JSONArray args, String callbackName) {
        try {
            this.callbackName = callbackName;
            FSPResult fspResult = null;
            if (action.equals("getLocation")) {
                fspResult = getLocation(callbackName);
            }
            else if (action.equals("start")) {
                // start needs an options object at args[0]; if it is missing, JSONArray throws and
                // the catch below turns that into an ERROR result carrying the exception message.
                fspResult = start(args.getJSONObject(0), callbackName);
            } else if (action.equals("stop")) {
                fspResult = stop();
            } else if (action.equals("addListener")) {
                // addListener makes this callback the receiver of provider status events, and the
                // OK reply keeps the callback so those later events can reach it.
                GpsListener gps = GpsListener.getSharedInstance(this);
                gps.setGpsEventCallbackName(callbackName);
                
                fspResult = new FSPResult(ErrorCode.OK);
                fspResult.setKeepCallback(true);
            } else if (action.equals("removeListener")) {
                GpsListener gps = GpsListener.getSharedInstance(this);
                // Clearing the event name stops sendStatusChangedEvent in GpsListener from
                // forwarding anything further.
                gps.setGpsEventCallbackName(null);
                
                fspResult = new FSPResult(ErrorCode.OK);
                
            } else if(action.equals("isUse")) {
                fspResult = isUse();
            }
            else {
                // Unknown action names get INVALID_METHOD instead of an exception.
                fspResult = new FSPResult(ErrorCode.INVALID_METHOD);
            }
            return fspResult;
        } catch (Exception e) {
            logger.writeException("GpsApi", e);
            return new FSPResult(ErrorCode.ERROR, e.getMessage());
        }
    }

    /**
     * GPS Location Start
     * @param option JSONObject with minTime and minDistance
     * @param callbackName String
     * @return FSPResult
     * @throws Exception
     */
    protected FSPResult start(JSONObject option, String callbackName)
        throws Exception {
        Activity activity = getActivity();
        int minTime = JSONHelper.getJsonInt(option, "minTime");
        float minDistance = JSONHelper.getJsonFloat(option, "minDistance");
        GpsListener gps = GpsListener.getSharedInstance(this);
        // Returns false when the chosen provider is disabled, and a settings dialog is shown
        // instead. Returns true when tracking is already running, in which case these options are
        // ignored, or when a permission check has been started.
        boolean isOk = gps.start(activity, minTime, minDistance, callbackName);

        FSPResult fspResult = null;
        if (isOk) {
            // Success carries no data; each later fix is delivered to callbackName through
            // onChangedLocation.
            fspResult = new FSPResult(FSPResult.ErrorCode.NO_RESULT);
            fspResult.setKeepCallback(true);
        } else {
            fspResult = new FSPResult(FSPResult.ErrorCode.ERROR);
        }
        return fspResult;
    }

    /**
     * GPS Location Stop
     * @return FSPResult
     * @throws Exception
     */
    protected FSPResult stop() throws Exception {
        // Replies OK with "true" whether or not tracking was running.
        FSPResult fspResult = new FSPResult(FSPResult.ErrorCode.OK, String
            .valueOf(true));
        GpsListener gps = GpsListener.getSharedInstance(this);
        gps.stop();
        return fspResult;
    }
    
    /**
     * Get current location
     */
    protected FSPResult getLocation(String callback) throws Exception {
        Activity activity = getActivity();
        GpsListener gps = GpsListener.getSharedInstance(this);
        // If no provider can be used, the listener calls onChangedCurrentLocation with null right
        // here, so an error result is sent before this method returns its NO_RESULT reply.
        gps.getLocation(activity, callback);
        FSPResult fspResult = new FSPResult(FSPResult.ErrorCode.NO_RESULT);
        fspResult.setKeepCallback(true);
        return fspResult;
    }
    
    
    /**
     * check gps provider
     */
    protected FSPResult isUse() throws Exception {
        GpsListener gps = GpsListener.getSharedInstance(this);
        // Reports "true" or "false" for the provider the listener last chose; no new choice is
        // made here.
        FSPResult fspResult = new FSPResult(FSPResult.ErrorCode.OK, String
            .valueOf(gps.isUse()));
        return fspResult;
    }

    /**
     * Get current location callback.
     * @param location
     *            Location
     */
    public void onChangedCurrentLocation(Location location, String callbackName) {
        if (callbackName == null) {
            return;
        }
        FSPResult fspResult = null;
        if (location == null) {
            // A null location comes from a disabled provider or a denied permission; the callback
            // gets one ERROR result.
            fspResult = new FSPResult(ErrorCode.ERROR, "Can't use gps.");
            sendAsyncResult(callbackName, fspResult);
            return;
        }

        JSONObject result = new JSONObject();
        double lat = -1, lon = -1;
        if (location != null) {
            lat = location.getLatitude();
            lon = location.getLongitude();
        }
        try {
            result.put("lat", lat);
            result.put("lon", lon);
        } catch (JSONException e) {
        }
        // A one-shot reply: unlike onChangedLocation it does not keep the callback. Example
        // payload: {"lat":37.5,"lon":127.0}.
        fspResult = new FSPResult(ErrorCode.OK, result);
        fspResult.setJsonObject(true);
        sendAsyncResult(callbackName, fspResult);
    }
    
    /**
     * GPS Location callback.
     * 
     * @param location
     *            Location
     */
    public void onChangedLocation(Location location, String callbackName) {
        if (callbackName == null) {
            return;
        }
        JSONObject result = new JSONObject();
        // Tracking updates never send an error: a null location yields {"lat":-1,"lon":-1}, still
        // with OK.
        double lat = -1, lon = -1;
        if (location != null) {
            lat = location.getLatitude();
            lon = location.getLongitude();
        }
        try {
            result.put("lat", lat);
            result.put("lon", lon);
        } catch (JSONException e) {
        }
        
        FSPResult fspResult = new FSPResult(ErrorCode.OK, result);
        fspResult.setKeepCallback(true);
        fspResult.setJsonObject(true);
        sendAsyncResult(callbackName, fspResult);
    }

    /**
     * GpsListener call.
     * 
     * @param status
     *            int
     * @param message
     *            String
     */
    public void onChangedListenrStatus(int status, String message,
        String eventCallName) {
        if (eventCallName != null) {
            // The status number from GpsListener goes straight into the result with its message,
            // and the callback is kept for further events.
            FSPResult fspResult = new FSPResult(status, message);
            fspResult.setKeepCallback(true);
            sendAsyncResult(eventCallName, fspResult);
        }
    }
}
