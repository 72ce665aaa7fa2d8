/*
 * Keeps a blacklist of package names in one shared preference, stored as names each followed by
 * '~', and rebuilds BlacklistedApp objects from it on demand. Every static operation reparses the
 * whole string through getBlacklist. Add and remove rewrite the string entirely with a synchronous
 * commit, so the preference string is the only shared state.
 */
package com.draritro.recentappspro.model;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.draritro.recentappspro.myApplication;

import java.util.ArrayList;
import java.util.List;

public class BlacklistedApp {
    private String packageName;
    private ApplicationInfo applicationInfo;

    public BlacklistedApp() {
    }

    public BlacklistedApp(String pkgName) {
        packageName = pkgName;
    }

    /**
     * Prepends without checking for duplicates: with 'a~b~' stored, adding c writes 'c~a~b~', and
     * adding a again writes 'a~a~b~'.
     */
    public static void addToBlacklist(BlacklistedApp app) {
        List<BlacklistedApp> blacklist = getBlacklist();
        blacklist.add(0, app);
        String packageNames = "";
        for (int i = 0; i < blacklist.size(); i++) {
            packageNames += blacklist.get(i).packageName + "~";
        }
        myApplication.preferences.edit().putString("blacklistedpackages", packageNames).commit();
    }

    public static List<BlacklistedApp> getBlacklist() {
        String pkgs = myApplication.preferences.getString("blacklistedpackages", "");
        String[] packages = pkgs.split("~");
        List<BlacklistedApp> blacklistedApps = new ArrayList<>();
        for (int i = 0; i < packages.length; i++) {
            // Skips empty tokens, which an empty preference yields as a single empty string.
            if (packages[i].length() == 0) continue;
            BlacklistedApp app = new BlacklistedApp();
            app.setPackageName(packages[i]);
            try {
                // A package that is not installed stays listed with a null applicationInfo, since
                // the lookup failure is ignored.
                ApplicationInfo applicationInfo = myApplication.appContext.getPackageManager().getApplicationInfo(packages[i], 0);
                app.setApplicationInfo(applicationInfo);
            } catch (PackageManager.NameNotFoundException e) {
            }
            blacklistedApps.add(app);
        }
        return blacklistedApps;
    }

    public static void removeFromBlacklist(String pkg) {
        List<BlacklistedApp> blacklist = getBlacklist();
        String packageNames = "";
        for (int i = 0; i < blacklist.size(); i++) {
            // Matches ignoring case and drops every copy, so duplicates left by addToBlacklist are
            // removed at once.
            if (!pkg.equalsIgnoreCase(blacklist.get(i).packageName))
                packageNames += blacklist.get(i).packageName + "~";
        }
        myApplication.preferences.edit().putString("blacklistedpackages", packageNames).commit();
    }

    /**
     * Reparses the preference on each call.
     */
    public static boolean isBlacklisted(String pkg) {
        List<BlacklistedApp> blacklist = getBlacklist();
        boolean blackListed = false;
        for (BlacklistedApp app : blacklist) {
            if (app.getPackageName().equalsIgnoreCase(pkg)) {
                blackListed = true;
                break;
            }
        }
        return blackListed;
    }

    public String getPackageName() {
        return packageName;
    }


    public void setApplicationInfo(ApplicationInfo applicationInfo) {
        this.applicationInfo = applicationInfo;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
