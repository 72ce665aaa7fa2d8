/*
 * Robolectric checks of MainActivity's start-up and its menu. The first test covers what the first
 * start sets up: the typeface, the notification channel, the toolbar, the open menu with Home, and
 * one intro launch. It also checks the toast for a cancelled permission request and that a second
 * start does not open the intro again. The second test clicks through the menu entries, the two
 * hamburgers, Help, Back and Exit. After each step it checks which fragment is shown and whether
 * the menu is visible. The shared `settle` step lets delayed UI work finish between clicks.
 */
package com.draritro.recentappspro;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.draritro.recentappspro.appintro.appIntroActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        TestApps.installHome();
        MainActivity.isMenuOpen = true;
    }

    /**
     * Advances the paused main looper by two seconds, so that fragment swaps and menu animations
     * complete before the asserts.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Reads the class of the fragment added under the tag "fragment"; if no fragment has that tag,
     * this throws.
     */
    private static String fragmentName(Activity activity) {
        return activity.getFragmentManager().findFragmentByTag("fragment").getClass().getSimpleName();
    }

    /** Job 1: the start shows toolbar, open menu and Home, and opens the intro on the first run only; a cancelled permission request counts as denied. */
    @Test
    public void startShowsHomeUnderTheMenuAndTheIntroOnce() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        // The first start has set the shared typeface and created the channel with this id.
        assertNotNull(myApplication.typeface);
        assertNotNull(((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel("com.example.recentappspro.DIESELPRO"));
        assertNotNull(activity.findViewById(R.id.toolbar));
        assertTrue(activity.findViewById(R.id.menu_home).isShown());
        assertEquals("HomeFragment", fragmentName(activity));
        // On the first run the intro is started. This read also removes it from the queue.
        assertEquals(appIntroActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Empty permission and result arrays model a cancelled request, which must show the denial
        // toast. The toast text is spelled exactly as the app spells it.
        activity.onRequestPermissionsResult(1234, new String[0], new int[0]);
        assertEquals("Permisson Denied", ShadowToast.getTextOfLatestToast());

        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        // Drains every launch of the second activity and fails if any of them is the intro. The
        // first run's state must therefore persist.
        for (Intent started; (started = shadowOf(second).getNextStartedActivity()) != null; ) {
            assertNotEquals(appIntroActivity.class.getName(), started.getComponent().getClassName());
        }
    }

    /** Job 2: menu entries swap the screen and close the menu; hamburgers, Help, Back and Exit. */
    @Test
    public void menuSwapsScreensAndBackOpensItThenLeaves() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        settle();
        // Discards the intro launch from the first start.
        shadowOf(activity).getNextStartedActivity();
        View menu = activity.findViewById(R.id.menu_home);

        activity.findViewById(R.id.menu_setting).performClick();
        settle();
        assertEquals("SettingsFragment", fragmentName(activity));
        // Choosing a menu entry closes the menu and clears the static flag.
        assertFalse(menu.isShown());
        assertFalse(MainActivity.isMenuOpen);

        activity.findViewById(R.id.content_hamburger).performClick();
        settle();
        assertTrue(menu.isShown());
        activity.findViewById(R.id.menu_about).performClick();
        settle();
        assertEquals("AboutFragment", fragmentName(activity));

        activity.findViewById(R.id.content_hamburger).performClick();
        settle();
        // Opening the menu with the content hamburger and then using the hamburger inside the menu
        // closes it again.
        activity.findViewById(R.id.guillotine_hamburger).performClick();
        settle();
        assertFalse(menu.isShown());

        // With the menu closed, Back opens the menu instead of finishing.
        activity.onBackPressed();
        settle();
        assertTrue(menu.isShown());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.menu_help).performClick();
        assertEquals(appIntroActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.menu_home).performClick();
        settle();
        assertEquals("HomeFragment", fragmentName(activity));

        // Here the menu is open, so Back leaves the activity.
        activity.findViewById(R.id.content_hamburger).performClick();
        settle();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // Exit is tested on a fresh activity because the first one is already finishing.
        MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        other.findViewById(R.id.menu_exit).performClick();
        assertTrue(other.isFinishing());
    }
}
