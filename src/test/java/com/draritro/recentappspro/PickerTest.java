/*
 * Robolectric checks of the slot picker on the Home screen. A long press on a slot opens a dialog
 * with an app list and a shortcut list. Picking an entry stores the slot's choice in the shared
 * preferences, and the Home preview and the first notification row then show it. The first test
 * pins an app, creates a shortcut through a faked activity result, and unpins. The second test
 * holds back the AsyncTask loads to test overlapping loads, then removes a pinned app and gives a
 * shortcut an icon from a package that is not installed. The tests swap the AsyncTask executor so
 * that loads run inline or are queued by hand.
 */
package com.draritro.recentappspro;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {
    /**
     * The Notes test app has a launcher entry and also answers ACTION_CREATE_SHORTCUT, so it
     * appears in both lists.
     */
    private ComponentName notes;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() {
        TestApps.installHome();
        MainActivity.isMenuOpen = true;
        // Runs AsyncTask work at once on the calling thread, so the picker lists are filled before
        // the asserts.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TestApps.install("com.z", "Zeta");
        notes = TestApps.install("com.s", "Notes", Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForActivity(notes, new IntentFilter(Intent.ACTION_CREATE_SHORTCUT));
    }

    private static Activity home() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.menu_home).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return main;
    }

    /**
     * Returns the dialog that the long press showed.
     */
    private static Dialog longPress(Activity main, int slotId) {
        main.findViewById(slotId).performLongClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Reads only the row views the RecyclerView has laid out, not every item of its adapter.
     */
    private static List<String> labels(RecyclerView list) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            labels.add(((TextView) list.getChildAt(i).findViewById(R.id.txtAppName)).getText().toString());
        }
        return labels;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View firstNotificationRow() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Inflates the first posted row so that its slot labels can be read.
        return shadowOf(nm).getNotification(HomeFragment.NOTIFICATION_ID_FIRST_ROW).contentView.apply(app, new FrameLayout(app));
    }

    /** Job 7: the picker pins an app, stores a created shortcut over a pinned app and unpins. */
    @Test
    public void pickerPinsAppStoresShortcutAndUnpins() {
        Activity main = home();
        SharedPreferences prefs = myApplication.preferences;
        View home = main.findViewById(R.id.viewPreviewTop);

        RecyclerView apps = longPress(main, R.id.img2).findViewById(R.id.list);
        List<String> rows = labels(apps);
        // The list begins with the All Apps entry and also lists the app itself.
        assertEquals(Arrays.asList("All Apps", "Notes", "Recent Apps Pro", "Zeta"), rows);
        apps.getChildAt(rows.indexOf("Zeta")).performClick();
        idle();
        assertEquals("com.z", prefs.getString("is_pinned_img2_appselected", ""));
        assertEquals("Zeta", text(home, R.id.txt2));

        // The second list has the same order, so the Zeta index from the first list is reused to
        // pin Zeta into slot 3 as well.
        apps = longPress(main, R.id.img3).findViewById(R.id.list);
        apps.getChildAt(rows.indexOf("Zeta")).performClick();
        idle();
        Dialog picker = longPress(main, R.id.img3);
        picker.findViewById(R.id.viewShortCuts).performClick();
        idle();
        RecyclerView shortcuts = picker.findViewById(R.id.listShortcuts);
        assertEquals(Arrays.asList("Notes"), labels(shortcuts));
        shortcuts.getChildAt(0).performClick();
        // Choosing Notes starts it for a result. The test then answers with a shortcut name, a
        // launch intent and a 48x48 bitmap icon.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(notes, request.intent.getComponent());
        Intent shortcut = new Intent()
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "Memo")
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_VIEW).setPackage("com.s"))
                .putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888));
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shortcut);
        idle();
        // The shortcut replaces Zeta in slot 3 of both the preview and the notification row, while
        // slot 2 keeps Zeta.
        assertEquals("Memo", text(home, R.id.txt3));
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.img3).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        View row = firstNotificationRow();
        assertEquals("Memo", text(row, R.id.txt3Not));
        assertEquals("Zeta", text(row, R.id.txt2Not));

        // Unpinning removes the pin key and clears the slot's label in both places; clicking the
        // empty slot then starts nothing.
        longPress(main, R.id.img2).findViewById(R.id.viewUnpin).performClick();
        idle();
        assertFalse(prefs.contains("is_pinned_img2_appselected"));
        assertEquals("", text(firstNotificationRow(), R.id.txt2Not));
        assertEquals("", text(home, R.id.txt2));
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.img2).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Job 7: overlapping loads list each app once; a gone app or shortcut icon package breaks nothing. */
    @Test
    public void pickerListsAppsOnceAndGoneAppsBreakNothing() {
        Activity main = home();
        List<Runnable> loads = new ArrayList<>();
        // Queues AsyncTask runs instead of running them. The long press and the Applications tab
        // each start a load, and both are run together here.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        Dialog picker = longPress(main, R.id.img2);
        picker.findViewById(R.id.viewApplications).performClick();
        loads.forEach(Runnable::run);
        idle();
        RecyclerView apps = picker.findViewById(R.id.list);
        // Two overlapping loads of four apps must still give four items, not eight.
        assertEquals(4, apps.getAdapter().getItemCount());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        apps.getChildAt(labels(apps).indexOf("Zeta")).performClick();
        idle();
        // After Zeta is pinned and its package removed, clicking the slot starts nothing and
        // throws nothing.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.z");
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.img2).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());

        // An icon resource in a package that is not installed; the shortcut must still be stored
        // under its name.
        Intent.ShortcutIconResource gone = new Intent.ShortcutIconResource();
        gone.packageName = "com.gone";
        gone.resourceName = "com.gone:drawable/icon";
        picker = longPress(main, R.id.img3);
        picker.findViewById(R.id.viewShortCuts).performClick();
        idle();
        ((RecyclerView) picker.findViewById(R.id.listShortcuts)).getChildAt(0).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "Call").putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, gone));
        idle();
        assertEquals("Call", text(main.findViewById(R.id.viewPreviewTop), R.id.txt3));
        assertEquals("Call", text(firstNotificationRow(), R.id.txt3Not));
    }
}
