/*
 * Robolectric checks of the two notification rows that HomeFragment posts. Each test writes
 * settings to the shared preferences and feeds window events for four test apps to the
 * accessibility service through `use`. It then opens Home with `start`, which posts the rows.
 * `row` inflates a posted RemoteViews into real views. `slots` reduces a row to the labels of its
 * visible slots, and `click` fires a slot and returns the launch it records. The tests cover the
 * master switch, the targets of the slots, the notification options, and slot order, count, names
 * and blacklist.
 */
package com.draritro.recentappspro;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.draritro.recentappspro.model.BlacklistedApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.draritro.recentappspro")
public class NotificationRowsTest {
    /**
     * The notification ids under which the first and second rows are posted.
     */
    private static final int FIRST = HomeFragment.NOTIFICATION_ID_FIRST_ROW;
    private static final int SECOND = HomeFragment.NOTIFICATION_ID_SECOND_ROW;
    private Application app;
    private SharedPreferences prefs;
    /**
     * A fresh service for each test, to which `use` sends events.
     */
    private DieselAccessibilityService service;

    @Before
    public void setUp() {
        TestApps.installHome();
        app = RuntimeEnvironment.getApplication();
        prefs = myApplication.preferences;
        MainActivity.isMenuOpen = true;
        // Installs the packages com.example.alpha, beta, gamma and delta with their display names.
        for (String name : new String[]{"Alpha", "Beta", "Gamma", "Delta"}) {
            TestApps.install("com.example." + name.toLowerCase(), name);
        }
        service = Robolectric.setupService(DieselAccessibilityService.class);
    }

    /**
     * Brings each app to the front in the order given, so the last name is the most recent. The 3
     * passed each time works out to three seconds of use for each app in the charged times checked
     * in RecordingUseTest.
     */
    private void use(String... names) {
        for (String name : names) {
            TestApps.bringToFront(service, "com.example." + name.toLowerCase(), 3);
        }
    }

    /**
     * Idles once for the activity's setup work, opens Home, then idles two seconds so the rows are
     * posted before the asserts.
     */
    private ActivityController<MainActivity> start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        controller.get().findViewById(R.id.menu_home).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return controller;
    }

    /**
     * Returns null when the row is not posted or has been cancelled.
     */
    private Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /**
     * Inflates the posted content view into a throwaway parent, so that its child views can be
     * found and clicked.
     */
    private View row(int id) {
        return notification(id).contentView.apply(app, new FrameLayout(app));
    }

    /**
     * Checks slots 1 to 8 in order and skips any slot whose container is not visible. A visible
     * slot adds its label, or "_" when the label is hidden. For example, two visible slots with
     * hidden names give "_ _". The final trim drops the trailing space.
     */
    private String slots(int id) {
        View row = row(id);
        StringBuilder text = new StringBuilder();
        for (int i = 1; i <= 8; i++) {
            if (row.findViewById(app.getResources().getIdentifier("view" + i + "Not", "id", app.getPackageName())).getVisibility() == View.VISIBLE) {
                TextView label = row.findViewById(app.getResources().getIdentifier("txt" + i + "Not", "id", app.getPackageName()));
                text.append(label.getVisibility() == View.VISIBLE ? label.getText() : "_").append(' ');
            }
        }
        return text.toString().trim();
    }

    /**
     * Clicking a slot in the inflated view fires its click intent. The launch this records is read
     * from the application's shadow after an idle.
     */
    private Intent click(View row, int imageId) {
        row.findViewById(imageId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Pins a slot by writing the pin key, the selected-app key and the label key, using the slot's
     * notification key from HomeFragment.
     */
    private void pin(String slot, String value) {
        prefs.edit().putString("is_pinned_" + slot + "_appselected", value)
                .putString(HomeFragment.notificationImageKey(slot) + "_appselected", value)
                .putString(HomeFragment.notificationImageKey(slot) + "_resultselectedpackagelabel", value).commit();
    }

    /** Job 3: the toolbar switch saves isAppON and cancels or posts both rows. */
    @Test
    public void toolbarSwitchCancelsAndPostsBothRows() {
        // With one app per row, the most recent app, Beta, fills the first row and Alpha moves to
        // the second row.
        prefs.edit().putBoolean("isSecondRowEnable", true).putInt("APPSPERROW", 1).commit();
        use("Alpha", "Beta");
        MainActivity activity = start().get();
        SwitchCompat toggle = (SwitchCompat) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.toggleservice).getActionView();
        assertTrue(toggle.isChecked());

        // Switching off stores isAppON as false and removes both rows. Switching on again stores
        // true and posts them again with the same apps.
        toggle.performClick();
        assertFalse(prefs.getBoolean("isAppON", true));
        assertNull(notification(FIRST));
        assertNull(notification(SECOND));

        toggle.performClick();
        assertTrue(prefs.getBoolean("isAppON", false));
        assertEquals("Beta", slots(FIRST));
        assertEquals("Alpha", slots(SECOND));
    }

    /** Job 4: both rows show their slots with icons and labels; app, All Apps and Blank slots open the right screens. */
    @Test
    public void rowsShowSlotsThatOpenTheirTargets() {
        prefs.edit().putBoolean("isSecondRowEnable", true).putInt("APPSPERROW", 3).commit();
        // Slot 2 is pinned to All Apps and slot 3 to Blank; Alpha, used last, takes slot 1 of the
        // first row.
        pin("img2", "All Apps");
        pin("img3", "Blank");
        use("Delta", "Gamma", "Beta", "Alpha");
        start();
        assertEquals("Alpha All Apps Blank", slots(FIRST));
        assertEquals("Delta", slots(SECOND));
        View first = row(FIRST);
        assertNotNull(((ImageView) first.findViewById(R.id.img1Not)).getDrawable());
        assertEquals("com.example.alpha", click(first, R.id.img1Not).getComponent().getPackageName());
        // The All Apps slot opens the grid with the extra that marks the notification as the
        // source; the Blank slot opens MainActivity.
        Intent allApps = click(first, R.id.img2Not);
        assertEquals(allAppsGridActivity.class.getName(), allApps.getComponent().getClassName());
        assertEquals("showallappgrid", allApps.getStringExtra("intentparamfromnot"));
        assertEquals(MainActivity.class.getName(), click(first, R.id.img3Not).getComponent().getClassName());
        assertEquals("com.example.delta", click(row(SECOND), R.id.img1Not).getComponent().getPackageName());
    }

    /** Job 4: clearable, hide status icon (Home) and hide from lock screen (Settings) change the posted row. */
    @Test
    public void optionsChangeThePostedNotification() {
        use("Alpha");
        MainActivity activity = start().get();
        Notification before = notification(FIRST);
        // By default the row is ongoing, cannot be swiped away, uses the app's small icon and has
        // minimum priority.
        assertTrue((before.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(0, before.flags & Notification.FLAG_AUTO_CANCEL);
        assertEquals(R.drawable.ic_diesel_small_icon, before.getSmallIcon().getResId());
        assertEquals(Notification.PRIORITY_MIN, before.priority);

        // Clearable and hide-status-icon are on Home; hide-from-lock-screen is on the Settings
        // screen, so the test switches screens between clicks.
        activity.findViewById(R.id.viewClearable).performClick();
        activity.findViewById(R.id.viewHideStatusIcon).performClick();
        activity.findViewById(R.id.menu_setting).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.findViewById(R.id.viewHideFromLockScreen).performClick();
        Notification after = notification(FIRST);
        // Together, the three switches make the row clearable and auto-cancelling, give it a
        // transparent small icon and raise its priority to maximum.
        assertEquals(0, after.flags & Notification.FLAG_ONGOING_EVENT);
        assertTrue((after.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(R.drawable.fulltransparent, after.getSmallIcon().getResId());
        assertEquals(Notification.PRIORITY_MAX, after.priority);
    }

    /** Job 8: recent or most used order, apps per row, show app name and the blacklist decide the slots. */
    @Test
    public void slotsFollowOrderCountNamesAndBlacklist() {
        prefs.edit().putInt("APPSPERROW", 3).commit();
        use("Alpha");
        // The idles spread out the use times. Each app is charged until the next event, so Alpha
        // gets 3+10=13 s, Beta 3+5=8 s, Gamma 3 s and Delta 0 s. By recency the order is Delta,
        // Gamma, Beta.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        use("Beta");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        use("Gamma", "Delta");
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        assertEquals("Delta Gamma Beta", slots(FIRST));

        // Most-used order sorts by those times: Alpha 13 s, Beta 8 s, Gamma 3 s.
        activity.findViewById(R.id.viewIsMostUsedApps).performClick();
        assertTrue(prefs.getBoolean("ismostusedapps", false));
        assertEquals("Alpha Beta Gamma", slots(FIRST));

        activity.findViewById(R.id.viewAppsPerRow).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) shadowOf(dialog).getView()).setValue(2);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Alpha Beta", slots(FIRST));

        activity.findViewById(R.id.viewShowAppName).performClick();
        assertEquals("_ _", slots(FIRST));

        // Blacklists Alpha. The pause and resume make the screen reload its lists, and clicking
        // show-name again turns the labels back on and reposts, leaving Beta and Gamma.
        BlacklistedApp.addToBlacklist(new BlacklistedApp("com.example.alpha"));
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.viewShowAppName).performClick();
        assertEquals("Beta Gamma", slots(FIRST));
    }
}
