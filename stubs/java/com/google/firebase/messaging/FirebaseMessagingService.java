// Stand-in for Firebase Cloud Messaging (not served by Maven Central): a Service that turns the host's
// delivery intents into onNewToken / onMessageReceived calls on a worker thread, as the real one does.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public static final String ACTION_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
    public static final String EXTRA_TOKEN = "token";

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (intent != null && ACTION_NEW_TOKEN.equals(intent.getAction())) {
                        onNewToken(intent.getStringExtra(EXTRA_TOKEN));
                    } else if (intent != null) {
                        onMessageReceived(new RemoteMessage(intent.getExtras()));
                    }
                } finally {
                    stopSelf(startId);
                }
            }
        }, "FirebaseMessaging").start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
