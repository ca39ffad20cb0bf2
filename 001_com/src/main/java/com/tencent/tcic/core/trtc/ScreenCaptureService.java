/*
 * Runs as a foreground service with an ongoing, low-importance notification for as long as it
 * stays started, so the code that starts and stops it around screen sharing keeps the app in the
 * foreground. Each start command builds the channel and notification again and calls
 * startForeground with the same id, so repeated starts replace a single notification. onDestroy
 * takes the service out of the foreground again. The service cannot be bound.
 */
package com.tencent.tcic.core.trtc;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.tencent.tcic.common.log.Logger;

/**
 * Foreground service kept running while the screen is shared, so screen projection runs under a
 * foreground service. Started before capture starts and stopped after it stops.
 */
public class ScreenCaptureService extends Service {

    public static final String TAG = "TCICScreenCaptureService";
    public static final String CHANNEL_ID = "tcic_screen_capture";
    public static final int NOTIFICATION_ID = 1001;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.i(TAG, "onStartCommand", "");
        // Notification channels exist only from Android O; on older versions NotificationCompat
        // ignores the channel id passed to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Screen capture",
                    NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
        }
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.presence_video_online)
                .setContentTitle("Screen capture")
                .setContentText("Sharing the screen")
                .setOngoing(true)
                .build();
        startForeground(NOTIFICATION_ID, notification);
        // If the process is killed, the system does not restart the service, so sharing has to
        // start it again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Logger.i(TAG, "onDestroy", "");
        // true also removes the ongoing notification when the service leaves the foreground.
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
