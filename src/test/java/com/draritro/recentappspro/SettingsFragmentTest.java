/*
 * Robolectric tests for the settings screen of MainActivity. setUp builds the activity, opens
 * settings, and empties the queue of started activities, so each test starts on the settings view
 * with an empty queue. Tests click rows and switches with click(), which runs the main looper so
 * the handlers' posted work has finished. They then check the state myApplication keeps (its
 * preferences and static fields), the notifications posted, or the intents the activity started.
 * Intents are read back from the shadow activity's queue in the order the clicks started them.
 */
package com.draritro.recentappspro;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.draritro.recentappspro")
public class SettingsFragmentTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        // The launcher is installed before the activity is built, because setup() runs the
        // activity's create, start and resume against the package manager as it is at that moment.
        TestApps.installHome();
        // This static flag is set before the activity is built, so that its creation code reads it
        // as true.
        MainActivity.isMenuOpen = true;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Moves the paused main looper's clock on 2 seconds and runs every task due by then, so
        // delayed startup work such as animations finishes before the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.findViewById(R.id.menu_setting).performClick();
        // After this idle, the unnumbered loop below pops every queued started activity. Later
        // getNextStartedActivity calls then see only the intents started by the test's own clicks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        while (shadowOf(activity).getNextStartedActivity() != null) ;
    }

    /**
     * idle() runs only tasks that are due now. Work posted with a delay stays queued until the
     * clock is moved on.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pops the oldest queued started intent. If the click started nothing, the pop gives null and
     * the test fails with an exception.
     */
    private String startedData() {
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    /** Job 14: a theme sets its colours, shape and layer and turns the icon pack off. */
    @Test
    public void themeSetsColoursShapeAndLayer() {
        // The icon pack is turned on first, so the final assertFalse shows that choosing a theme
        // turned it off.
        myApplication.preferences.edit().putBoolean("isiconpackactive", true).commit();
        click(R.id.viewTheme);
        // The theme picker is taken as the latest dialog shown. The cast expects a support-library
        // AlertDialog.
        ListView themes = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(9, themes.getAdapter().getCount());
        // This clicks position 4 of the 9 themes. The asserts below expect it to store theme 4
        // with the retro colours, retro layer and square shape.
        themes.performItemClick(null, 4, 4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, myApplication.preferences.getInt("theme", -1));
        assertEquals(activity.getResources().getColor(R.color.theme_retro_back_color), myApplication.preferences.getInt("notbackcolor", 0));
        assertEquals(activity.getResources().getColor(R.color.theme_retro_label_color), myApplication.preferences.getInt("iconlabelcolor", 0));
        assertEquals(activity.getResources().getColor(R.color.theme_retro_layer_color), myApplication.layerColor);
        assertEquals(R.drawable.icn_shape_square, myApplication.shapeType);
        assertTrue(myApplication.preferences.getBoolean("applyiconlayer", false));
        assertFalse(myApplication.preferences.getBoolean("isiconpackactive", true));
    }

    /** Job 14: the switches save their settings, by the row or by the switch itself. */
    @Test
    public void switchesSaveTheirSettings() {
        click(R.id.viewEnableWheelColorPicker);
        assertFalse(myApplication.preferences.getBoolean("isWheelcolorpicker", true));
        click(R.id.viewShowAllApps);
        assertTrue(myApplication.preferences.getBoolean("isShowAllApps", false));
        // A click on the row turns STARTONREBOOT on. The next click, on the switch itself, turns
        // it off again, so both controls change the same key.
        click(R.id.viewStartOnReboot);
        assertTrue(myApplication.preferences.getBoolean("STARTONREBOOT", false));
        click(R.id.chkStartOnRestart);
        assertFalse(myApplication.preferences.getBoolean("STARTONREBOOT", true));
        click(R.id.viewHideFromLockScreen);
        assertFalse(myApplication.preferences.getBoolean("hidefromlockscreen", true));
        assertTrue(((TextView) activity.findViewById(R.id.txtVersion)).getText().toString().endsWith("1.0"));
    }

    /** Job 14: the second row, by its row or its switch, refills the slots and posts or cancels its notification. */
    @Test
    public void secondRowRefillsAndPostsTheRows() {
        TestApps.install("com.example.mail", "Mail");
        TestApps.install("com.example.maps", "Maps");
        // With one app per row, Maps (brought to front last) fills the first row. The assert below
        // expects Mail, the next app, in slot img11.
        myApplication.preferences.edit().putInt("APPSPERROW", 1).commit();
        // Creates the service and calls its onCreate, so it can take the accessibility events
        // below.
        DieselAccessibilityService service = Robolectric.setupService(DieselAccessibilityService.class);
        for (String pkg : new String[]{"com.example.mail", "com.example.maps"}) {
            // Each call first moves the clock on 3 seconds, so Mail and Maps come to the front at
            // different times.
            TestApps.bringToFront(service, pkg, 3);
        }
        ShadowNotificationManager notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));

        click(R.id.viewSecondRow);
        assertEquals("com.example.mail", myApplication.preferences.getString("img11_appselected", ""));
        assertNotNull(notifications.getNotification(HomeFragment.NOTIFICATION_ID_SECOND_ROW));
        // A second click on the row turns the second row off, and its notification is cancelled.
        click(R.id.viewSecondRow);
        assertNull(notifications.getNotification(HomeFragment.NOTIFICATION_ID_SECOND_ROW));

        PinnedAppsHelper.clearPinnedApps(myApplication.preferences);
        // The switch itself turns the row back on, after the second click on the row turned it
        // off.
        click(R.id.chkSecondRow);
        assertNotNull(notifications.getNotification(HomeFragment.NOTIFICATION_ID_SECOND_ROW));
    }

    /** Job 14: more apps, rate, share, suggestions and the promotion card start their intents. */
    @Test
    public void linksStartTheirIntents() {
        click(R.id.viewMoreApps);
        assertEquals("https://play.google.com/store/apps/developer?id=Sample+Studio", startedData());
        click(R.id.viewRate);
        assertEquals("market://details?id=com.draritro.recentappspro", startedData());
        assertTrue(myApplication.preferences.getBoolean("isRateclicked", false));
        click(R.id.viewShare);
        // The share click starts a chooser. The send intent travels inside it as EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.draritro.recentappspro"));
        click(R.id.viewSuggestions);
        // Suggestions are sent the same way, wrapped in a chooser, with the mail type
        // message/rfc822.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        click(R.id.viewAd1);
        assertEquals("market://details?id=com.greatapps.appssalesfree", startedData());
    }
}
