/*
 * Fills Robolectric's shadow package manager with fake packages, each with a label, a solid-colour
 * icon and a Main activity. That activity's MAIN intent filter carries the given category, so
 * queries for home or launcher activities find it. bringToFront moves the main looper clock on,
 * then hands a window-state-changed event for the package straight to the accessibility service,
 * as the system would.
 */
package com.draritro.recentappspro;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.accessibility.AccessibilityEvent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Installs what a phone has: a home launcher and apps with a launcher activity and an icon, and
 * brings an app to the front as the system tells the accessibility service.
 */
public class TestApps {
    public static final String HOME = "com.example.launcher";

    public static void installHome() {
        install(HOME, "Launcher", Intent.CATEGORY_HOME);
    }

    public static void install(String pkg, String label) {
        install(pkg, label, Intent.CATEGORY_LAUNCHER);
    }

    /**
     * Returns the Main component that was registered, so callers can start or match it.
     */
    public static ComponentName install(String pkg, String label, String category) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // Without a label resource, this non-localized label is what the package manager reports
        // as the app's name.
        info.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(info);
        Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        // The red channel comes from the package name's length. For example,
        // "com.example.launcher" has 20 characters, and 800 % 256 gives 32. "com.example.mail" and
        // "com.example.maps" both have 16 characters, so both get 128 and share a colour.
        icon.eraseColor(Color.rgb(pkg.length() * 40 % 256, 120, 200));
        pm.setApplicationIcon(pkg, new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), icon));
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(category);
        // DEFAULT is added because implicit intents only resolve to activities whose filter
        // includes CATEGORY_DEFAULT.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(component, filter);
        return component;
    }

    public static void bringToFront(DieselAccessibilityService service, String pkg, long secondsLater) {
        // Tasks due within the interval run first, so the service sees the event secondsLater
        // after the previous one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(secondsLater));
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(pkg);
        // The class name matches the component that install registers for the package.
        event.setClassName(pkg + ".Main");
        service.onAccessibilityEvent(event);
    }
}
