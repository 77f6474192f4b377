/*
 * When started, it creates a low-importance channel and makes itself a foreground service with an
 * ongoing notification, so Android keeps the process alive while the links are open.
 */
package kr.co.zalderex.mygpsrtk.Ntrip;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import kr.co.zalderex.mygpsrtk.R;

/**
 * Keeps the app in the foreground, with a notification, while the receiver and the caster are linked.
 */
public class NtripService extends Service {
    private static final String CHANNEL_ID = "ntrip";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager manager = getSystemService(NotificationManager.class);
        // Creating a channel that already exists only updates its name, so repeating this on every
        // start changes nothing.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "MyGpsRtk 연결", NotificationManager.IMPORTANCE_LOW));
        Notification notification = new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.mygps101)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("수신기와 NTRIP 캐스터 연결 중")
                .setOngoing(true)
                .build();
        startForeground(1, notification);
        // If Android kills the process, the service is not recreated. onBind returns null, so the
        // service can be started but not bound.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
