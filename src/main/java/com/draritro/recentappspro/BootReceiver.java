package com.draritro.recentappspro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Starts startNotificationService after boot; the service itself checks STARTONREBOOT.
 */
public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the boot broadcast starts the service; any other action delivered here is ignored.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            // The service decides from STARTONREBOOT whether to post anything, so this receiver
            // never reads preferences.
            Intent service = new Intent(context, startNotificationService.class);
            // The service calls startForeground from Android O, so it is started as one there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(service);
            } else {
                context.startService(service);
            }
        }
    }
}
