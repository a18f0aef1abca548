/*
 * Receives platform location updates through one shared LocationListener and routes each fix to
 * the right callback name. Three names are held: one for continuous tracking, set by start; one
 * for a single current-location request, set by getLocation; and one for provider status events,
 * set through setGpsEventCallbackName. Both start and getLocation pick a provider and check that
 * it is enabled. They then ask for location permissions through TedPermission and register for
 * updates only once those are granted. onLocationChanged serves a pending one-shot request first
 * and then restores tracking, and the provider callbacks forward status changes to the event
 * callback.
 */
package com.sz.fspmobile.api;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.sz.fspmobile.R;
import com.sz.fspmobile.log.Logger;
import com.sz.fspmobile.util.DialogHelper;

import java.util.ArrayList;

/**
 * GPS Location Listener.
 */
public class GpsListener implements LocationListener {
    /** singleton object */
    private static GpsListener sharedInstance;

    /** LocationManager object */
    private LocationManager locationManager;

    /** GPS running status */
    private boolean mRunning = false;

    /** GpsApi object */
    private GpsApi gpsApi = null;

    /**
     * GPS Location Call callBack name<br>
     * GPS Call Before, GPS Location information Set
     */
    private String gpsCallbackName = null;
    
    /** GPS callback keep, status changed event */
    private String gpsEventCallbackName = null;
    
    /** gps current location callback */
    private String gpsCurrentCallbackName = null;

    /** continuous tracking provider and options */
    private String trackingProvider = null;
    /**
     * Tracking options saved by start, so onLocationChanged can register tracking again after a
     * one-shot request removes updates. minTime is in milliseconds and minDistance in metres, as
     * LocationManager takes them.
     */
    private long trackingMinTime = 0L;
    private float trackingMinDistance = 0.0f;
    
    /**
     * location provider name
     */
    private String providerName = null;
    
    /**
     * Location object
     */
    private Location location;
    
    /**
     * Constructor
     * @param activity Activity
     */
    private GpsListener(Activity activity) {
        // The LocationManager comes from the first caller's activity and is kept for the life of
        // the singleton.
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        mRunning = false;
        // The provider is chosen here once. start and getLocation re-choose it each time.
        setProviderName();
    }

    /**
     * Singleton Object
     * @param gpsApi GpsApi
     * @return GpsListener
     */
    public static GpsListener getSharedInstance(GpsApi gpsApi) {
        // Created once from the first caller's activity. Every later call only rebinds gpsApi, so
        // results go to the GpsApi that called most recently.
        if (sharedInstance == null) {
            sharedInstance = new GpsListener(gpsApi.getActivity());
        }
        sharedInstance.gpsApi = gpsApi;
        return sharedInstance;
    }

    /**
     * Gps Location Start
     * @param activity Activity
     * @param minTime int
     * @param minDistance float
     * @param callbackName String
     * @return boolean
     */
    public boolean start(final Activity activity, final int minTime, final float minDistance, final String callbackName) {
        // A second start while running returns true at once and keeps the first caller's callback
        // name and options.
        if (mRunning) {
            return true;
        } 
        // mRunning is set before the checks and reset on each failure path in this method.
        mRunning = true;
        setProviderName();
        // A disabled provider shows a dialog and fails immediately; confirming that dialog does
        // not retry start.
        if (canUseGps(activity) == false) {
            mRunning = false;
            return mRunning;
        }
        // Saved before the permission check so the denial handler and onLocationChanged see the
        // tracking state.
        this.gpsCallbackName = callbackName;
        this.trackingProvider = providerName;
        this.trackingMinTime = minTime;
        this.trackingMinDistance = minDistance;
        
        TedPermission.with(activity).setPermissionListener(new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                try {
                    // Registers with the provider chosen at the moment permission is granted; a
                    // SecurityException is only printed.
                    locationManager.requestLocationUpdates(providerName, minTime, minDistance, GpsListener.this);
                } catch (SecurityException ex) {
                    ex.printStackTrace();
                }
            }
    
            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                // Denial undoes the running state and reports a null location, which GpsApi turns
                // into an ERROR result for the caller.
                mRunning = false;
                gpsCallbackName = null;
                gpsApi.onChangedCurrentLocation(null, callbackName);
            }
        }).setDeniedMessage(activity.getString(R.string.fsp_gps_permission)).setPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION).check();       
        // True while the permission answer is still pending; false only if the denial handler has
        // already run.
        return mRunning;
    }
    
    /**
     * set provider name
     */
    private void setProviderName() {
        
        // Prefers the network provider whenever it is enabled and otherwise falls back to GPS,
        // even if GPS is disabled too; canUseGps then catches that case.
        if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            providerName = LocationManager.GPS_PROVIDER;
        } else {
            providerName = LocationManager.NETWORK_PROVIDER;
        }
    }
    
    /**
     * check the location provider status
     */
    private boolean canUseGps(final Activity activity) {
        Logger logger = Logger.getLogger();
        if (providerName == null) {
            logger.write("GpsApi", Log.WARN, "canUseGps:" + "providerName is empty.");
            return false;
        }
        // When the provider is off, a confirm dialog shows the message looked up by key, and
        // confirming opens the system location settings. The method returns false right away
        // without waiting for the user.
        if (!locationManager.isProviderEnabled(providerName)) {
            String message = logger.getMessage("FMAPI00009");
            DialogInterface.OnClickListener dl = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    moveGpsSettingActivity(activity);
                }
            };
            DialogHelper.confirm(activity, message, dl);
            return false;
        }
        return true;
    }

    /**
     * Gps Event Stop
     */
    public void stop() {
        // Updates are removed only when running. Only the tracking callback name is cleared; the
        // one-shot and event names are left as they are.
        if (mRunning) {
            locationManager.removeUpdates(this);
        }
        gpsCallbackName = null;
        mRunning = false;
    }

    /**
     * check location provider status
     * @return true - Use, false - Not Use
     */
    public boolean isUse() {
        // Checks the provider picked at the last setProviderName call without picking again.
        return locationManager.isProviderEnabled(providerName);
    }
    
    /**
     * move gps seting activity
     */
    private void moveGpsSettingActivity(Activity activity) {
        // Opens the system screen where the user can turn location sources on.
        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        activity.startActivity(intent);
    }

    /**
     * get current location
     */
    public void getLocation(final Activity activity, final String callback) {
        // Chooses the provider again on every call, so a network provider turned on since the last
        // call is preferred.
        setProviderName();
        if (!canUseGps(activity)) {
            // Reports failure at once through a null location instead of leaving the caller
            // waiting.
            gpsApi.onChangedCurrentLocation(null, callback);
            return;
        }
        // Only one one-shot request is remembered; a second call before a fix arrives replaces the
        // earlier callback name.
        gpsCurrentCallbackName = callback;
        
        TedPermission.with(activity).setPermissionListener(new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                try {
                    // Zero interval and distance ask for updates as soon as possible;
                    // onLocationChanged removes them after the first fix.
                    locationManager.requestLocationUpdates(providerName, 0L, 0.0f, GpsListener.this);
                } catch (SecurityException ex) {
                    ex.printStackTrace();
                }
            }
    
            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                gpsApi.onChangedCurrentLocation(null, callback);
            }
        }).setDeniedMessage(activity.getString(R.string.fsp_gps_permission)).setPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION).check();
    }
    
    /**
     * Gps Location Change event handler
     */
    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
        try {
            if (gpsApi != null) {
                // A pending one-shot request takes priority: this fix goes only to that callback,
                // and the tracking callback does not receive it.
                if (gpsCurrentCallbackName != null) {
                    gpsApi.onChangedCurrentLocation(location, gpsCurrentCallbackName);
                    // Cleared first so the next fix, from tracking, is routed to
                    // onChangedLocation.
                    gpsCurrentCallbackName = null;
                    // Updates are removed; continuous tracking, if active, is registered again
                    // with its own options.
                    locationManager.removeUpdates(this);
                    if (gpsCallbackName != null) {
                        // Example: start with minTime 5000 and minDistance 10, then getLocation.
                        // After the one-shot fix, updates resume on trackingProvider every 5000 ms
                        // or 10 m.
                        locationManager.requestLocationUpdates(trackingProvider, trackingMinTime, trackingMinDistance, this);
                    }
                } else if (gpsCallbackName != null) {
                    gpsApi.onChangedLocation(location, gpsCallbackName);
                }
            }
        } catch (Exception e) {
            // Any failure while forwarding or registering again is printed and swallowed, so this
            // platform callback does not throw.
            e.printStackTrace();
        }
    }
    
    /**
     * GpsListener status changed event
     * @param status int
     * @param message String
     */
    private void sendStatusChangedEvent(int status, String message) {
        try {
        if (gpsApi != null) {
            // Status events are dropped unless addListener has set an event callback name;
            // failures while sending are ignored.
            if (gpsEventCallbackName != null) {
                gpsApi.onChangedListenrStatus(status, message, gpsEventCallbackName);
            }
        }
        } catch (Exception e) {
        }
    }

    /**
     * provider change status event handler
     */
    @Override
    public void onProviderDisabled(String provider) {
        if (provider == null) {
            return;
        }
        // Only the provider currently in use matters; changes to other providers are ignored. The
        // number 200 is sent as the status along with the message.
        if (provider.equals(providerName) == true) {
            sendStatusChangedEvent(200, "GpsListener: The provider " + provider + " is disabled");
        }
    }

    /**
     * provider change status event handler
     */
    @Override
    public void onProviderEnabled(String provider) {
        if (provider == null) {
            return;
        }
        if (provider.equals(providerName) == true) {
            // Re-enabling the provider marks tracking as running again only if a tracking callback
            // is still set.
            if (gpsCallbackName != null) {
                mRunning = true;
            }
            sendStatusChangedEvent(100, "GpsListener: The provider " + provider + " is enabled");
        }
    } 
    
    /**
     * Provider status Changed event handler
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // The platform status code itself is forwarded as the result status, with a message naming
        // the provider and its state.
        if (status == LocationProvider.OUT_OF_SERVICE) { // service stop
            sendStatusChangedEvent(status, "GpsListener: " + provider + " is OUT OF SERVICE");
        } else if (status == LocationProvider.TEMPORARILY_UNAVAILABLE) { // service stop
            sendStatusChangedEvent(status, "GpsListener: " + provider + " is TEMPORARILY_UNAVAILABLE");
        } else { // ok
            sendStatusChangedEvent(status, "GpsListener: " + provider + " is Available");
        }
    }

    /**
     * GpsListener status changed event messge handler
     * @return callback name
     */
    public String getGpsEventCallbackName() {
        return gpsEventCallbackName;
    }

    /**
     * GpsListener status changed event messge anme set
     * @param gpsEventCallbackName String
     */
    public void setGpsEventCallbackName(String gpsEventCallbackName) {
        this.gpsEventCallbackName = gpsEventCallbackName;
    }
}
