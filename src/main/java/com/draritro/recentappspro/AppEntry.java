/*
 * Wraps one resolved activity and lazily supplies its display label and icon, so lists of
 * launchable apps can be shown and sorted. The constructor derives a component name and package
 * info from the ResolveInfo. getLabel goes through loadLabel, which reads the label through a
 * US-locale copy of the app's resources built by getLocalizedResources. compareTo and toString
 * both rely on getLabel, so sorting costs one label lookup per comparison unless cachedLabel is
 * set.
 */
package com.draritro.recentappspro;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * An activity entry with its label and icon.
 */
public class AppEntry implements Comparable<Object> {
    private Context context;
    private ResolveInfo resolveInfo;
    private ComponentName component = null;
    private PackageInfo packageInfo = null;
    private Drawable icon = null;

    /**
     * Package-visible; when non-null, getLabel returns it without touching the package manager.
     */
    String cachedLabel = null;

    public AppEntry(Context context, ResolveInfo ri) {
        this.context = context;
        this.resolveInfo = ri;
        // With a null ResolveInfo, component and packageInfo stay null, and the getters below,
        // which dereference resolveInfo, would throw.
        if (ri != null) {
            this.component = new ComponentName(ri.activityInfo.applicationInfo.packageName, ri.activityInfo.name);
            try {
                // A package the manager cannot find leaves packageInfo null instead of failing
                // construction.
                this.packageInfo = context.getPackageManager().getPackageInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
    }

    public Resources getLocalizedResources(Resources standardRes) {
        AssetManager assets = standardRes.getAssets();
        DisplayMetrics metrics = standardRes.getDisplayMetrics();
        // Copies the configuration so that setting the locale does not change the resources passed
        // in; the new Resources shares their assets and display metrics.
        Configuration config = new Configuration(standardRes.getConfiguration());
        config.locale = Locale.US;
        return new Resources(assets, metrics, config);
    }

    public String getLabel() {
        if (cachedLabel != null) return cachedLabel;
        String sequence = null;
        try {
            sequence = loadLabel(resolveInfo);
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to the package name when the app's resources cannot be loaded.
            return getPackageName();
        }
        return sequence;

    }

    public String loadLabel(ResolveInfo resolveInfo) throws PackageManager.NameNotFoundException {
        // Starts from resolvePackageName, which is returned unchanged only when activityInfo is
        // null.
        String label = resolveInfo.resolvePackageName;
        if (resolveInfo.activityInfo != null) {
            Resources appRes = context.getPackageManager().getResourcesForApplication(resolveInfo.activityInfo.applicationInfo);
            Resources res = getLocalizedResources(appRes);

            // Prefer the US-locale label, falling back to the app's own resources
            if (resolveInfo.activityInfo.labelRes != 0) {
                String text = res.getString(resolveInfo.activityInfo.labelRes);
                // An empty US-locale string falls back to the default-locale string for the same
                // resource id.
                label = (text != null && !text.equals("")) ? text : appRes.getString(resolveInfo.activityInfo.labelRes);
            } else {
                // Without an activity label resource, the application's own label is used.
                label = resolveInfo.activityInfo.applicationInfo.loadLabel(this.context.getPackageManager()).toString();
            }
        }

        return label;
    }

    public String getActivityName() {
        return resolveInfo.activityInfo.name;
    }

    public String getPackageName() {
        return resolveInfo.activityInfo.packageName;
    }

    @Override
    public int compareTo(Object arg0) {
        // Throws ClassCastException for a non-AppEntry argument; ordering is case-sensitive by
        // label, so "Zebra" sorts before "apple".
        AppEntry appEntry = (AppEntry) arg0;
        return getLabel().compareTo(appEntry.getLabel());
    }

    public ResolveInfo getResolveInfo() {
        return resolveInfo;
    }

    public Drawable getIcon() {
        if (icon == null) {
            try {
                // Loaded once and reused; any failure swaps in the launcher icon, which is then
                // cached as well.
                icon = getResolveInfo().loadIcon(context.getPackageManager());

            } catch (Exception e) {
                icon = context.getResources().getDrawable(R.mipmap.ic_launcher);

            }
        }

        return icon;
    }

    @Override
    public String toString() {
        return getLabel();
    }
}
