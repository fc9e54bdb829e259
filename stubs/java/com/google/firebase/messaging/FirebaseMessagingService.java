/*
 * Turns each start intent into a RemoteMessage, shows any notification part, then always calls
 * onMessageReceived; Firebase shows a notification message only while the app is in the
 * background, and then skips onMessageReceived.
 */
package com.google.firebase.messaging;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

/**
 * Stand-in for Firebase's messaging service (not served): each start delivers the intent's
 * extras as one message. A message with a notification part is shown as a notification that
 * opens the app; every message is then handed to onMessageReceived.
 */
public class FirebaseMessagingService extends Service {
    private static final String CHANNEL = "fcm_default_channel";

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            RemoteMessage message = new RemoteMessage(intent.getExtras());
            if (message.getNotification() != null) {
                showNotification(message.getNotification());
            }
            onMessageReceived(message);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void showNotification(RemoteMessage.Notification n) {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, "Messages", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        Notification.Builder b = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(this, CHANNEL) : new Notification.Builder(this);
        b.setSmallIcon(getApplicationInfo().icon != 0 ? getApplicationInfo().icon : android.R.drawable.sym_def_app_icon)
                .setContentTitle(n.getTitle())
                .setContentText(n.getBody())
                .setAutoCancel(true);
        if (launch != null) {
            b.setContentIntent(PendingIntent.getActivity(this, 0, launch, PendingIntent.FLAG_IMMUTABLE));
        }
        nm.notify(CHANNEL.hashCode(), b.build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
