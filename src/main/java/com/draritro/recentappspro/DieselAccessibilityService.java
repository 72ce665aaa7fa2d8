/*
 * Tracks which installed app is in the foreground and records each switch as an app usage. The
 * service listens for window state changes, keeps at most one event per two-second window, and
 * passes the event's package and class to recordUsage. recordUsage stores the open, replaces the
 * stored recent-app row, updates pinned apps and refreshes both notification layouts. A screen
 * receiver registered in onServiceConnected sends screen on and off broadcasts through the same
 * recordUsage path under the package name "screenoff".
 */
package com.draritro.recentappspro;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.accessibility.AccessibilityEvent;

import com.draritro.recentappspro.model.RecentApp;

public class DieselAccessibilityService extends AccessibilityService {

    BroadcastReceiver screenReceiver;
    String foregroundPackage = "";
    /**
     * Last foreground package that is not the home launcher.
     */
    String currentPackage = "";
    RecentApp currentUsage;
    String eventPackage = "";
    String eventClass = "";
    long usageStart = 0;

    /**
     * Time of the last accepted window event, used by the two-second throttle.
     */
    long lastEventTime = 0;

    RecentApp newUsage = null;

    //Fires for each event
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        switch (event.getEventType()) {
            case AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED:
                // Events within 2000 ms of the last accepted one are dropped: after one accepted
                // at 10000 ms, an event at 11500 is ignored and one at 12001 is taken. The time is
                // updated before the install check, so an event from an app that is not installed
                // still starts a new window.
                if (System.currentTimeMillis() > lastEventTime + 2000) {
                    lastEventTime = System.currentTimeMillis();

                    // Null package or class names become empty strings.
                    eventPackage = event.getPackageName() != null ? event.getPackageName().toString() : "";
                    eventClass = event.getClassName() != null ? event.getClassName().toString() : "";

                    if (HomeFragment.isAppInstalled(eventPackage)) {
                        foregroundPackage = eventPackage;
                        recordUsage(foregroundPackage, eventClass);
                    }

                }

                break;
            default:

                break;
        }
    }

    public void recordUsage(String foregroundPackage, final String eventClass) {
        try {
            String homeAppPackage = AppUtils.getHomePackageName(myApplication.appContext);

            // The home launcher is still recorded but, compared case-insensitively, never replaces
            // currentPackage.
            if (!foregroundPackage.equalsIgnoreCase(homeAppPackage)) {
                currentPackage = foregroundPackage;
            }

            usageStart = System.currentTimeMillis();

            // The previous app comes from the "lastapp" preference; recordAppOpen receives its
            // stored row along with the new package and start time.
            RecentApp.recordAppOpen(foregroundPackage, usageStart,
                    RecentApp.findByPackage(myApplication.preferences.getString("lastapp", "")));

            currentUsage = RecentApp.findByPackage(foregroundPackage);

            newUsage = new RecentApp();
            newUsage.setLastOpenTime(usageStart);
            newUsage.setDescription(eventClass);
            newUsage.setPackageName(foregroundPackage);


            // Builds the new usage row from this event and passes it with the stored row found
            // after recordAppOpen ran, so time just charged to this app is kept.
            RecentApp.replaceRecentApp(newUsage, currentUsage);


            PinnedAppsHelper.updatePinnedApps(myApplication.preferences);

            HomeFragment.updateNotification(getApplicationContext(), "notification_layout");

            HomeFragment.updateNotification(getApplicationContext(), "notification_second_layout");
        } catch (Exception e) {
            // Any failure in these steps is printed and swallowed, so one bad event does not stop
            // the service.
            e.printStackTrace();
        }


    }


    @Override
    public void onInterrupt() {

    }

    @Override
    protected void onServiceConnected() {

        super.onServiceConnected();
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        // Only window state changes are delivered, matching the single case handled in
        // onAccessibilityEvent.
        info.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            info.flags = AccessibilityServiceInfo.FLAG_INCLUDE_NOT_IMPORTANT_VIEWS;
        }

        screenReceiver = new ScreenStateReceiver();
        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // Registered here and released in onDestroy.
        registerReceiver(screenReceiver, screenFilter);


        setServiceInfo(info);
    }


    public class ScreenStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = "";
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF) ||
                    intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                // Both screen on and screen off are recorded as "screenoff", used as both package
                // and class.
                intentAction = "screenoff";

                recordUsage(intentAction, intentAction);
            }

        }
    }

    @Override
    public void onDestroy() {
        // Releases the screen receiver that onServiceConnected registered.
        unregisterReceiver(screenReceiver);
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // From Android O on, the service runs in the foreground with an empty notification on a
        // fixed channel id and notification id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "com.example.recentappspro.DIESELPRO";
            Notification notification =
                    new Notification.Builder(this, CHANNEL_ID)
                            .setContentTitle("")
                            .setContentText("")
                            .build();

            startForeground(93331, notification);
        }

    }
}
