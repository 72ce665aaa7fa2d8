/*
 * Sets up, once per process, the static state the rest of the app reads: typeface, preferences,
 * package manager, icon pack loader, and icon shape and color. onCreate's order matters, as
 * appContext and preferences must be assigned before initIconPack, loadShapeType and
 * loadLayerColor, which all read them.
 */
package com.draritro.recentappspro;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.preference.PreferenceManager;

public class myApplication extends Application {
    private static myApplication INSTANCE;

    public static Typeface typeface;

    public static SharedPreferences preferences;
    public static Activity currentActivity;
    public static Context appContext;
    public static PackageManager packageManager;
    public static IconPackLoader iconPackLoader;
    public static int shapeType;
    public static int layerColor;

        public static void loadShapeType(){
            // The stored preference goes through AppUtils.getShapeResId; the circle drawable is
            // the default when nothing is saved.
            shapeType=AppUtils.getShapeResId(preferences.getInt("iconlayershape", R.drawable.icn_shape_circle));
        }
    public static void loadLayerColor(){
        // Falls back to the app's own color resource when no color is saved; needs appContext, so
        // onCreate must have set it.
        layerColor=preferences.getInt("iconlayercolor",myApplication.appContext.getResources().getColor(R.color.guillotine_background));
    }
    /**
     * An empty package name is passed when no icon pack is chosen.
     */
    public static void initIconPack()
    {   iconPackLoader= new IconPackLoader(appContext,preferences.
            getString("iconpackpackagename","")
    );
    }
    public static void reloadIconPack()
    {
        // The loader parses only in its constructor, so a fresh instance is how a changed pack
        // preference takes effect; the old parsed state is dropped.
        iconPackLoader=new IconPackLoader(appContext,preferences.
                getString("iconpackpackagename","")

        );
    }
    private void loadTypeface()
    {
        typeface= Typeface.createFromAsset(getAssets(), "fonts/canaro_extra_bold.otf");
    }
    @Override
    public void onCreate()
    {
        super.onCreate();

        loadTypeface();

        INSTANCE = this;

        appContext = this.getApplicationContext();

        packageManager = appContext.getPackageManager();

        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);

        NotificationHelper.createNotificationChannel();

        initIconPack();
        loadShapeType();
        loadLayerColor();
    }
}
