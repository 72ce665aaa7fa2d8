/*
 * Runs the settings screen for two notification rows of app launch slots, and builds and posts
 * those rows. Every setting is a preference. Click handlers write it, then refreshPreviews redraws
 * the on-screen preview through refreshPreviewRows and bindPreviewSlot, and reposts both
 * notification rows through updateNotification and fillNotificationSlot. A slot's stored value is
 * one of three things: a package name, one of the words "Blank" or "All Apps", or a Base64 string
 * of a marshalled shortcut Bundle. The static prefs and notificationManager fields are shared by
 * the instance code and the static notification builders. bindViews must run before any refresh,
 * because it finds the views and sets prefs and resources.
 */
package com.draritro.recentappspro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.SwitchCompat;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.draritro.recentappspro.adapter.ResolveSpinnerAdapter;
import com.draritro.recentappspro.adapter.ShapeSpinnerAdapter;
import com.draritro.recentappspro.appintro.accessibilityIntroActivity;
import com.draritro.recentappspro.appintro.appIntroActivity;

import java.util.List;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Acts as the click and long-click listener for every control that bindViews wires up. onClick and
 * onLongClick tell the controls apart only by view id.
 */
public class HomeFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Request code handed to the app picker dialog in onLongClick. onActivityResult refreshes only
     * when this code comes back.
     */
    public static int REQUEST_ICON_EDIT = 707070;

    /**
     * topRowN and secondRowN are the containers for slot N of the first and second preview rows.
     * refreshPreviewRows hides all of them, then shows the first APPSPERROW of each row.
     */
    LinearLayout iconPackButton, appsPerRowButton, topRow1, topRow2, topRow3, topRow4, topRow5, topRow6, topRow7, topRow8;
    LinearLayout secondRow1, secondRow2, secondRow3, secondRow4, secondRow5, secondRow6, secondRow7, secondRow8;
    /**
     * previewTop and previewSecond are the two preview backgrounds, painted with the notification
     * background colour. activateServiceButton and accessibilityHeader together form the
     * accessibility prompt.
     */
    LinearLayout previewTop, previewSecond, notBackColorButton, activateServiceButton;
    LinearLayout layerColorButton, layerShapeButton, labelColorButton, usageButton, blackListButton;
    /**
     * Each boolean setting has both a tappable row and its own switch or check box. onClick
     * handles both ids, and flips the control itself only when the row was tapped.
     */
    RelativeLayout showAppNameRow, clearableRow, hideStatusIconRow, mostUsedRow, applyLayerRow, enableIconPackRow;
    SwitchCompat showAppNameSwitch, mostUsedSwitch, applyLayerSwitch, enableIconPackSwitch, hideStatusIconSwitch;
    CheckBox clearableCheckBox;
    /**
     * topContainer and bottomContainer are looked up in bindViews, and nothing else in this class
     * reads them.
     */
    LinearLayout topContainer, bottomContainer;

    /**
     * Preview slot icons: img1 to img8 form the first row and img11 to img18 the second. Each
     * icon's tag holds what a tap on it launches.
     */
    ImageView icon1, icon2, icon3, icon4, icon5, icon6, icon7, icon8, icon11, icon12,
            icon13, icon14, icon15, icon16, icon17, icon18;
    /**
     * Labels under the preview icons, numbered like the icons. accessibilityHeader belongs to the
     * accessibility prompt instead.
     */
    TextView label1, label2, label3, label4, label5, label6, label7, label8, label11, label12,
            label13, label14, label15, label16, label17, label18, accessibilityHeader;

    /**
     * Set in bindViews from getActivity(). It is kept for the fragment's life and not refreshed on
     * reattach.
     */
    Activity activity;
    /**
     * Scratch Bundle and Parcel that bindPreviewSlot uses to decode shortcut slots. Being static,
     * they are shared by every instance, and the parcel is recycled at the end of each decode.
     */
    static Parcel shortcutParcel;
    static Bundle shortcutBundle;
    private View rootView;
    /**
     * Static so the static notification builders can read it. bindViews assigns it from the
     * default shared preferences and updateNotification from myApplication.preferences, so
     * whichever ran last decides which object the instance methods read.
     */
    public static SharedPreferences prefs;
    /**
     * Two separate ids let each row be posted, replaced and cancelled as its own notification,
     * independent of the other row.
     */
    public static int NOTIFICATION_ID_FIRST_ROW = 808080;
    public static int NOTIFICATION_ID_SECOND_ROW = 909090;
    /**
     * Assigned in onCreateView and again on every updateNotification call. fillNotificationSlot
     * receives it as a parameter instead of reading this field.
     */
    static NotificationManager notificationManager;
    /**
     * Set from the activity in bindViews. bindPreviewSlot and onLongClick use it to turn view
     * names into ids and back.
     */
    Resources resources;

    /**
     * A BitmapDrawable hands back its own bitmap rather than a copy. Any other drawable is drawn
     * at its intrinsic size into a new ARGB_8888 bitmap. A drawable that reports no intrinsic size
     * gives -1 for width or height, which makes createBitmap throw, so callers need drawables with
     * a positive size. A null drawable throws NullPointerException at the size call.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A drawable paints only inside its bounds, which start out empty, so they are stretched
        // over the whole canvas before drawing.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Loads a drawable by resource name from another installed package, such as a shortcut icon
     * resource. It returns null when the package is not installed or lacks the drawable; callers
     * then show the app's own launcher icon.
     */
    private static Drawable getDrawableFromPackage(String packageName, String drawableName, PackageManager packageManager) {
        // get drawable from package name and resource name
        Drawable drawable = null;
        try {
            Resources resources = packageManager.getResourcesForApplication(packageName);
            // getIdentifier returns 0 when the name is unknown. getDrawable(0) then throws
            // Resources.NotFoundException, which leaves the drawable null.
            int id = resources.getIdentifier(drawableName, "drawable", packageName);
            drawable = resources.getDrawable(id);
        } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return drawable;
    }

    /**
     * Turns a preview slot id into the matching notification slot key. First-row ids gain the
     * suffix "Not": "img4" gives "img4Not". Second-row ids img11 to img18 map to slots 1 to 8 with
     * the second-layout suffix: "img13" gives "img3Notnotification_second_layout". Any other
     * string returns "-1", and a null key throws NullPointerException from the string switch.
     */
    public static String notificationImageKey(String key) {
        String result = "-1";
        switch (key) {
            case "img1":
                result = "img1Not";
                break;
            case "img2":
                result = "img2Not";
                break;
            case "img3":
                result = "img3Not";
                break;
            case "img4":
                result = "img4Not";
                break;
            case "img5":
                result = "img5Not";
                break;
            case "img6":
                result = "img6Not";
                break;
            case "img7":
                result = "img7Not";
                break;
            case "img8":
                result = "img8Not";
                break;
            // Second-row ids drop their leading 1, so img11 pairs with notification slot 1 of the
            // second layout.
            case "img11":
                result = "img1Notnotification_second_layout";
                break;
            case "img12":
                result = "img2Notnotification_second_layout";
                break;
            case "img13":
                result = "img3Notnotification_second_layout";
                break;
            case "img14":
                result = "img4Notnotification_second_layout";
                break;
            case "img15":
                result = "img5Notnotification_second_layout";
                break;
            case "img16":
                result = "img6Notnotification_second_layout";
                break;
            case "img17":
                result = "img7Notnotification_second_layout";
                break;
            case "img18":
                result = "img8Notnotification_second_layout";
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Rebuilds one notification row, chosen by type, from preferences. It resets all eight slots,
     * shows the first APPSPERROW of them, and calls fillNotificationSlot for each, which fills the
     * slot and posts the row. type is matched with ==, so it must be the very literal
     * "notification_layout" or "notification_second_layout", as refreshPreviews passes.
     */
    public static void updateNotification(final Context ctx, String type) {
        notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        prefs = myApplication.preferences;
        // When isAppON is false, only the row named by type is cancelled. An unrecognised type
        // returns without touching either row.
        if (!prefs.getBoolean("isAppON", true)) {
            if (type == "notification_layout") {
                notificationManager.cancel(NOTIFICATION_ID_FIRST_ROW);
            } else if (type == "notification_second_layout") {
                notificationManager.cancel(NOTIFICATION_ID_SECOND_ROW);
            } else {
                return;
            }
            return;
        }
        // A disabled second row is cancelled here, before any view is built. The first row has no
        // switch of its own and depends only on isAppON.
        if (!prefs.getBoolean("isSecondRowEnable", false) && type == "notification_second_layout") {
            notificationManager.cancel(NOTIFICATION_ID_SECOND_ROW);
            return;
        }
        RemoteViews resultView = new RemoteViews(ctx.getPackageName(), R.layout.notification_layout);
        // notbackcolor defaults to white when unset, the same default refreshPreviewRows uses for
        // the preview background, so the preview and the posted row agree.
        resultView.setInt(R.id.viewTop, "setBackgroundColor", prefs.getInt("notbackcolor", Color.WHITE));
        // Counts from 1 to 8 are handled, the range showRowCountPicker offers, and the default is
        // 5. Any other stored value falls into the default branch and returns with nothing posted
        // or cancelled.
        int rowCount = prefs.getInt("APPSPERROW", 5);

        // Every slot and label is first set to GONE, so exactly the first rowCount end up visible
        // whatever the layout declares.
        resultView.setViewVisibility(R.id.view1Not, View.GONE);
        resultView.setViewVisibility(R.id.view2Not, View.GONE);
        resultView.setViewVisibility(R.id.view3Not, View.GONE);
        resultView.setViewVisibility(R.id.view4Not, View.GONE);
        resultView.setViewVisibility(R.id.view5Not, View.GONE);
        resultView.setViewVisibility(R.id.view6Not, View.GONE);
        resultView.setViewVisibility(R.id.view7Not, View.GONE);
        resultView.setViewVisibility(R.id.view8Not, View.GONE);

        resultView.setViewVisibility(R.id.txt1Not, View.GONE);
        resultView.setViewVisibility(R.id.txt2Not, View.GONE);
        resultView.setViewVisibility(R.id.txt3Not, View.GONE);
        resultView.setViewVisibility(R.id.txt4Not, View.GONE);
        resultView.setViewVisibility(R.id.txt5Not, View.GONE);
        resultView.setViewVisibility(R.id.txt6Not, View.GONE);
        resultView.setViewVisibility(R.id.txt7Not, View.GONE);
        resultView.setViewVisibility(R.id.txt8Not, View.GONE);
        // A label is made visible only with its slot and only while ISSHOWAPPNAME is true, its
        // default, so a hidden slot never shows a stray label.
        boolean showAppName = prefs.getBoolean("ISSHOWAPPNAME", true);
        // Example: rowCount 3 shows view1Not to view3Not, shows txt1Not to txt3Not if names are
        // on, then fills slots 1, 2 and 3 in that order. Each fill that finds a stored value posts
        // the row again, so the last such post carries every slot filled so far.
        switch (rowCount) {
            case 1:
                resultView.setViewVisibility(R.id.view1Not, View.VISIBLE);
                if (showAppName)
                    resultView.setViewVisibility(R.id.txt1Not, View.VISIBLE);
                fillNotificationSlot(type, resultView, "img1Not", "txt1Not", ctx, prefs, myApplication.packageManager, notificationManager);
                break;
            case 2:
                resultView.setViewVisibility(R.id.view1Not, View.VISIBLE);
                resultView.setViewVisibility(R.id.view2Not, View.VISIBLE);
                if (showAppName) {
                    resultView.setViewVisibility(R.id.txt1Not, View.VISIBLE);
                    resultView.setViewVisibility(R.id.txt2Not, View.VISIBLE);
                }
                fillNotificationSlot(type, resultView, "img1Not", "txt1Not", ctx, prefs, myApplication.packageManager, notificationManager);
                fillNotificationSlot(type, resultView, "img2Not", "txt2Not", ctx, prefs, myApplication.packageManager, notificationManager);
                break;
            case 3:
                resultView.setViewVisibility(R.id.view1Not, View.VISIBLE);
                resultView.setViewVisibility(R.id.view2Not, View.VISIBLE);
                resultView.setViewVisibility(R.id.view3Not, View.VISIBLE);
                if (showAppName) {
                    resultView.setViewVisibility(R.id.txt1Not, View.VISIBLE);
                    resultView.setViewVisibility(R.id.txt2Not, View.VISIBLE);
                    resultView.setViewVisibility(R.id.txt3Not, View.VISIBLE);
                }
                fillNotificationSlot(type, resultView, "img1Not", "txt1Not", ctx, prefs, myApplication.packageManager, notificationManager);
                fillNotificationSlot(type, resultView, "img2Not", "txt2Not", ctx, prefs, myApplication.packageManager, notificationManager);
                fillNotificationSlot(type, resultView, "img3Not", "txt3Not", ctx, prefs, myApplication.packageManager, notificationManager);
                break;
            case 4:
                resultView.setViewVisibility(R.id.view1Not, View.VISIBLE);
                resultView.setViewVisibility(R.id.view2Not, View.VISIBLE);
                resultView.setViewVisibility(R.id.view3Not, View.VISIBLE);
                resultView.setViewVisibility(R.id.view4Not, View.VISIBLE);
                if (showAppName) {
                    resultView.setViewVisibility(R.id.txt1Not, View.VISIBLE);
                    resultView.setViewVisibility(R.id.txt2Not, View.VISIBLE);
                    resultView.setViewVisibility(R.id.txt3Not, View.VISIBLE);
                    resultView.setViewVisibility(R.id.txt4Not, View.VISIBLE);
                }
                fillNotificationSlot(type, resultView, "img1Not", "txt1Not", ctx, prefs, myApplication.packageManager, notificationManager);
                fillNotificationSlot(type, resultView, "img2Not", "txt2Not", ctx, prefs, myApplication.packageManager, notificationManager);
                fillNotificationSlot(type, resultView, "img3Not", "txt3Not", ctx, prefs, myApplication.packageManager, notificationManager);
                fillNotificationSlot(type, resultView, "img4Not", "txt4Not", ctx, prefs, myApplication.packageManager, notificationManager);
                break;
            case 5:
                resultView.setViewVisibility(R.id.view1Not, View.VISIBLE);
                resultView.setViewVisibility(R.id.view2Not, View.VISIBLE);
                resultView.setViewVisibility(R.id.view3Not, View.VISIBLE);
                resultView.setViewVisibility(R.id.view4Not, View.VISIBLE);
                resultView.setViewVisibility(R.id.view5Not, View.VISIBLE);
                if (showAppName) {
                    resultView.setViewVisibility(R.id.txt1Not, View.VISIBLE);
                    resultView.setViewVisibility(R.id.txt2Not, View.VISIBLE);
                    resultView.setViewVisibility(R.id.txt3Not, View.VISIBLE);
                    resultView.setViewVisibility(R.id.txt4Not, View.VISIBLE);
                    resultView.setViewVisibility(R.id.txt5Not, View.VISIBLE);
                }
                fillNotificationSlot(type, resultView, "img1Not", "txt1Not", ctx, prefs, myApplication.packageManager, notificationManager);
                fillNotificationSlot(type, resultView, "img2Not", "txt2Not", ctx, prefs, myApplication.packageManager, notificationManager);
                fillNotificationSlot(type, resultView, "img3Not", "txt3Not", ctx, prefs, myApplication.packageManager, notificationManager);
                fillNotificationSlot(type, resultView, "img4Not", "txt4Not", ctx, prefs, myApplication.packageManager, notificationManager);
                fillNotificationSlot(type, resultView, "img5Not", "txt5Not", ctx, prefs, myApplication.packageManager, notificationManager);
                break;
            case 6:
                resultView.setViewVisibility(R.id.view1Not, View.VISIBLE);
                resultView.setViewVisibility(R.id.view2Not, View.VISIBLE);
                resultView.setViewVisibility(R.id.view3Not, View.VISIBLE);
                resultView.setViewVisibility(R.id.view4Not, View.VISIBLE);
                resultView.setViewVisibility(R.id.view5Not, View.VISIBLE);
                resultView.setViewVisibility(R.id.view6Not, View.VISIBLE);
                if (showAppName) {
                    resultView.setViewVisibility(R.id.txt1Not, View.VISIBLE);
                    resultView.setViewVisibility(R.id.txt2Not, View.VISIBLE);
                    resultView.setViewVisibility(R.id.txt3Not, View.VISIBLE);
                    resultView.setViewVisibility(R.id.txt4Not, View.VISIBLE);
                    resultView.setViewVisibility(R.id.txt5Not, View.VISIBLE);
                    resultView.setViewVisibility(R.id.txt6Not, View.VISIBLE);
                }
                fillNotificationSlot(type, resultView, "img1Not", "txt1Not", ctx, prefs, myApplication.packageManager, notificationManager);
                fillNotificationSlot(type, resultView, "img2Not", "txt2Not", ctx, prefs, myApplication.packageManager, notificationManager);
                fillNotificationSlot(type, resultView, "img3Not", "txt3Not", ctx, prefs, myApplication.packageManager, notificationManager);
                fillNotificationSlot(type, resultView, "img4Not", "txt4Not", ctx, prefs, myApplication.packageManager, notificationManager);
                fillNotificationSlot(type, resultView, "img5Not", "txt5Not", ctx, prefs, myApplication.packageManager, notificationManager);
                fillNotificationSlot(type, resultView, "img6Not", "txt6Not", ctx, prefs, myApplication.packageManager, notificationManager);
                break;
            case 7:
                resultView.setViewVisibility(R.id.view1Not, View.VISIBLE);
                resultView.setViewVisibility(R.id.view2Not, View.VISIBLE);
                resultView.setViewVisibility(R.id.view3Not, View.VISIBLE);
                resultView.setViewVisibility(R.id.view4Not, View.VISIBLE);
                resultView.setViewVisibility(R.id.view5Not, View.VISIBLE);
                resultView.setViewVisibility(R.id.view6Not, View.VISIBLE);
                resultView.setViewVisibility(R.id.view7Not, View.VISIBLE);
                if (showAppName) {
                    resultView.setViewVisibility(R.id.txt1Not, View.VISIBLE);
                    resultView.setViewVisibility(R.id.txt2Not, View.VISIBLE);
                    resultView.setViewVisibility(R.id.txt3Not, View.VISIBLE);
                    resultView.setViewVisibility(R.id.txt4Not, View.VISIBLE);
                    resultView.setViewVisibility(R.id.txt5Not, View.VISIBLE);
                    resultView.setViewVisibility(R.id.txt6Not, View.VISIBLE);
                    resultView.setViewVisibility(R.id.txt7Not, View.VISIBLE);
                }
                fillNotificationSlot(type, resultView, "img1Not", "txt1Not", ctx, prefs, myApplication.packageManager, notificationManager);
                fillNotificationSlot(type, resultView, "img2Not", "txt2Not", ctx, prefs, myApplication.packageManager, notificationManager);
                fillNotificationSlot(type, resultView, "img3Not", "txt3Not", ctx, prefs, myApplication.packageManager, notificationManager);
                fillNotificationSlot(type, resultView, "img4Not", "txt4Not", ctx, prefs, myApplication.packageManager, notificationManager);
                fillNotificationSlot(type, resultView, "img5Not", "txt5Not", ctx, prefs, myApplication.packageManager, notificationManager);
                fillNotificationSlot(type, resultView, "img6Not", "txt6Not", ctx, prefs, myApplication.packageManager, notificationManager);
                fillNotificationSlot(type, resultView, "img7Not", "txt7Not", ctx, prefs, myApplication.packageManager, notificationManager);
                break;
            case 8:
                resultView.setViewVisibility(R.id.view1Not, View.VISIBLE);
                resultView.setViewVisibility(R.id.view2Not, View.VISIBLE);
                resultView.setViewVisibility(R.id.view3Not, View.VISIBLE);
                resultView.setViewVisibility(R.id.view4Not, View.VISIBLE);
                resultView.setViewVisibility(R.id.view5Not, View.VISIBLE);
                resultView.setViewVisibility(R.id.view6Not, View.VISIBLE);
                resultView.setViewVisibility(R.id.view7Not, View.VISIBLE);
                resultView.setViewVisibility(R.id.view8Not, View.VISIBLE);
                if (showAppName) {
                    resultView.setViewVisibility(R.id.txt1Not, View.VISIBLE);
                    resultView.setViewVisibility(R.id.txt2Not, View.VISIBLE);
                    resultView.setViewVisibility(R.id.txt3Not, View.VISIBLE);
                    resultView.setViewVisibility(R.id.txt4Not, View.VISIBLE);
                    resultView.setViewVisibility(R.id.txt5Not, View.VISIBLE);
                    resultView.setViewVisibility(R.id.txt6Not, View.VISIBLE);
                    resultView.setViewVisibility(R.id.txt7Not, View.VISIBLE);
                    resultView.setViewVisibility(R.id.txt8Not, View.VISIBLE);
                }
                fillNotificationSlot(type, resultView, "img1Not", "txt1Not", ctx, prefs, myApplication.packageManager, notificationManager);
                fillNotificationSlot(type, resultView, "img2Not", "txt2Not", ctx, prefs, myApplication.packageManager, notificationManager);
                fillNotificationSlot(type, resultView, "img3Not", "txt3Not", ctx, prefs, myApplication.packageManager, notificationManager);
                fillNotificationSlot(type, resultView, "img4Not", "txt4Not", ctx, prefs, myApplication.packageManager, notificationManager);
                fillNotificationSlot(type, resultView, "img5Not", "txt5Not", ctx, prefs, myApplication.packageManager, notificationManager);
                fillNotificationSlot(type, resultView, "img6Not", "txt6Not", ctx, prefs, myApplication.packageManager, notificationManager);
                fillNotificationSlot(type, resultView, "img7Not", "txt7Not", ctx, prefs, myApplication.packageManager, notificationManager);
                fillNotificationSlot(type, resultView, "img8Not", "txt8Not", ctx, prefs, myApplication.packageManager, notificationManager);
                break;
            // Reached only for counts outside 1 to 8; the built views are dropped and nothing is
            // posted.
            default:
                return;
        }
    }

    /**
     * Fills one slot of a row's shared RemoteViews, then posts the whole row. notImageId names the
     * image view and, with a suffix, the preference keys: for the first row "img2Not" reads
     * "img2Not_appselected" and "img2Not_isshortcut", and for the second row
     * "img2Notnotification_second_layout_appselected" and so on. An empty stored value leaves the
     * slot as it is and posts nothing. The whole body sits in a catch-all, so any failure, such as
     * a malformed shortcut string, ends the call silently without posting.
     */
    public static void fillNotificationSlot(
            String type,
            RemoteViews resultView,
            String notImageId,
            String notTextLabelId,
            Context ctx,
            SharedPreferences prefs,
            PackageManager packageManager,
            NotificationManager notificationManager) {
        try {
            Intent startIntent = null;
            Drawable iconDrawable = null;
            // Repeats updateNotification's checks, so they also hold when this public method is
            // called on its own.
            if (!prefs.getBoolean("isAppON", true)) {
                return;
            }
            if (type == "notification_second_layout" && !prefs.getBoolean("isSecondRowEnable", false)) {
                notificationManager.cancel(NOTIFICATION_ID_SECOND_ROW);
                return;
            }
            Resources resources = ctx.getResources();
            // The first-row key is read first and swapped for the second-row key, which lets both
            // rows share one code path.
            String imageName = prefs.getString(notImageId + "_appselected", "");
            if (type == "notification_second_layout") {
                imageName = prefs.getString(notImageId + "notification_second_layout_appselected", "");
            }
            // An empty value means the slot was never chosen; the views set up by
            // updateNotification stay as they are for it.
            if (imageName.length() != 0) {
                // A fresh builder is made on every call, with a fixed channel id. It wraps the
                // shared RemoteViews, which by now holds every slot filled before this one.
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx).setChannelId("com.example.recentappspro.DIESELPRO").setContent(resultView);
                // Priority starts at MAX but drops to MIN below while hidefromlockscreen is true,
                // which is its default, so with default settings the row is posted at MIN.
                mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
                // ISHIDESTATUSICON swaps in the fully transparent drawable rather than leaving the
                // icon unset, because the platform refuses to post a notification without a small
                // icon.
                if (prefs.getBoolean("ISHIDESTATUSICON", false)) {
                    mBuilder.setSmallIcon(R.drawable.fulltransparent);
                } else {
                    mBuilder.setSmallIcon(R.drawable.ic_diesel_small_icon);
                }
                // With ISCLEARABLE false, its default, the row is ongoing and not cancelled on
                // tap. When it is true, both flags flip.
                if (!prefs.getBoolean("ISCLEARABLE", false)) {
                    mBuilder.setAutoCancel(false);
                    mBuilder.setOngoing(true);
                } else {
                    mBuilder.setAutoCancel(true);
                    mBuilder.setOngoing(false);
                }
                if (prefs.getBoolean("hidefromlockscreen", true)) {
                    mBuilder.setPriority(NotificationCompat.PRIORITY_MIN);
                }
                // The shortcut flag goes through the same first-row-then-second-row key swap as
                // the stored value.
                boolean isShortcut = prefs.getBoolean(notImageId + "_isshortcut", false);
                if (type == "notification_second_layout") {
                    isShortcut =
                            prefs.getBoolean(notImageId + "notification_second_layout_isshortcut", false);
                }
                // For a shortcut slot, the stored string is Base64 of a marshalled Bundle that
                // holds the standard shortcut extras: the launch intent, the name, and either an
                // icon bitmap or an icon resource.
                if (isShortcut) {
                    byte[] parcelBytes = Base64.decode(imageName, Base64.DEFAULT);
                    Bundle bundle = new Bundle();
                    Parcel parcel = Parcel.obtain();
                    // unmarshall leaves the read position at the end of the data, so it must be
                    // reset to 0 or readFromParcel would find nothing to read.
                    parcel.unmarshall(parcelBytes, 0, parcelBytes.length);
                    parcel.setDataPosition(0);
                    bundle.readFromParcel(parcel);
                    Intent unbundledIntent = new Intent();
                    // Copying the Bundle into an Intent gives access to the typed
                    // getParcelableExtra and getStringExtra readers for the shortcut extras.
                    unbundledIntent.putExtras(bundle);
                    Intent intent = (Intent) unbundledIntent.getExtras().get(Intent.EXTRA_SHORTCUT_INTENT);
                    Bitmap icon = unbundledIntent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
                    String name = unbundledIntent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
                    // The shortcut's own name is the label, shortened by AppUtils.truncateText,
                    // and its colour comes from iconlabelcolor with label_backcolor as the
                    // default.
                    resultView.setTextViewText(
                            AppUtils.getIdResId(notTextLabelId, resources),
                            AppUtils.truncateText(name));
                    resultView.setInt(AppUtils.getIdResId(notTextLabelId, resources),
                            "setTextColor", HomeFragment.prefs.getInt("iconlabelcolor", ctx.getResources().getColor(R.color.label_backcolor)));
                    // The icon falls back in order: the stored bitmap, then the named drawable
                    // from the shortcut's own package, then this app's launcher icon when that
                    // lookup returns null or no resource was stored.
                    if (icon == null) {
                        Intent.ShortcutIconResource iconResource = unbundledIntent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
                        if (iconResource != null) {
                            Drawable d = getDrawableFromPackage(iconResource.packageName, iconResource.resourceName, packageManager);
                            icon = toBitmap(d != null ? d : ctx.getResources().getDrawable(R.mipmap.ic_launcher));
                        } else {
                            icon = toBitmap(ctx.getResources().getDrawable(R.mipmap.ic_launcher));
                        }
                    }
                    // applyiconlayer, true by default, masks the icon with the chosen shape.
                    // Otherwise the plain icon is set and, when an icon pack is active and its
                    // package name is stored, it is replaced by the pack's version. The settings
                    // switches keep these two modes from both being on.
                    if (HomeFragment.prefs.getBoolean("applyiconlayer", true)) {
                        resultView.setImageViewBitmap(
                                AppUtils.getIdResId(notImageId, resources),
                                myApplication.iconPackLoader.applyShapeMask(icon, myApplication.shapeType));
                    } else {
                        resultView.setImageViewBitmap(AppUtils.getIdResId(notImageId, resources), icon);
                        if (myApplication.preferences.getBoolean("isiconpackactive", false) &&
                                myApplication.preferences.getString("iconpackpackagename", "").length() > 0) {
                            resultView.setImageViewBitmap(
                                    AppUtils.getIdResId(notImageId, resources),
                                    myApplication.iconPackLoader.getIconForPackage(imageName, icon));
                        }
                    }
                    // The pooled parcel is recycled once every value has been read from the
                    // Bundle; the launch intent becomes the slot's click target.
                    parcel.recycle();
                    startIntent = intent;
                } else {
                    // An app slot keeps its label in a separate preference next to the package
                    // name, swapped to the second-row key the same way.
                    String notLabelText = HomeFragment.prefs.getString(notImageId + "_resultselectedpackagelabel", "");
                    if (type == "notification_second_layout") {
                        notLabelText = HomeFragment.prefs.getString(notImageId + "notification_second_layout_resultselectedpackagelabel", "");
                    }
                    resultView.setTextViewText(AppUtils.getIdResId(notTextLabelId, resources), AppUtils.truncateText(notLabelText));
                    resultView.setInt(AppUtils.getIdResId(notTextLabelId, resources), "setTextColor", HomeFragment.prefs.getInt("iconlabelcolor", ctx.getResources().getColor(R.color.label_backcolor)));
                    // "Blank" and "All Apps" are matched ignoring case. "Blank" shows the add-app
                    // icon and opens this app itself. "All Apps" opens the app grid with
                    // intentparamfromnot set to showallappgrid.
                    if (imageName.equalsIgnoreCase("Blank")) {
                        iconDrawable = ctx.getResources().getDrawable(R.drawable.add_app_icon);
                        startIntent = packageManager.getLaunchIntentForPackage(ctx.getPackageName());
                    } else if (imageName.equalsIgnoreCase("All Apps")) {
                        iconDrawable = ctx.getResources().getDrawable(R.drawable.allapp_icon);
                        startIntent = new Intent(ctx, allAppsGridActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("intentparamfromnot", "showallappgrid");
                        startIntent.putExtras(bundle);
                    } else {
                        // A package with no launch intent, for example one uninstalled since it
                        // was chosen, is shown as a blank slot labelled "Blank" that opens this
                        // app. This overrides the stored label set above.
                        if (packageManager.getLaunchIntentForPackage(imageName) == null) {
                            iconDrawable = ctx.getResources().getDrawable(R.drawable.add_app_icon);
                            resultView.setTextViewText(AppUtils.getIdResId(notTextLabelId, resources), "Blank");
                            startIntent = packageManager.getLaunchIntentForPackage(ctx.getPackageName());
                        } else {
                            // A NameNotFoundException here is dropped, which leaves both the
                            // drawable and the start intent null for the steps below.
                            try {
                                iconDrawable = packageManager.getApplicationIcon(imageName);
                                startIntent = packageManager.getLaunchIntentForPackage(imageName);
                            } catch (PackageManager.NameNotFoundException e) {
                            }
                        }
                    }
                    // The same two icon modes as the shortcut branch. Here the drawable is first
                    // turned into a bitmap, using AppUtils.drawableToBitmap for the mask and
                    // toBitmap otherwise.
                    if (HomeFragment.prefs.getBoolean("applyiconlayer", true)) {
                        resultView.setImageViewBitmap(
                                AppUtils.getIdResId(notImageId, resources),
                                myApplication.iconPackLoader.applyShapeMask(AppUtils.drawableToBitmap(iconDrawable), myApplication.shapeType));
                    } else {
                        resultView.setImageViewBitmap(AppUtils.getIdResId(notImageId, resources), toBitmap(iconDrawable));
                        if (myApplication.preferences.getBoolean("isiconpackactive", false) &&
                                myApplication.preferences.getString("iconpackpackagename", "").length() > 0) {
                            resultView.setImageViewBitmap(
                                    AppUtils.getIdResId(notImageId, resources),
                                    myApplication.iconPackLoader.getIconForPackage(imageName, toBitmap(iconDrawable)));
                        }
                    }
                }
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(ctx);
                stackBuilder.addParentStack(MainActivity.class);
                stackBuilder.addNextIntent(startIntent);
                // Request code 0 with FLAG_UPDATE_CURRENT. PendingIntents are matched on the
                // intent's action, data, component and categories, not its extras, so slots
                // launching different apps get distinct PendingIntents, while slots with equal
                // intents share one whose extras are overwritten.
                PendingIntent resultPendingIntent =
                        PendingIntent.getActivity(
                                ctx,
                                0,
                                startIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                // Only the slot's image view gets the click intent; the label has none.
                resultView.setOnClickPendingIntent(AppUtils.getIdResId(notImageId, resources), resultPendingIntent);
                Notification notification;
                // Both branches build the notification the same way; only the id differs. Posting
                // under the row's id replaces that row's previous post.
                if (type == "notification_second_layout") {
                    notification = mBuilder.build();
                    notificationManager.notify(NOTIFICATION_ID_SECOND_ROW, notification);
                } else {
                    notification = mBuilder.build();
                    notificationManager.notify(NOTIFICATION_ID_FIRST_ROW, notification);
                }

            }
        } catch (Exception e) {
        }
    }

    /**
     * Draws one preview slot from preferences keyed by the preview id, for example "img11" reads
     * "img11_appselected". It sets the icon, the label and the icon's tag, which onClick reads to
     * launch the slot. The ImageView is looked up through rootView, so onCreateView must have run
     * first.
     */
    private void bindPreviewSlot(String id, TextView textView, Activity ctx) {
        Drawable iconDrawable = null;
        String imageName = prefs.getString(id + "_appselected", "");
        // Label visibility and colour are applied again on every bind, so a change to
        // ISSHOWAPPNAME or iconlabelcolor shows on the next refresh.
        if (prefs.getBoolean("ISSHOWAPPNAME", true)) {
            textView.setVisibility(View.VISIBLE);
            textView.setTextColor(prefs.getInt("iconlabelcolor", getResources().getColor(R.color.label_backcolor)));
        } else {
            textView.setVisibility(View.GONE);
        }
        // An empty slot shows as the layout starts it: no icon, no label and no tag to launch.
        if (imageName.length() == 0) {
            ImageView emptyImage = (ImageView) rootView.findViewById(AppUtils.getIdResId(id, resources));
            emptyImage.setImageDrawable(null);
            emptyImage.setTag(null);
            textView.setText("");
            return;
        }
        // Decodes the shortcut the same way fillNotificationSlot does, but into the static scratch
        // Bundle and Parcel. The stored intent is not read here, because the preview does not
        // launch shortcuts.
        if (prefs.getBoolean(id + "_isshortcut", false)) {
            byte[] parcelBytes = Base64.decode(imageName, Base64.DEFAULT);
            shortcutBundle = new Bundle();
            shortcutParcel = Parcel.obtain();
            shortcutParcel.unmarshall(parcelBytes, 0, parcelBytes.length);
            shortcutParcel.setDataPosition(0);
            shortcutBundle.readFromParcel(shortcutParcel);
            Intent unbundledIntent = new Intent();
            unbundledIntent.putExtras(shortcutBundle);

            // Only the name and the icon are needed for the preview.
            Bitmap icon = unbundledIntent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
            String name = unbundledIntent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);

            textView.setText(AppUtils.truncateText(name));

            // Same icon fallback as in the notification: stored bitmap, then the shortcut
            // package's drawable, then this app's launcher icon.
            if (icon == null) {
                Intent.ShortcutIconResource iconResource = unbundledIntent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
                if (iconResource != null) {
                    Drawable d = getDrawableFromPackage(iconResource.packageName, iconResource.resourceName, myApplication.packageManager);
                    icon = toBitmap(d != null ? d : getActivity().getResources().getDrawable(R.mipmap.ic_launcher));
                } else {
                    icon = toBitmap(getActivity().getResources().getDrawable(R.mipmap.ic_launcher));
                }
            }

            ImageView slotImage = (ImageView) rootView.findViewById(AppUtils.getIdResId(id, resources));
            // A shortcut slot has no tag, so a tap on it does nothing, also after it replaced an app.
            slotImage.setTag(null);

            // The icon modes match the notification: shape mask when applyiconlayer is on,
            // icon-pack version when a pack is active and named, plain bitmap otherwise.
            if (prefs.getBoolean("applyiconlayer", true)) {
                slotImage.setImageBitmap(myApplication.iconPackLoader.applyShapeMask(icon, myApplication.shapeType));
            } else {
                if (myApplication.preferences.getBoolean("isiconpackactive", false) &&
                        myApplication.preferences.getString("iconpackpackagename", "").length() > 0) {
                    slotImage.setImageBitmap(myApplication.iconPackLoader.getIconForPackage(imageName, icon));
                } else {
                    slotImage.setImageBitmap(icon);
                }
            }
            shortcutParcel.recycle();

        } else {
            ImageView slotImage = (ImageView) rootView.findViewById(AppUtils.getIdResId(id, resources));
            // The tag holds the stored value, which onClick uses to launch the app or the all-apps
            // grid. Shortcut slots clear it above.
            slotImage.setTag(imageName);
            // The stored value decides the icon. "Blank", packages without a launch intent, and
            // unknown packages all get add_app_icon; "All Apps" gets allapp_icon; any other value
            // gets its application icon.
            if (!imageName.equalsIgnoreCase("Blank")) {
                if (imageName.equalsIgnoreCase("All Apps")) {
                    iconDrawable = ctx.getResources().getDrawable(R.drawable.allapp_icon);
                } else {
                    try {
                        if (myApplication.packageManager.getLaunchIntentForPackage(imageName) == null) {
                            iconDrawable = ctx.getResources().getDrawable(R.drawable.add_app_icon);
                        } else {
                            iconDrawable = myApplication.packageManager.getApplicationIcon(imageName);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        iconDrawable = ctx.getResources().getDrawable(R.drawable.add_app_icon);
                    }
                }
            } else {
                iconDrawable = ctx.getResources().getDrawable(R.drawable.add_app_icon);
            }
            // Without the mask or an icon pack, the drawable is set directly and never converted
            // to a bitmap.
            if (prefs.getBoolean("applyiconlayer", true)) {
                slotImage.setImageBitmap(myApplication.iconPackLoader.applyShapeMask(AppUtils.drawableToBitmap(iconDrawable), myApplication.shapeType));
            } else {
                if (myApplication.preferences.getBoolean("isiconpackactive", false) &&
                        myApplication.preferences.getString("iconpackpackagename", "").length() > 0) {
                    slotImage.setImageBitmap(myApplication.iconPackLoader.getIconForPackage(imageName, toBitmap(iconDrawable)));
                } else {
                    slotImage.setImageDrawable(iconDrawable);
                }
            }
            // The label is the stored package label in every non-shortcut case, including "Blank"
            // and packages that can no longer launch.
            textView.setText(AppUtils.truncateText(prefs.getString(id + "_resultselectedpackagelabel", "")));
        }

    }

    /**
     * Returns true only when the package has a launch intent, so an installed package without a
     * launcher activity counts as not installed. Any exception also gives false.
     */
    public static boolean isAppInstalled(String packageName) {
        Intent launchIntent = null;
        boolean installed = false;
        try {
            launchIntent = myApplication.packageManager.getLaunchIntentForPackage(packageName);
            if (launchIntent != null) {
                installed = true;
            }
        } catch (Exception e) {
        }
        return installed;
    }

    /**
     * Keeps the icon pack and the icon layer from both being on. Turning the pack on turns the
     * layer switch off, saves that, and lets onApplyLayerToggled hide the layer buttons.
     * setChecked does not fire the switch's click listener, so onClick is not re-entered, and the
     * chain stops after one hop because the layer is now saved as off.
     */
    private void onIconPackToggled() {
        if (enableIconPackSwitch.isChecked()) {
            iconPackButton.setVisibility(View.VISIBLE);
            applyLayerSwitch.setChecked(false);
            prefs.edit().putBoolean("applyiconlayer", applyLayerSwitch.isChecked()).commit();
            onApplyLayerToggled();
        } else {
            iconPackButton.setVisibility(View.GONE);
        }
    }

    /**
     * Common refresh after any setting changes: pinned apps are updated first, then the on-screen
     * preview, then both notification rows. The preview step calls getActivity(), so this must run
     * while the fragment is attached; the notification steps use the application context.
     */
    private void refreshPreviews() {
        PinnedAppsHelper.updatePinnedApps(myApplication.preferences);
        refreshPreviewRows(getActivity());
        updateNotification(myApplication.appContext, "notification_layout");
        updateNotification(myApplication.appContext, "notification_second_layout");
    }

    /**
     * Reads the saved applyiconlayer value, not the switch, so callers must commit the preference
     * first. Example: with the layer on, it shows the colour and shape buttons, unchecks and saves
     * the icon pack as off, and calls onIconPackToggled, which sees the pack off and only hides
     * the icon pack button.
     */
    private void onApplyLayerToggled() {
        if (prefs.getBoolean("applyiconlayer", true)) {
            layerColorButton.setVisibility(View.VISIBLE);
            layerShapeButton.setVisibility(View.VISIBLE);
            enableIconPackSwitch.setChecked(false);
            myApplication.preferences.edit().putBoolean("isiconpackactive", enableIconPackSwitch.isChecked()).commit();
            onIconPackToggled();
        } else {
            layerColorButton.setVisibility(View.GONE);
            layerShapeButton.setVisibility(View.GONE);
        }
    }

    /**
     * The picker's bounds, 1 to 8, match the cases that refreshPreviewRows and updateNotification
     * handle, and it opens on the stored count or 5. The value is saved and applied only through
     * the positive button; dismissing the dialog keeps the old count.
     */
    public void showRowCountPicker() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        final NumberPicker picker = new NumberPicker(getActivity());
        picker.setMaxValue(8);
        picker.setMinValue(1);
        picker.setValue(prefs.getInt("APPSPERROW", 5));
        alert.setView(picker);
        alert.setTitle(getString(R.string.txt_Select));
        alert.setPositiveButton(android.R.string.yes,
                (dialog, whichButton) -> {
                    prefs.edit().putInt("APPSPERROW", picker.getValue()).commit();
                    refreshPreviews();
                    dialog.dismiss();
                });
        alert.create().show();
    }

    /**
     * key is the preference the colour is stored under. Set writes the picked colour. Reset
     * removes the key, so each reader falls back to its own default, for example white for
     * notbackcolor. Either way, loadLayerColor reloads the layer colour and everything is
     * refreshed. isWheelcolorpicker, true by default, chooses this wheel dialog over the legacy
     * one.
     */
    public void showColorPicker(int selectedColor, final String key) {
        if (myApplication.preferences.getBoolean("isWheelcolorpicker", true)) {
            ColorPickerDialogBuilder.with(getActivity())
                    .setTitle(getString(R.string.txt_Select))
                    .initialColor(selectedColor)
                    .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                    .density(12)
                    .setOnColorSelectedListener(new com.flask.colorpicker.OnColorSelectedListener() {
                        @Override
                        public void onColorSelected(int i) {
                        }
                    })
                    .setPositiveButton(getString(R.string.txt_Set), (dialogInterface, i, integers) -> {
                        prefs.edit().putInt(key, i).commit();
                        myApplication.loadLayerColor();
                        refreshPreviews();
                    })
                    .setNegativeButton(getString(R.string.txt_Reset), (dialog, which) -> {
                        prefs.edit().remove(key).commit();
                        myApplication.loadLayerColor();
                        refreshPreviews();
                    })
                    .build()
                    .show();
        } else {
            showLegacyColorPicker(selectedColor, key);
        }
    }

    /**
     * Hides all sixteen preview slots, then shows and binds the first APPSPERROW of each row. With
     * 4, topRow1 to topRow4 are bound to img1 to img4 and secondRow1 to secondRow4 to img11 to
     * img14. Both rows are bound whatever isSecondRowEnable says; previewSecond's visibility is
     * set only in bindViews. Counts outside 1 to 8 leave every slot hidden.
     */
    public void refreshPreviewRows(Activity ctx) {
        int rowCount = prefs.getInt("APPSPERROW", 5);
        // Both preview backgrounds use the notification background colour, with the same white
        // default, so the preview looks like the posted rows.
        previewTop.setBackgroundColor(prefs.getInt("notbackcolor", Color.WHITE));
        previewSecond.setBackgroundColor(prefs.getInt("notbackcolor", Color.WHITE));

        topRow1.setVisibility(View.GONE);
        topRow2.setVisibility(View.GONE);
        topRow3.setVisibility(View.GONE);
        topRow4.setVisibility(View.GONE);
        topRow5.setVisibility(View.GONE);
        topRow6.setVisibility(View.GONE);
        topRow7.setVisibility(View.GONE);
        topRow8.setVisibility(View.GONE);
        secondRow1.setVisibility(View.GONE);
        secondRow2.setVisibility(View.GONE);
        secondRow3.setVisibility(View.GONE);
        secondRow4.setVisibility(View.GONE);
        secondRow5.setVisibility(View.GONE);
        secondRow6.setVisibility(View.GONE);
        secondRow7.setVisibility(View.GONE);
        secondRow8.setVisibility(View.GONE);

        // Within each case, the slot containers are shown before their slots are bound, first row
        // then second row.
        switch (rowCount) {
            case 1:
                topRow1.setVisibility(View.VISIBLE);
                bindPreviewSlot("img1", label1, ctx);
                secondRow1.setVisibility(View.VISIBLE);
                bindPreviewSlot("img11", label11, ctx);
                break;
            case 2:
                topRow1.setVisibility(View.VISIBLE);
                topRow2.setVisibility(View.VISIBLE);
                bindPreviewSlot("img1", label1, ctx);
                bindPreviewSlot("img2", label2, ctx);
                secondRow1.setVisibility(View.VISIBLE);
                secondRow2.setVisibility(View.VISIBLE);
                bindPreviewSlot("img11", label11, ctx);
                bindPreviewSlot("img12", label12, ctx);
                break;
            case 3:
                topRow1.setVisibility(View.VISIBLE);
                topRow2.setVisibility(View.VISIBLE);
                topRow3.setVisibility(View.VISIBLE);
                bindPreviewSlot("img1", label1, ctx);
                bindPreviewSlot("img2", label2, ctx);
                bindPreviewSlot("img3", label3, ctx);
                secondRow1.setVisibility(View.VISIBLE);
                secondRow2.setVisibility(View.VISIBLE);
                secondRow3.setVisibility(View.VISIBLE);
                bindPreviewSlot("img11", label11, ctx);
                bindPreviewSlot("img12", label12, ctx);
                bindPreviewSlot("img13", label13, ctx);
                break;
            case 4:
                topRow1.setVisibility(View.VISIBLE);
                topRow2.setVisibility(View.VISIBLE);
                topRow3.setVisibility(View.VISIBLE);
                topRow4.setVisibility(View.VISIBLE);
                bindPreviewSlot("img1", label1, ctx);
                bindPreviewSlot("img2", label2, ctx);
                bindPreviewSlot("img3", label3, ctx);
                bindPreviewSlot("img4", label4, ctx);
                secondRow1.setVisibility(View.VISIBLE);
                secondRow2.setVisibility(View.VISIBLE);
                secondRow3.setVisibility(View.VISIBLE);
                secondRow4.setVisibility(View.VISIBLE);
                bindPreviewSlot("img11", label11, ctx);
                bindPreviewSlot("img12", label12, ctx);
                bindPreviewSlot("img13", label13, ctx);
                bindPreviewSlot("img14", label14, ctx);
                break;
            case 5:
                topRow1.setVisibility(View.VISIBLE);
                topRow2.setVisibility(View.VISIBLE);
                topRow3.setVisibility(View.VISIBLE);
                topRow4.setVisibility(View.VISIBLE);
                topRow5.setVisibility(View.VISIBLE);
                bindPreviewSlot("img1", label1, ctx);
                bindPreviewSlot("img2", label2, ctx);
                bindPreviewSlot("img3", label3, ctx);
                bindPreviewSlot("img4", label4, ctx);
                bindPreviewSlot("img5", label5, ctx);
                secondRow1.setVisibility(View.VISIBLE);
                secondRow2.setVisibility(View.VISIBLE);
                secondRow3.setVisibility(View.VISIBLE);
                secondRow4.setVisibility(View.VISIBLE);
                secondRow5.setVisibility(View.VISIBLE);
                bindPreviewSlot("img11", label11, ctx);
                bindPreviewSlot("img12", label12, ctx);
                bindPreviewSlot("img13", label13, ctx);
                bindPreviewSlot("img14", label14, ctx);
                bindPreviewSlot("img15", label15, ctx);
                break;
            case 6:
                topRow1.setVisibility(View.VISIBLE);
                topRow2.setVisibility(View.VISIBLE);
                topRow3.setVisibility(View.VISIBLE);
                topRow4.setVisibility(View.VISIBLE);
                topRow5.setVisibility(View.VISIBLE);
                topRow6.setVisibility(View.VISIBLE);
                bindPreviewSlot("img1", label1, ctx);
                bindPreviewSlot("img2", label2, ctx);
                bindPreviewSlot("img3", label3, ctx);
                bindPreviewSlot("img4", label4, ctx);
                bindPreviewSlot("img5", label5, ctx);
                bindPreviewSlot("img6", label6, ctx);
                secondRow1.setVisibility(View.VISIBLE);
                secondRow2.setVisibility(View.VISIBLE);
                secondRow3.setVisibility(View.VISIBLE);
                secondRow4.setVisibility(View.VISIBLE);
                secondRow5.setVisibility(View.VISIBLE);
                secondRow6.setVisibility(View.VISIBLE);
                bindPreviewSlot("img11", label11, ctx);
                bindPreviewSlot("img12", label12, ctx);
                bindPreviewSlot("img13", label13, ctx);
                bindPreviewSlot("img14", label14, ctx);
                bindPreviewSlot("img15", label15, ctx);
                bindPreviewSlot("img16", label16, ctx);
                break;
            case 7:
                topRow1.setVisibility(View.VISIBLE);
                topRow2.setVisibility(View.VISIBLE);
                topRow3.setVisibility(View.VISIBLE);
                topRow4.setVisibility(View.VISIBLE);
                topRow5.setVisibility(View.VISIBLE);
                topRow6.setVisibility(View.VISIBLE);
                topRow7.setVisibility(View.VISIBLE);
                bindPreviewSlot("img1", label1, ctx);
                bindPreviewSlot("img2", label2, ctx);
                bindPreviewSlot("img3", label3, ctx);
                bindPreviewSlot("img4", label4, ctx);
                bindPreviewSlot("img5", label5, ctx);
                bindPreviewSlot("img6", label6, ctx);
                bindPreviewSlot("img7", label7, ctx);
                secondRow1.setVisibility(View.VISIBLE);
                secondRow2.setVisibility(View.VISIBLE);
                secondRow3.setVisibility(View.VISIBLE);
                secondRow4.setVisibility(View.VISIBLE);
                secondRow5.setVisibility(View.VISIBLE);
                secondRow6.setVisibility(View.VISIBLE);
                secondRow7.setVisibility(View.VISIBLE);
                bindPreviewSlot("img11", label11, ctx);
                bindPreviewSlot("img12", label12, ctx);
                bindPreviewSlot("img13", label13, ctx);
                bindPreviewSlot("img14", label14, ctx);
                bindPreviewSlot("img15", label15, ctx);
                bindPreviewSlot("img16", label16, ctx);
                bindPreviewSlot("img17", label17, ctx);
                break;
            case 8:
                topRow1.setVisibility(View.VISIBLE);
                topRow2.setVisibility(View.VISIBLE);
                topRow3.setVisibility(View.VISIBLE);
                topRow4.setVisibility(View.VISIBLE);
                topRow5.setVisibility(View.VISIBLE);
                topRow6.setVisibility(View.VISIBLE);
                topRow7.setVisibility(View.VISIBLE);
                topRow8.setVisibility(View.VISIBLE);
                bindPreviewSlot("img1", label1, ctx);
                bindPreviewSlot("img2", label2, ctx);
                bindPreviewSlot("img3", label3, ctx);
                bindPreviewSlot("img4", label4, ctx);
                bindPreviewSlot("img5", label5, ctx);
                bindPreviewSlot("img6", label6, ctx);
                bindPreviewSlot("img7", label7, ctx);
                bindPreviewSlot("img8", label8, ctx);
                secondRow1.setVisibility(View.VISIBLE);
                secondRow2.setVisibility(View.VISIBLE);
                secondRow3.setVisibility(View.VISIBLE);
                secondRow4.setVisibility(View.VISIBLE);
                secondRow5.setVisibility(View.VISIBLE);
                secondRow6.setVisibility(View.VISIBLE);
                secondRow7.setVisibility(View.VISIBLE);
                secondRow8.setVisibility(View.VISIBLE);
                bindPreviewSlot("img11", label11, ctx);
                bindPreviewSlot("img12", label12, ctx);
                bindPreviewSlot("img13", label13, ctx);
                bindPreviewSlot("img14", label14, ctx);
                bindPreviewSlot("img15", label15, ctx);
                bindPreviewSlot("img16", label16, ctx);
                bindPreviewSlot("img17", label17, ctx);
                bindPreviewSlot("img18", label18, ctx);
                break;
            default:
                return;
        }
    }

    /**
     * Finds every control, makes this fragment its listener, and loads switch states from
     * preferences. It also sets activity, resources and prefs, which the other instance methods
     * read, so it has to run before them; onCreateView calls it right after inflating.
     */
    public void bindViews(View view) {
        activity = getActivity();
        resources = activity.getResources();
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        iconPackButton = (LinearLayout) view.findViewById(R.id.viewIconPack);
        iconPackButton.setOnClickListener(this);
        enableIconPackRow = (RelativeLayout) view.findViewById(R.id.viewEnableIconPack);
        enableIconPackRow.setOnClickListener(this);
        enableIconPackSwitch = (SwitchCompat) view.findViewById(R.id.chkEnableIconPack);
        enableIconPackSwitch.setOnClickListener(this);
        // The icon pack flag is read from myApplication.preferences, while the other switches read
        // prefs.
        enableIconPackSwitch.setChecked(myApplication.preferences.getBoolean("isiconpackactive", false));
        topContainer = (LinearLayout) view.findViewById(R.id.viewTopContainer);
        bottomContainer = (LinearLayout) view.findViewById(R.id.viewBottomContainer);
        activateServiceButton = (LinearLayout) view.findViewById(R.id.viewActivateService);
        activateServiceButton.setOnClickListener(this);
        accessibilityHeader = (TextView) view.findViewById(R.id.txtAccessibilityHeader);

        // The accessibility prompt shows only while the service is off. onResume repeats this
        // check on every return to the screen.
        if (!AppUtils.isAccessibilityServiceEnabled(getActivity().getApplicationContext())) {
            activateServiceButton.setVisibility(View.VISIBLE);
            accessibilityHeader.setVisibility(View.VISIBLE);
        } else {
            activateServiceButton.setVisibility(View.GONE);
            accessibilityHeader.setVisibility(View.GONE);
        }

        previewTop = (LinearLayout) view.findViewById(R.id.viewPreviewTop);
        previewSecond = (LinearLayout) view.findViewById(R.id.viewPreviewTop2);
        // The second preview row is shown or hidden only here, so a change to isSecondRowEnable
        // made elsewhere shows when the view is next created.
        if (prefs.getBoolean("isSecondRowEnable", false)) {
            previewSecond.setVisibility(View.VISIBLE);
        } else {
            previewSecond.setVisibility(View.GONE);
        }
        mostUsedRow = (RelativeLayout) view.findViewById(R.id.viewIsMostUsedApps);
        mostUsedRow.setOnClickListener(this);
        mostUsedSwitch = (SwitchCompat) view.findViewById(R.id.chkIsMostusedApps);
        mostUsedSwitch.setOnClickListener(this);
        mostUsedSwitch.setChecked(prefs.getBoolean("ismostusedapps", false));
        applyLayerRow = (RelativeLayout) view.findViewById(R.id.viewApplyLayer);
        applyLayerRow.setOnClickListener(this);
        applyLayerSwitch = (SwitchCompat) view.findViewById(R.id.chkApplyLayer);
        applyLayerSwitch.setOnClickListener(this);
        applyLayerSwitch.setChecked(prefs.getBoolean("applyiconlayer", true));
        usageButton = (LinearLayout) view.findViewById(R.id.viewUsage);
        usageButton.setOnClickListener(this);

        layerShapeButton = (LinearLayout) view.findViewById(R.id.viewLayerShape);
        layerShapeButton.setOnClickListener(this);
        layerColorButton = (LinearLayout) view.findViewById(R.id.viewLayerColor);
        layerColorButton.setOnClickListener(this);
        labelColorButton = (LinearLayout) view.findViewById(R.id.viewLabelColor);
        labelColorButton.setOnClickListener(this);
        blackListButton = (LinearLayout) view.findViewById(R.id.viewBlackListApps);
        blackListButton.setOnClickListener(this);
        appsPerRowButton = (LinearLayout) view.findViewById(R.id.viewAppsPerRow);
        appsPerRowButton.setOnClickListener(this);
        notBackColorButton = (LinearLayout) view.findViewById(R.id.viewNotBackColor);
        notBackColorButton.setOnClickListener(this);
        hideStatusIconRow = (RelativeLayout) view.findViewById(R.id.viewHideStatusIcon);
        hideStatusIconRow.setOnClickListener(this);
        showAppNameRow = (RelativeLayout) view.findViewById(R.id.viewShowAppName);
        showAppNameRow.setOnClickListener(this);
        clearableRow = (RelativeLayout) view.findViewById(R.id.viewClearable);
        clearableRow.setOnClickListener(this);
        hideStatusIconSwitch = (SwitchCompat) view.findViewById(R.id.chkHideStatusIcon);
        hideStatusIconSwitch.setOnClickListener(this);
        hideStatusIconSwitch.setChecked(prefs.getBoolean("ISHIDESTATUSICON", false));
        showAppNameSwitch = (SwitchCompat) view.findViewById(R.id.chkShowAppName);
        showAppNameSwitch.setOnClickListener(this);
        showAppNameSwitch.setChecked(prefs.getBoolean("ISSHOWAPPNAME", true));
        clearableCheckBox = (CheckBox) view.findViewById(R.id.chkClearable);
        clearableCheckBox.setOnClickListener(this);
        clearableCheckBox.setChecked(prefs.getBoolean("ISCLEARABLE", false));

        //Notification
        icon1 = (ImageView) view.findViewById(R.id.img1);
        // Every slot icon, in both rows, launches on tap and opens the app picker on long press,
        // both through this fragment.
        icon1.setOnClickListener(this);
        icon1.setLongClickable(true);
        icon1.setOnLongClickListener(this);
        icon2 = (ImageView) view.findViewById(R.id.img2);
        icon2.setOnClickListener(this);
        icon2.setLongClickable(true);
        icon2.setOnLongClickListener(this);
        icon3 = (ImageView) view.findViewById(R.id.img3);
        icon3.setOnClickListener(this);
        icon3.setLongClickable(true);
        icon3.setOnLongClickListener(this);
        icon4 = (ImageView) view.findViewById(R.id.img4);
        icon4.setOnClickListener(this);
        icon4.setLongClickable(true);
        icon4.setOnLongClickListener(this);
        icon5 = (ImageView) view.findViewById(R.id.img5);
        icon5.setOnClickListener(this);
        icon5.setLongClickable(true);
        icon5.setOnLongClickListener(this);
        icon6 = (ImageView) view.findViewById(R.id.img6);
        icon6.setOnClickListener(this);
        icon6.setLongClickable(true);
        icon6.setOnLongClickListener(this);
        icon7 = (ImageView) view.findViewById(R.id.img7);
        icon7.setOnClickListener(this);
        icon7.setLongClickable(true);
        icon7.setOnLongClickListener(this);
        icon8 = (ImageView) view.findViewById(R.id.img8);
        icon8.setOnClickListener(this);
        icon8.setLongClickable(true);
        icon8.setOnLongClickListener(this);

        icon11 = (ImageView) view.findViewById(R.id.img11);
        icon11.setOnClickListener(this);
        icon11.setLongClickable(true);
        icon11.setOnLongClickListener(this);
        icon12 = (ImageView) view.findViewById(R.id.img12);
        icon12.setOnClickListener(this);
        icon12.setLongClickable(true);
        icon12.setOnLongClickListener(this);
        icon13 = (ImageView) view.findViewById(R.id.img13);
        icon13.setOnClickListener(this);
        icon13.setLongClickable(true);
        icon13.setOnLongClickListener(this);
        icon14 = (ImageView) view.findViewById(R.id.img14);
        icon14.setOnClickListener(this);
        icon14.setLongClickable(true);
        icon14.setOnLongClickListener(this);
        icon15 = (ImageView) view.findViewById(R.id.img15);
        icon15.setOnClickListener(this);
        icon15.setLongClickable(true);
        icon15.setOnLongClickListener(this);
        icon16 = (ImageView) view.findViewById(R.id.img16);
        icon16.setOnClickListener(this);
        icon16.setLongClickable(true);
        icon16.setOnLongClickListener(this);
        icon17 = (ImageView) view.findViewById(R.id.img17);
        icon17.setOnClickListener(this);
        icon17.setLongClickable(true);
        icon17.setOnLongClickListener(this);
        icon18 = (ImageView) view.findViewById(R.id.img18);
        icon18.setOnClickListener(this);
        icon18.setLongClickable(true);
        icon18.setOnLongClickListener(this);

        topRow1 = (LinearLayout) view.findViewById(R.id.view1);
        topRow2 = (LinearLayout) view.findViewById(R.id.view2);
        topRow3 = (LinearLayout) view.findViewById(R.id.view3);
        topRow4 = (LinearLayout) view.findViewById(R.id.view4);
        topRow5 = (LinearLayout) view.findViewById(R.id.view5);
        topRow6 = (LinearLayout) view.findViewById(R.id.view6);
        topRow7 = (LinearLayout) view.findViewById(R.id.view7);
        topRow8 = (LinearLayout) view.findViewById(R.id.view8);
        secondRow1 = (LinearLayout) view.findViewById(R.id.view11);
        secondRow2 = (LinearLayout) view.findViewById(R.id.view12);
        secondRow3 = (LinearLayout) view.findViewById(R.id.view13);
        secondRow4 = (LinearLayout) view.findViewById(R.id.view14);
        secondRow5 = (LinearLayout) view.findViewById(R.id.view15);
        secondRow6 = (LinearLayout) view.findViewById(R.id.view16);
        secondRow7 = (LinearLayout) view.findViewById(R.id.view17);
        secondRow8 = (LinearLayout) view.findViewById(R.id.view18);

        label1 = (TextView) view.findViewById(R.id.txt1);
        label2 = (TextView) view.findViewById(R.id.txt2);
        label3 = (TextView) view.findViewById(R.id.txt3);
        label4 = (TextView) view.findViewById(R.id.txt4);
        label5 = (TextView) view.findViewById(R.id.txt5);
        label6 = (TextView) view.findViewById(R.id.txt6);
        label7 = (TextView) view.findViewById(R.id.txt7);
        label8 = (TextView) view.findViewById(R.id.txt8);

        label11 = (TextView) view.findViewById(R.id.txt11);
        label12 = (TextView) view.findViewById(R.id.txt12);
        label13 = (TextView) view.findViewById(R.id.txt13);
        label14 = (TextView) view.findViewById(R.id.txt14);
        label15 = (TextView) view.findViewById(R.id.txt15);
        label16 = (TextView) view.findViewById(R.id.txt16);
        label17 = (TextView) view.findViewById(R.id.txt17);
        label18 = (TextView) view.findViewById(R.id.txt18);
        // Order matters: the layer check runs first. If both flags are stored as true, the layer
        // wins and the icon pack is switched off and saved as off. The second call then only syncs
        // the icon pack button.
        onApplyLayerToggled();
        onIconPackToggled();
        // firsttimecheck defaults to true. It is written as false before the intro starts, so the
        // intro opens only on the first creation; issuedversionchecked is set true at the same
        // moment.
        if (prefs.getBoolean("firsttimecheck", true)) {
            prefs.edit().putBoolean("firsttimecheck", false).commit();
            prefs.edit().putBoolean("issuedversionchecked", true).commit();
            getActivity().startActivity(new Intent(getActivity(), appIntroActivity.class));
        }
    }

    /**
     * Saves the tapped list position as iconlayershape, so the order of ShapeSpinnerAdapter's
     * items defines what each stored number means. loadShapeType then reloads the shape before the
     * refresh.
     */
    public void showLayerShapePicker() {
        ShapeSpinnerAdapter adapter = new ShapeSpinnerAdapter(getActivity().getApplicationContext());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                prefs.edit().putInt("iconlayershape", which).commit();
                myApplication.loadShapeType();
                refreshPreviews();
            }
        });
        builder.show();
    }

    /**
     * Same storage and refresh as the wheel dialog, but cancelling counts as Reset here: it
     * removes the stored colour.
     */
    public void showLegacyColorPicker(int selectedColor, final String key) {
        AmbilWarnaDialog mAmbilWarnaDialog = new AmbilWarnaDialog(getActivity(), selectedColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onCancel(AmbilWarnaDialog dialog) {
                prefs.edit().remove(key).commit();
                myApplication.loadLayerColor();
                refreshPreviews();
            }

            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
                prefs.edit().putInt(key, color).commit();
                myApplication.loadLayerColor();
                refreshPreviews();
            }
        });
        mAmbilWarnaDialog.show();
    }

    /**
     * Icon packs are found as activities that answer the theme action string. When none are found,
     * only a message is shown. Choosing one saves the tapped entry's package name, reloads the
     * pack and refreshes. isiconpackactive is not set here; only the switch controls it.
     */
    public void showIconPackPicker() {
        final Intent actionIntent = new Intent("org.adw.launcher.THEMES");
        final List<ResolveInfo> list = myApplication.packageManager.queryIntentActivities(actionIntent, PackageManager.GET_META_DATA);
        if (list.size() == 0) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setTitle(myApplication.appContext.getResources().getString(R.string.app_name));
            alertDialog.setMessage("Icon packs not found !!, \n Please install icon packs from playstore to use this option.");
            alertDialog.setPositiveButton("OK", null);
            alertDialog.show();
        } else {
            ResolveSpinnerAdapter adapter = new ResolveSpinnerAdapter(getActivity().getApplicationContext(), list);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    myApplication.preferences.edit().putString("iconpackpackagename", list.get(which).activityInfo.packageName).commit();
                    myApplication.reloadIconPack();
                    refreshPreviews();
                }
            });
            builder.show();
        }
    }

    /**
     * The app picker, set as target fragment in onLongClick, returns here. Only its request code
     * triggers a refresh and resultCode is not checked, so a cancelled pick refreshes too.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ICON_EDIT) {
            refreshPreviews();
        }
    }

    /**
     * Each setting has two ids, its switch or check box (chk…) and its row (view…). A tap on the
     * switch has already flipped it, so its state is saved as it is; a tap on the row flips the
     * switch first. Both then save and refresh.
     */
    @Override
    public void onClick(View view) {
        // All clicks are ignored while MainActivity.isMenuOpen is true.
        if (MainActivity.isMenuOpen) {
            return;
        }
        Intent startIntent = null;
        switch (view.getId()) {
            case R.id.chkIsMostusedApps:
                prefs.edit().putBoolean("ismostusedapps", mostUsedSwitch.isChecked()).commit();
                refreshPreviews();
                break;
            case R.id.viewIsMostUsedApps:
                mostUsedSwitch.setChecked(!mostUsedSwitch.isChecked());
                prefs.edit().putBoolean("ismostusedapps", mostUsedSwitch.isChecked()).commit();
                refreshPreviews();
                break;
            case R.id.chkApplyLayer:
                prefs.edit().putBoolean("applyiconlayer", applyLayerSwitch.isChecked()).commit();
                onApplyLayerToggled();
                refreshPreviews();
                break;
            case R.id.viewApplyLayer:
                applyLayerSwitch.setChecked(!applyLayerSwitch.isChecked());
                prefs.edit().putBoolean("applyiconlayer", applyLayerSwitch.isChecked()).commit();
                onApplyLayerToggled();
                refreshPreviews();
                break;
            // The icon pack flag is saved to myApplication.preferences, the same store
            // onApplyLayerToggled writes it to.
            case R.id.chkEnableIconPack:
                myApplication.preferences.edit().putBoolean("isiconpackactive", enableIconPackSwitch.isChecked()).commit();
                onIconPackToggled();
                refreshPreviews();
                break;
            case R.id.viewEnableIconPack:
                enableIconPackSwitch.setChecked(!enableIconPackSwitch.isChecked());
                myApplication.preferences.edit().putBoolean("isiconpackactive", enableIconPackSwitch.isChecked()).commit();
                onIconPackToggled();
                refreshPreviews();
                break;
            case R.id.chkHideStatusIcon:
                prefs.edit().putBoolean("ISHIDESTATUSICON", hideStatusIconSwitch.isChecked()).commit();
                refreshPreviews();
                break;
            case R.id.viewHideStatusIcon:
                hideStatusIconSwitch.setChecked(!hideStatusIconSwitch.isChecked());
                prefs.edit().putBoolean("ISHIDESTATUSICON", hideStatusIconSwitch.isChecked()).commit();
                refreshPreviews();
                break;
            case R.id.chkShowAppName:
                prefs.edit().putBoolean("ISSHOWAPPNAME", showAppNameSwitch.isChecked()).commit();
                refreshPreviews();
                break;
            case R.id.viewShowAppName:
                showAppNameSwitch.setChecked(!showAppNameSwitch.isChecked());
                prefs.edit().putBoolean("ISSHOWAPPNAME", showAppNameSwitch.isChecked()).commit();
                refreshPreviews();
                break;
            case R.id.chkClearable:
                prefs.edit().putBoolean("ISCLEARABLE", clearableCheckBox.isChecked()).commit();
                refreshPreviews();
                break;
            case R.id.viewClearable:
                clearableCheckBox.setChecked(!clearableCheckBox.isChecked());
                prefs.edit().putBoolean("ISCLEARABLE", clearableCheckBox.isChecked()).commit();
                refreshPreviews();
                break;
            case R.id.viewIconPack:
                showIconPackPicker();
                break;
            case R.id.viewAppsPerRow:
                showRowCountPicker();
                break;
            // The preview refreshes at once while the colour dialog is still open. The dialog's
            // buttons refresh again after a colour is set or reset.
            case R.id.viewNotBackColor:
                int notBackColor = prefs.getInt("notbackcolor", Color.WHITE);
                showColorPicker(notBackColor, "notbackcolor");
                refreshPreviews();
                break;
            case R.id.viewLabelColor:
                // The label colour dialog opens on guillotine_background_dark when no colour is
                // stored, while the slot labels themselves default to label_backcolor.
                int iconLabelColor = prefs.getInt("iconlabelcolor", getResources().getColor(R.color.guillotine_background_dark));
                showColorPicker(iconLabelColor, "iconlabelcolor");
                break;
            case R.id.viewLayerColor:
                int iconLayerColor = prefs.getInt("iconlayercolor", getResources().getColor(R.color.guillotine_background));
                showColorPicker(iconLayerColor, "iconlayercolor");
                break;
            case R.id.viewLayerShape:
                showLayerShapePicker();
                break;
            case R.id.viewBlackListApps:
                startIntent = new Intent(getActivity(), BlackListAppsActivity.class);
                getActivity().startActivity(startIntent);
                break;
            case R.id.viewUsage:
                startIntent = new Intent(getActivity(), AppUsageActivity.class);
                getActivity().startActivity(startIntent);
                break;
            case R.id.img1:
            case R.id.img2:
            case R.id.img3:
            case R.id.img4:
            case R.id.img5:
            case R.id.img6:
            case R.id.img7:
            case R.id.img8:
            case R.id.img11:
            case R.id.img12:
            case R.id.img13:
            case R.id.img14:
            case R.id.img15:
            case R.id.img16:
            case R.id.img17:
            case R.id.img18:
                // bindPreviewSlot sets the tag: null for empty and shortcut slots, so tapping
                // those does nothing, and the stored value otherwise.
                if (view.getTag() != null) {
                    String pname = view.getTag().toString();
                    if (pname.length() > 0) {
                        if (pname.equalsIgnoreCase("All Apps")) {
                            startIntent = new Intent(getActivity(), allAppsGridActivity.class);
                            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivity().startActivity(startIntent);
                        } else {
                            // getLaunchIntentForPackage returns null for a package with no
                            // launcher, such as an uninstalled one; a tap then starts nothing.
                            startIntent = myApplication.packageManager.getLaunchIntentForPackage(pname);
                            if (startIntent != null) getActivity().startActivity(startIntent);
                        }
                    }
                }
                break;
            case R.id.viewActivateService:
                // If the service was enabled in the meantime, the tap only hides the prompt and
                // does not open the intro.
                if (!AppUtils.isAccessibilityServiceEnabled(getActivity().getApplicationContext())) {
                    Intent intentIntro = new Intent(getActivity(), accessibilityIntroActivity.class);
                    startActivity(intentIntro);
                } else {
                    activateServiceButton.setVisibility(View.GONE);
                    accessibilityHeader.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.home_fragment_layout, container, false);
        notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public boolean onLongClick(View view) {
        switch (view.getId()) {
            case R.id.img1:
            case R.id.img2:
            case R.id.img3:
            case R.id.img4:
            case R.id.img5:
            case R.id.img6:
            case R.id.img7:
            case R.id.img8:
            case R.id.img11:
            case R.id.img12:
            case R.id.img13:
            case R.id.img14:
            case R.id.img15:
            case R.id.img16:
            case R.id.img17:
            case R.id.img18:
                AppPickerDialog dlg = new AppPickerDialog();
                // Setting this fragment as target with REQUEST_ICON_EDIT sends the dialog's result
                // to onActivityResult, which redraws the slot.
                dlg.setTargetFragment(this, REQUEST_ICON_EDIT);
                Bundle extras = new Bundle();
                extras.putString("click_buttonid", resources.getResourceEntryName(view.getId()));
                dlg.setArguments(extras);
                dlg.show(getActivity().getFragmentManager(), dlg.getClass().getName());
                break;
        }
        return true;
    }

    @Override
    public void onResume() {
        PinnedAppsHelper.updatePinnedApps(myApplication.preferences);
        refreshPreviews();
        if (!AppUtils.isAccessibilityServiceEnabled(getActivity().getApplicationContext())) {
            activateServiceButton.setVisibility(View.VISIBLE);
            accessibilityHeader.setVisibility(View.VISIBLE);
        } else {
            activateServiceButton.setVisibility(View.GONE);
            accessibilityHeader.setVisibility(View.GONE);
        }
        super.onResume();
    }
}
