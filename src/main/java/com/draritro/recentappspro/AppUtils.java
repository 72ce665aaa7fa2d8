/*
 * Static helpers shared by the app's screens. They map a shape number to an icon drawable, turn
 * drawables into tinted bitmaps, format durations and truncate labels, query the package manager
 * and accessibility settings, and launch store pages, links, an email chooser and an invite
 * screen. Several methods read global state from myApplication (appContext, currentActivity,
 * preferences, packageManager) instead of taking a Context, so that state must be set before they
 * run. Launch helpers that catch ActivityNotFoundException show a toast instead of throwing.
 */
package com.draritro.recentappspro;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.accessibility.AccessibilityManager;
import android.widget.Toast;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class AppUtils {


    /**
     * Shapes 1 to 12 each map to one drawable; 0 and any other number fall back to the circle.
     */
    public static int getShapeResId(int shapeId) {
        int resourceId = R.drawable.icn_shape_circle;
        switch (shapeId) {
            case 1:
                resourceId = R.drawable.icn_shape_square;
                break;

            case 2:
                resourceId = R.drawable.icn_shape_roundcorner_square;
                break;

            case 3:
                resourceId = R.drawable.icn_shape_ace;
                break;
            case 4:
                resourceId = R.drawable.icn_shape_heart;
                break;
            case 5:
                resourceId = R.drawable.icn_vertical_ractangle;
                break;

            case 6:
                resourceId = R.drawable.icn_horizontal_ractangle;
                break;

            case 7:
                resourceId = R.drawable.icn_shape_bag;
                break;
            case 8:
                resourceId = R.drawable.icn_shape_star;
                break;
            case 9:
                resourceId = R.drawable.icn_shape_apple;
                break;
            case 10:
                resourceId = R.drawable.icn_shape_dogear;
                break;
            case 11:
                resourceId = R.drawable.icn_shape_folder;
                break;
            case 12:
                resourceId = R.drawable.icn_shape_squarebreak;
                break;
        }
        return resourceId;
    }


    /**
     * Looks the name up as an 'id' resource in the app's own package; getIdentifier returns 0 when
     * no such id exists.
     */
    public static int getIdResId(String idName, Resources res) {
        return res.getIdentifier(idName, "id", myApplication.appContext.getPackageName());
    }

    /**
     * Loads the drawable from the application resources, converts it with drawableToBitmap and
     * returns the filtered copy from applyColorFilter.
     */
    public static Bitmap getTintedBitmap(int color, int drawableId) {
        Drawable d = myApplication.appContext.getResources().getDrawable(drawableId);
        Bitmap bitmap = drawableToBitmap(d);
        return applyColorFilter(bitmap, color);
    }

    public static Bitmap applyColorFilter(Bitmap src, int color) {
        // The copy spans width-1 by height-1, so the result is one pixel narrower and one pixel
        // shorter than src.
        Bitmap dest = Bitmap.createBitmap(src, 0, 0,
                src.getWidth() - 1, src.getHeight() - 1);
        Paint p = new Paint();
        // LightingColorFilter multiplies each RGB channel by the matching channel of color and
        // then adds the channels of its second argument.
        ColorFilter filter = new LightingColorFilter(color, 1);
        p.setColorFilter(filter);
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(dest, 0, 0, p);
        return dest;
    }

    public static Bitmap drawableToBitmap(Drawable img) {
        // A BitmapDrawable hands back its own backing bitmap rather than a copy. Any other
        // drawable is rendered at its intrinsic size onto a new ARGB_8888 bitmap.
        if (img instanceof BitmapDrawable) {
            return ((BitmapDrawable) img).getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(img.getIntrinsicWidth(), img.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        img.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        img.draw(canvas);
        return bitmap;
    }


    /**
     * Gives whole minutes, then the leftover seconds; minutes are not capped at 60. For example,
     * 125000 ms gives 2 min and 125-120=5 sec, so '02 min, 05 sec', and 3725000 ms gives '62 min,
     * 05 sec'. Milliseconds below a full second are dropped.
     */
    public static String formatDuration(long value) {
        return (String.format("%02d min, %02d sec",
                TimeUnit.MILLISECONDS.toMinutes(value),
                TimeUnit.MILLISECONDS.toSeconds(value) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(value))
        ));
    }

    /**
     * Returns the package of the activity that resolves the MAIN/HOME intent among matches in the
     * default category.
     */
    public static String getHomePackageName(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo.activityInfo.packageName;
    }

    /**
     * Names longer than 9 characters keep their first 9 and gain '..', so 'Calculator' (10
     * characters) becomes 'Calculato..'. Names of 9 or fewer pass through unchanged.
     */
    public static String truncateText(String name) {
        if (name.length() > 9) return name.substring(0, 9) + "..";
        return name;
    }

    /**
     * Starts the chooser from myApplication.currentActivity, so it needs a live activity there. If
     * starting it throws ActivityNotFoundException, a short toast appears instead.
     */
    public static void sendFeedbackEmail() {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
        i.putExtra(Intent.EXTRA_SUBJECT, myApplication.appContext.getString(R.string.txt_EmailSubject));
        i.putExtra(Intent.EXTRA_TEXT, myApplication.appContext.getString(R.string.txt_EmailBody) + ":  ");
        try {
            myApplication.currentActivity.startActivity(Intent.createChooser(i, myApplication.appContext.getString(R.string.txt_SendMail)));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(myApplication.currentActivity,
                    myApplication.appContext.getString(R.string.txt_EMailNA), Toast.LENGTH_SHORT).show();
        }
    }

    public static void openPlayStore(final Activity activity) {
        // Opens this app's own listing through the market scheme; if no store app handles it, a
        // long toast replaces the launch.
        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            activity.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity,
                    activity.getString(R.string.txt_PlaystoreNull),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * No exception is caught here, so a URL with no handler throws ActivityNotFoundException to
     * the caller.
     */
    public static void openUrl(String url, final Activity activity) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        activity.startActivity(i);
    }

    /**
     * True only when the package has a launch intent and that intent resolves to at least one
     * activity in the default category.
     */
    public static boolean hasLauncherIntent(Context ctx, String pack) {
        PackageManager packageManager = ctx.getPackageManager();
        Intent appStartIntent = packageManager.getLaunchIntentForPackage(pack);
        if (null == appStartIntent)
            return false;
        if (packageManager.queryIntentActivities(appStartIntent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0)
            return true;
        return false;
    }

    public static void openCommunityInvite(final Activity activity) {
        Intent intent = new Intent(activity, GoogleCommunityInviteActivity.class);
        // NEW_TASK starts the invite screen in a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public static void openMarketApp(String packageName, final Activity activity) {
        // NEW_TASK opens the store in its own task; a missing handler shows a long toast instead.
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity,
                    activity.getString(R.string.txt_MarketNA),
                    Toast.LENGTH_LONG).show();
        }
    }

    public static boolean isAccessibilityServiceEnabled(Context context) {
        AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // FEEDBACK_ALL_MASK lists enabled services of every feedback type. Each service id is
        // compared with this app's service component in 'package/.Class' form, and any match makes
        // the result true.
        List<AccessibilityServiceInfo> enabledServices = accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
        boolean enabled = false;
        for (AccessibilityServiceInfo enabledService : enabledServices) {
            if ("com.draritro.recentappspro/.DieselAccessibilityService".equals(enabledService.getId()))
                enabled = true;
        }
        return enabled;
    }

    public static void maybeShowCommunityInvite(Activity activity) {
        // Once isGPlusclicked is set in preferences, the invite never shows again.
        boolean isGPluskeyclicked = myApplication.preferences.getBoolean("isGPlusclicked", false);
        if (isGPluskeyclicked) {
            return;
        }
        // Counts calls in a cycle of 16: the stored count goes from 0 to 15, then the next call
        // resets it to 0 without showing anything. The invite opens when the count read is 1 or 8,
        // which is the 2nd and 9th call of each cycle.
        int count = myApplication.preferences.getInt("gcommunityinvitecount", 0);
        if (count >= 15) {
            myApplication.preferences.edit().putInt("gcommunityinvitecount", 0).commit();
            return;
        }
        myApplication.preferences.edit().putInt("gcommunityinvitecount", count + 1).commit();

        if (count == 1 || count == 8) {
            openCommunityInvite(activity);
        }

    }


    public static void openDeveloperPage(final Activity activity) {
        // Opens the developer listing as an https link, which a store app or a browser may handle;
        // a long toast appears if nothing can.
        Uri uri = Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            activity.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity,
                    activity.getString(R.string.txt_MarketNA),
                    Toast.LENGTH_LONG).show();
        }
    }
}
