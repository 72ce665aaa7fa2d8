/*
 * Tests that the home screen's two preview rows match the posted notifications. Alpha and then
 * Beta are brought to the front with one app per row and the second row on, so Beta is expected in
 * the first row and Alpha in the second, both in the preview and in the notifications. A tap on a
 * slot starts its app. After a long press, choosing the first entry of the dialog list turns the
 * slot into All Apps, which then opens the grid.
 */
package com.draritro.recentappspro;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.draritro.recentappspro")
public class HomePreviewTest {

    @Before
    public void setUp() {
        TestApps.installHome();
        MainActivity.isMenuOpen = true;
        // AsyncTask work runs inline on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String notificationLabel(int notificationId) {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // RemoteViews.apply turns the notification's content view into real views whose txt1Not
        // text can be read.
        return text(shadowOf(nm).getNotification(notificationId).contentView.apply(app, new FrameLayout(app)), R.id.txt1Not);
    }

    /** Job 6: both preview rows show the notification's slots; a tap opens the app or the grid. */
    @Test
    public void previewRowsShowSlotsAndTapOpensAppOrGrid() {
        TestApps.install("com.a", "Alpha");
        TestApps.install("com.b", "Beta");
        myApplication.preferences.edit().putInt("APPSPERROW", 1).putBoolean("isSecondRowEnable", true).commit();
        DieselAccessibilityService service = Robolectric.setupService(DieselAccessibilityService.class);
        TestApps.bringToFront(service, "com.a", 3);
        TestApps.bringToFront(service, "com.b", 3);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.menu_home).performClick();
        // Runs the delayed work that fills the preview and posts the notifications.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(View.VISIBLE, main.findViewById(R.id.viewPreviewTop2).getVisibility());
        assertEquals("Beta", text(main.findViewById(R.id.viewPreviewTop), R.id.txt1));
        assertEquals("Alpha", text(main.findViewById(R.id.viewPreviewTop2), R.id.txt11));
        assertEquals("Beta", notificationLabel(HomeFragment.NOTIFICATION_ID_FIRST_ROW));
        assertEquals("Alpha", notificationLabel(HomeFragment.NOTIFICATION_ID_SECOND_ROW));

        // Drops activities started during launch, so the next getNextStartedActivity returns the
        // one started by the tap.
        shadowOf(main).clearNextStartedActivities();
        // img11 belongs to the second row and so to Alpha (com.a); img1 belongs to the first row
        // and Beta (com.b).
        main.findViewById(R.id.img11).performClick();
        assertEquals("com.a", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());
        main.findViewById(R.id.img1).performClick();
        assertEquals("com.b", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());

        main.findViewById(R.id.img1).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("All Apps", text(main.findViewById(R.id.viewPreviewTop), R.id.txt1));
        // The All Apps slot now starts the grid activity instead of an app.
        main.findViewById(R.id.img1).performClick();
        assertEquals(allAppsGridActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
