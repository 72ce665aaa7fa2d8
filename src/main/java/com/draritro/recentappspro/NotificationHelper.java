/*
 * Looks up the system NotificationManager once through myApplication.appContext and keeps it in a
 * static field. On Android O and later it registers one low-importance notification channel with
 * lights and sound turned off and public lockscreen visibility. Both entry points are static, so
 * callers never need an instance of this ContextWrapper.
 */
package com.draritro.recentappspro;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

public class NotificationHelper extends ContextWrapper {
    private static NotificationManager notificationManager;

    public static void createNotificationChannel() {
        // create Notification Channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel androidChannel = new NotificationChannel("com.example.recentappspro.DIESELPRO", "DIESEL CHANNEL PRO", NotificationManager.IMPORTANCE_LOW);

            // Sets whether notifications posted to this channel should display notification lights
            androidChannel.enableLights(false);
            // A null sound URI with null attributes gives the channel no sound at all, which
            // matches the low importance set above.
            androidChannel.setSound(null, null);

            // Sets whether notifications posted to this channel appear on the lockscreen or not
            androidChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            getNotificationManager().createNotificationChannel(androidChannel);
        }
    }

    protected NotificationHelper() {
        super(null);
    }

    public static NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            // Cached after the first call, so myApplication.appContext must already be set when
            // this first runs.
            notificationManager = (NotificationManager) myApplication.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }
}
