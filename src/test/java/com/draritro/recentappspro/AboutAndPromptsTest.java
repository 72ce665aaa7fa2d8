/*
 * Robolectric tests for MainActivity's About screen, the rate dialog and the community invite.
 * They check the data or class of the activities each click starts, and the values written to
 * myApplication.preferences. setUp installs a home app through TestApps and sets
 * MainActivity.isMenuOpen before any activity is built. Preferences persist between the launches
 * inside one test, so each start() call adds to the launch history that the prompts depend on.
 */
package com.draritro.recentappspro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutAndPromptsTest {

    @Before
    public void setUp() {
        TestApps.installHome();
        // This static is set before each activity is built, so every launch in the test sees the
        // same value.
        MainActivity.isMenuOpen = true;
    }

    private static MainActivity start() {
        // setup() takes the activity through create, start and resume.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs main-looper tasks posted up to 2 seconds ahead, so delayed launch work has finished
        // before the test continues.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        return activity;
    }

    private static String clickAndGetData(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Expects the click to have started an activity; if none was started,
        // getNextStartedActivity returns null and this throws.
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    /** Job 15: About shows the version; rate, developer page, promotion card and the links start their intents. */
    @Test
    public void aboutShowsVersionAndOpensItsLinks() {
        MainActivity activity = start();
        activity.findViewById(R.id.menu_about).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Version: 1.0", ((TextView) activity.findViewById(R.id.txtVersion)).getText().toString());
        assertEquals("market://details?id=com.draritro.recentappspro", clickAndGetData(activity, R.id.btnRateUs));
        assertEquals("https://play.google.com/store/apps/developer?id=Sample+Studio", clickAndGetData(activity, R.id.btnShare));
        assertEquals("market://details?id=com.greatapps.appssalesfree", clickAndGetData(activity, R.id.viewAd1));
        assertEquals("market://details?id=com.greatapps.appssalesfree", clickAndGetData(activity, R.id.imgAd1));
        assertEquals("http://www.developer.example", clickAndGetData(activity, R.id.txtYogeshDama));
        assertEquals("https://www.facebook.com/sampleappstudio", clickAndGetData(activity, R.id.imgFB));
        assertEquals("https://twitter.com/SampleStudio", clickAndGetData(activity, R.id.imgTweeter));
        assertTrue(clickAndGetData(activity, R.id.imgGPlus).startsWith("https://plus.google.com/"));
    }

    /** Job 17: the rate dialog shows from the fifth launch; Remind me restarts the count, Review stops it. */
    @Test
    public void rateDialogFromTheFifthLaunch() {
        // Launches one to four must not show the dialog; the count grows in the shared
        // preferences.
        for (int launch = 1; launch < 5; launch++) {
            start();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
        start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The negative button resets launch_count to 0; the default of -1 makes the assertion fail
        // if the key is absent.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, myApplication.preferences.getLong("launch_count", -1));

        ShadowAlertDialog.reset();
        // Writing 4 makes the next start behave as the fifth launch again, so the dialog
        // reappears.
        myApplication.preferences.edit().putLong("launch_count", 4).commit();
        MainActivity fifth = start();
        // The positive button opens the store page of this app; after it, the next start shows no
        // dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.draritro.recentappspro", shadowOf(fifth).getNextStartedActivity().getDataString());
        ShadowAlertDialog.reset();
        // reset clears the remembered dialog, so a null afterwards proves that this start showed
        // none.
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Job 17: the community invite opens on the second and ninth launch; close and join. */
    @Test
    public void communityInviteOnSecondAndNinthLaunch() {
        for (int launch = 1; launch <= 9; launch++) {
            // These launches are built without start(), so nothing is idled or drained first; the
            // inner loop reads every activity started by this launch alone.
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            boolean invited = false;
            for (android.content.Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
                invited |= started.getComponent().getClassName().equals(GoogleCommunityInviteActivity.class.getName());
            }
            // The launch number in the message shows which launch broke the expected pattern of
            // only the second and ninth.
            assertEquals("launch " + launch, launch == 2 || launch == 9, invited);
        }
        GoogleCommunityInviteActivity invite = Robolectric.buildActivity(GoogleCommunityInviteActivity.class).setup().get();
        invite.findViewById(R.id.invite_friends_image).performClick();
        assertEquals("https://www.facebook.com/pg/example-community/posts/", shadowOf(invite).getNextStartedActivity().getDataString());
        // Clicking the image also records isGPlusclicked in the preferences.
        assertTrue(myApplication.preferences.getBoolean("isGPlusclicked", false));
        invite.findViewById(R.id.invite_friends_close).performClick();
        assertTrue(invite.isFinishing());
    }
}
