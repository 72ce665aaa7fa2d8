/*
 * Refills the notification's app slots in preferences from the recent or most-used app list,
 * leaving alone any slot the user pinned. clearPinnedApps removes the package, label and shortcut
 * entries of every unpinned slot from img0 to img18, along with their notification-image twins.
 * updatePinnedApps then writes the first row's apps to img1 onward. When the second row is on, it
 * writes the next row from img11 onward. Settings are read from myApplication.preferences, and
 * each method commits its edits once at the end.
 */
package com.draritro.recentappspro;

import android.content.SharedPreferences;

import com.draritro.recentappspro.model.RecentApp;

import java.util.List;

public class PinnedAppsHelper {
    public static void updatePinnedApps(SharedPreferences prefs) {
        clearPinnedApps(prefs);

        // Row width defaults to 5 apps when it was never set.
        int appPerRow = myApplication.preferences.getInt("APPSPERROW", 5);

        List<RecentApp> recentApps;
        // The "ismostusedapps" setting decides the source: the most-used list when true, the
        // recent list when false or unset.
        if (myApplication.preferences.getBoolean("ismostusedapps", false)) {
            recentApps = RecentApp.getTopUsedApps();
        } else {
            recentApps = RecentApp.getRecentApps();
        }

        SharedPreferences.Editor editor = myApplication.preferences.edit();
        int total = 0;
        for (int i = 0; i < recentApps.size(); i++) {
            if (myApplication.preferences.getBoolean("isSecondRowEnable", false)) {
                // With the second row on, total jumps to 10 at the first app past the first row,
                // so the second row fills img11 on; apps past both rows are left out.
                if (i >= appPerRow * 2) {
                    break;
                }
                // Worked case with 5 per row: i=0..4 fill img1..img5. At i=5 the inner loop adds
                // 5, so total reaches 10 and this app goes to img11. At i=6 the loop adds one,
                // sees total>10, takes it back and leaves total at 11, so the app goes to img12.
                if (i >= appPerRow) {
                    for (int j = i; j < 10; j++) {
                        total++;
                        if (total > 10) {
                            total--;
                            break;
                        }
                    }
                }
            } else {
                if (i >= appPerRow) {
                    break;
                }
            }
            total++;
            String key = "img" + total;

            // A non-empty is_pinned_ entry marks a slot the user pinned. That slot keeps its
            // stored app, and the recent app at this position is dropped rather than moved to
            // another slot, because total has already advanced.
            String applicationPackageName = myApplication.preferences.getString("is_pinned_" + key + "_appselected", "");

            if (applicationPackageName.length() <= 0) {
                editor.putString(key + "_appselected", recentApps.get(i).getPackageName());
                editor.putString(key + "_resultselectedpackagelabel", recentApps.get(i).getTitle());

                editor.putString(HomeFragment.notificationImageKey(key) + "_resultselectedpackagelabel", recentApps.get(i).getTitle());
                editor.putString(HomeFragment.notificationImageKey(key) + "_appselected", recentApps.get(i).getPackageName());
            }
        }
        // One commit writes every slot synchronously, so anything that redraws the notification
        // right after this call sees the new values.
        editor.commit();
    }

    /**
     * Reads the pin markers from myApplication.preferences but removes entries through the editor
     * of the prefs passed in.
     */
    public static void clearPinnedApps(SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit();
        // Checks slots "img0" to "img18", covering every slot updatePinnedApps can write.
        for (int i = 0; i < 19; i++) {
            String key = "img" + i;

            String applicationPackageName = myApplication.preferences.getString("is_pinned_" + key + "_appselected", "");

            // Pinned slots are skipped, so their package, label and shortcut entries survive the
            // refill.
            if (applicationPackageName.length() <= 0) {
                if (prefs.contains(key + "_appselected")) {
                    editor.remove(key + "_appselected");
                }
                if (prefs.contains(key + "_resultselectedpackagelabel")) {
                    editor.remove(key + "_resultselectedpackagelabel");
                }
                if (prefs.contains(HomeFragment.notificationImageKey(key) + "_resultselectedpackagelabel")) {
                    editor.remove(HomeFragment.notificationImageKey(key) + "_resultselectedpackagelabel");
                }
                if (prefs.contains(HomeFragment.notificationImageKey(key) + "_appselected")) {
                    editor.remove(HomeFragment.notificationImageKey(key) + "_appselected");
                }
                if (prefs.contains(key + "_isshortcut")) {
                    editor.remove(key + "_isshortcut");
                }
                if (prefs.contains(HomeFragment.notificationImageKey(key) + "_isshortcut")) {
                    editor.remove(HomeFragment.notificationImageKey(key) + "_isshortcut");
                }
            }
        }
        editor.commit();
    }

}
