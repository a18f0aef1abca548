/*
 * Runs as a foreground service that takes MID, MM_KEY and UID from its start intent and uses them
 * to start the card service built by CreateCardServiceIntent. onStartCommand first posts the
 * ongoing notification and then checks the extras. A missing UID, a missing MID or MM_KEY, or an
 * McardException each show a toast and call stopNotificationService, which stops McardHceService
 * and then this service. onDestroy runs the same stop path, so stopping this service also stops
 * McardHceService.
 */
package kr.ac.caldania.kmobile.caps;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import kr.ac.caldania.kmobile.R;
import kr.co.quavilor.mcardsdk.McardHceService;
import kr.co.quavilor.mcardsdk.exception.McardException;
import kr.co.quavilor.mcardsdk.service.CreateCardServiceIntent;

public class QuaviLorNotificationService extends Service {
    /**
     * Text shown on the foreground notification on both branches of the API-level check.
     */
    String notiTitle = "ADT\ucea1\uc2a4 \ubaa8\ubc14\uc77c \ucd9c\uc785\uce74\ub4dc";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each extra falls back to null when the intent or its extras are absent. A START_STICKY
        // restart can deliver a null intent, which then leads to the missing-UID branch.
        Bundle extras = intent != null ? intent.getExtras() : null;
        String m_MID = extras != null ? (String) extras.get("MID") : null;
        String m_MM_KEY = extras != null ? (String) extras.get("MM_KEY") : null;
        String m_M_UID = extras != null ? (String) extras.get("UID") : null;

        // startForeground runs before any parameter check, so every path posts the notification
        // before it may stop. From Oreo a notification needs a channel, so channel 10001 is
        // created at low importance with no badge.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel mChannel = new NotificationChannel("10001", "QUAVILOR Mobile Card", NotificationManager.IMPORTANCE_LOW);

            mChannel.setShowBadge(false);
            mNotificationManager.createNotificationChannel(mChannel );
            final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "10001")
                    .setContentText(notiTitle)
                    .setSmallIcon(R.mipmap.fsp_icon)
                    .setShowWhen(false);

            startForeground(1, builder.build());
        } else {
            Notification notification = new Notification.Builder(getApplicationContext())
                    .setSmallIcon(R.mipmap.fsp_icon)
                    .setContentText(notiTitle)
                    .setShowWhen(false)
                    .build();
            startForeground(1, notification);
        }

        // The fixed type "02" and length 2 are passed unchanged to getCardServiceIntent together
        // with the three extras.
        String m_M_B_TYPE = "02";
        byte m_LC = 2;

        if (m_M_UID == null) {
            Toast.makeText(getApplicationContext(), "UID \uac12\uc774 \uc5c6\uc2b5\ub2c8\ub2e4. uidRequest \ub97c \uba3c\uc800 \uc2e4\ud589 \ud574\uc8fc\uc138\uc694.", Toast.LENGTH_LONG).show();
            stopNotificationService();
        } else {
            if (m_MID != null && m_MM_KEY != null){
                try {
                    Log.d("NotificationService", "nfc service param =  mid : " + m_MID + " , uid : " + m_M_UID);
                    startService(CreateCardServiceIntent.getCardServiceIntent(this, m_MID, m_MM_KEY, m_M_UID, m_M_B_TYPE, m_LC));
                } catch (McardException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "NFC \uc2e4\ud589 \ud30c\ub77c\ubbf8\ud130 \uc911 \uc81c\uc57d\uc870\uac74\uc5d0 \ub9de\uc9c0 \uc54a\ub294 \uac12\uc774 \uc788\uc2b5\ub2c8\ub2e4. \ub85c\uadf8\ub97c \ucc38\uc870\ud558\uc138\uc694. (m_MID, m_MM_KEY, m_M_UID, m_M_B_TYPE, m_LC)", Toast.LENGTH_SHORT).show();
                    stopNotificationService();
                }
            } else {
                Toast.makeText(getApplicationContext(), "MID \ub098 m2Key \uac12\uc774 \uc5c6\uc2b5\ub2c8\ub2e4. cardList \ub97c \uba3c\uc800 \uc2e4\ud589 \ud574\uc8fc\uc138\uc694.", Toast.LENGTH_LONG).show();
                stopNotificationService();
            }
        }
        // START_STICKY lets the system recreate this service if it is killed while still started.
        return START_STICKY;
    }

    public void stopNotificationService() {
        Intent nfcServiceIntent = new Intent(this, McardHceService.class);
        stopService(nfcServiceIntent);
        stopSelf();
    }

    /**
     * Binding is not supported; the service is only ever started.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("NotificationService", "=====onDestroy=====");
        stopNotificationService();
    }
}
