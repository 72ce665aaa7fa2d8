/*
 * Service that, once started, on a worker thread refreshes the app's two notification layouts when
 * its preferences allow it, then stops itself. On Android O and later it first enters the
 * foreground. The running flag is shared by service and worker, and the worker's loop makes at
 * most one pass because it clears the flag after the first.
 */
package com.draritro.recentappspro;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;

public class startNotificationService extends Service
{
    private boolean running;
    public startNotificationService()
    {
        running = true;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        running = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        super.onStartCommand(intent, flags, startId);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // On O and later a started service must call startForeground soon after starting; the
            // notification uses a fixed id and empty title and text on this channel id.
            startForeground(93331,new Notification.Builder(this,"com.example.recentappspro.DIESELPRO")
                    .setContentTitle("").setContentText("").build());
        }

        running  = true;

        Thread notificationThread = new Thread(new StartupNotificationTask(intent));
        notificationThread.start();

        // START_NOT_STICKY: the system does not recreate the service if it is killed after this
        // returns.
        return Service.START_NOT_STICKY;
    }

    private class StartupNotificationTask implements Runnable
    {
        Intent intent;
        StartupNotificationTask(Intent intent)
        {
            this.intent = intent;
        }
        public void showNotifications(Context context,Intent intent)
        {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // STARTONREBOOT defaults to false and isAppON to true, so refreshing needs
            // STARTONREBOOT explicitly enabled.
            if(preferences.getBoolean("STARTONREBOOT",false) &&
                    preferences.getBoolean("isAppON",true))
            {
                HomeFragment.updateNotification(context,"notification_layout");
                HomeFragment.updateNotification(context,"notification_second_layout");
            }
        }
        @Override
        public void run()
        {
            try
            {
                while (running)
                {
                    showNotifications(getApplicationContext(),intent);
                    running = false;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                // Runs even when showNotifications throws, so the service always ends after one
                // pass instead of lingering.
                getApplicationContext().stopService(intent);
            }
        }
    }
}
