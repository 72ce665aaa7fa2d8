/*
 * Robolectric checks of the intro pager and the accessibility prompt. The first test takes the
 * intro launch that MainActivity records on its first start and builds the intro from it. It then
 * checks the page count, the first title and the colour blending while a drag is in progress, and
 * the Exit and Rate Us buttons on the last page. The second test opens Home with no accessibility
 * service enabled, follows the prompt to the system settings, then reports the app's service as
 * enabled and resumes the activity.
 */
package com.draritro.recentappspro;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import com.draritro.recentappspro.appintro.CirclePageIndicator;
import com.draritro.recentappspro.appintro.accessibilityIntroActivity;
import com.draritro.recentappspro.appintro.appIntroActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {

    /**
     * Runs before each test; the menu-open flag is static, so it is set back to true every time
     * before an activity is built.
     */
    @Before
    public void setUp() {
        TestApps.installHome();
        MainActivity.isMenuOpen = true;
    }

    /**
     * Runs main-looper work that falls due within the next two seconds of the paused clock, so
     * delayed posts run before the asserts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Job 16: eleven pages with indicator and blending background; the last page shows Exit and Rate Us; Skip closes. */
    @Test
    public void introPagesIndicatorBackgroundAndButtons() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // On its first start MainActivity records an intent for the intro, and that recorded
        // intent is used to build the intro activity here.
        appIntroActivity intro = Robolectric.buildActivity(appIntroActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        ViewPager pager = intro.findViewById(R.id.pager);
        assertEquals(11, pager.getAdapter().getCount());
        assertTrue(intro.findViewById(R.id.indicator) instanceof CirclePageIndicator);
        String[] titles = intro.getResources().getStringArray(R.array.titles);
        assertEquals(titles[0], ((TextView) pager.getChildAt(0).findViewById(R.id.landing_txt_title)).getText().toString());

        // Dragging left by half the page width leaves the pager halfway between pages 0 and 1, so
        // the background must be a mix that equals neither end colour.
        int[] colors = intro.getResources().getIntArray(R.array.landing_bg);
        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth() / 2f);
        int blended = ((ColorDrawable) intro.findViewById(R.id.landing_backgrond).getBackground()).getColor();
        assertTrue(blended != colors[0] && blended != colors[1]);
        pager.endFakeDrag();

        TextView skip = intro.findViewById(R.id.txtSkip);
        View rateUs = intro.findViewById(R.id.txtRateUs);
        // Page index 10 is the last of the 11 pages; false jumps there without a smooth scroll.
        pager.setCurrentItem(10, false);
        idle();
        assertEquals(View.VISIBLE, rateUs.getVisibility());
        assertEquals("Exit", skip.getText().toString());
        rateUs.performClick();
        // Rate Us opens the store URI for this package; the launch is read through the shadow of
        // main.
        assertEquals("market://details?id=com.draritro.recentappspro", shadowOf(main).getNextStartedActivity().getDataString());
        // Any page before the last hides Rate Us again.
        pager.setCurrentItem(3, false);
        idle();
        assertEquals(View.GONE, rateUs.getVisibility());
        skip.performClick();
        assertTrue(intro.isFinishing());
    }

    /** Job 13: Home shows "activate service" while the service is off; it leads to the accessibility settings. */
    @Test
    public void accessibilityPromptLeadsToTheSettings() {
        // The controller is kept so that the test can pause and resume the same activity later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        idle();
        main.findViewById(R.id.menu_home).performClick();
        idle();
        while (shadowOf(main).getNextStartedActivity() != null) ;
        View prompt = main.findViewById(R.id.viewActivateService);
        // No accessibility service is enabled yet, so Home shows the prompt.
        assertTrue(prompt.isShown());
        prompt.performClick();
        accessibilityIntroActivity intro = Robolectric.buildActivity(accessibilityIntroActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        intro.findViewById(R.id.btnOpenAccessibilitySettings).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(intro).getNextStartedActivity().getAction());

        // Lists the app's own service as enabled in the shadow AccessibilityManager.
        AccessibilityServiceInfo enabled = new AccessibilityServiceInfo();
        enabled.setComponentName(new ComponentName(main, DieselAccessibilityService.class));
        shadowOf((AccessibilityManager) main.getSystemService(Context.ACCESSIBILITY_SERVICE))
                .setEnabledAccessibilityServiceList(Collections.singletonList(enabled));
        // Pausing and resuming makes the screen check again; now that the service counts as
        // enabled, the prompt is hidden.
        controller.pause().resume();
        idle();
        assertEquals(View.GONE, main.findViewById(R.id.viewActivateService).getVisibility());
    }
}
