/*
 * Binds a client Context to ScreenLockService as soon as it is constructed, creating the service
 * if needed, and keeps the instance delivered by the connection callback. Binding is asynchronous,
 * so getScreenLockService returns null until onServiceConnected has run, and again after a
 * disconnect; doUnbindService releases the binding.
 */
package com.sz.fspmobile.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public class ScreenLockServiceBinder {

    private ScreenLockService service;
    private boolean isBound = false;
    private Context client;
    private ServiceConnection onService;

    public ScreenLockServiceBinder(Context client){
        this.client = client;
        onService = new ServiceConnection(){
            public void onServiceDisconnected(ComponentName name){
                service = null;
                isBound = false;
            }
            public void onServiceConnected(ComponentName name, IBinder rawBinder) {
                // The cast holds because the service is in the same process and onBind returns its
                // LocalBinder.
                service = ((ScreenLockService.LocalBinder) rawBinder).getService();
            }
        };
        doBindService();
    }

    private void doBindService(){
        if (!isBound) {
            client.bindService(new Intent(client, ScreenLockService.class), onService,
                    Context.BIND_AUTO_CREATE);
            // Marked bound as soon as the request is made, not when the connection arrives, so
            // doUnbindService can release a pending bind.
            isBound = true;
        }
    }

    public void doUnbindService(){
        if (isBound){
            client.unbindService(onService);
            isBound = false;
        }
    }

    public ScreenLockService getScreenLockService()
    {
        return service;
    }
}
