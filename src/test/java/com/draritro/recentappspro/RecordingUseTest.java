/*
 * Robolectric checks of how the accessibility service records app use. Window events sent through
 * `bringToFront` turn into RecentApp rows. The time an app spends in front is charged to it when
 * the next recorded event or screen-off arrives, and the most recent apps fill the slot keys in
 * the preferences. Events too close to the previous one and events from packages without a
 * launcher are dropped. The usage screen lists the stored times, resets them to zero and closes.
 */
package com.draritro.recentappspro;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.draritro.recentappspro.model.RecentApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.draritro.recentappspro")
public class RecordingUseTest {
    private static final String ALPHA = "com.example.alpha";
    private static final String BETA = "com.example.beta";
    private DieselAccessibilityService service;

    @Before
    public void setUp() {
        TestApps.installHome();
        TestApps.install(ALPHA, "Alpha");
        TestApps.install(BETA, "Beta");
        // Runs AsyncTask work at once, so that rows and list items are stored before the asserts.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        service = Robolectric.setupService(DieselAccessibilityService.class);
        // setupService creates the service; onServiceConnected is called here as well, so the
        // service's connect-time setup runs.
        service.onServiceConnected();
    }

    /**
     * Reads the usage text of one laid-out row of the list.
     */
    private String usage(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.txtUsage)).getText().toString();
    }

    /** Job 5: window events become rows, time in use goes to the app that was in front, slots fill, screen off is recorded. */
    @Test
    public void eventsBecomeRowsWithTimeChargedToTheAppInFront() {
        // Traced times: Alpha comes in front, Beta 5 s later charges Alpha 5000 ms, and Alpha 3 s
        // after that charges Beta 3000 ms.
        TestApps.bringToFront(service, ALPHA, 3);
        TestApps.bringToFront(service, BETA, 5);
        TestApps.bringToFront(service, ALPHA, 3);
        RecentApp alpha = RecentApp.findByPackage(ALPHA);
        assertEquals("Alpha", alpha.getTitle());
        assertEquals(5000, alpha.getTimeInUsed());
        assertEquals(3000, RecentApp.findByPackage(BETA).getTimeInUsed());
        // The most recent app fills slot 1 and the one before it fills slot 2, with the slot's
        // label stored under its notification key.
        assertEquals(ALPHA, myApplication.preferences.getString("img1_appselected", ""));
        assertEquals(BETA, myApplication.preferences.getString("img2_appselected", ""));
        assertEquals("Beta", myApplication.preferences.getString("img2Not_resultselectedpackagelabel", ""));

        // Screen-off four seconds later is stored under "screenoff" and charges Alpha another 4 s,
        // which gives 9000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(RecentApp.findByPackage("screenoff"));
        assertEquals(9000, RecentApp.findByPackage(ALPHA).getTimeInUsed());
    }

    /** Job 5: events within 2 s of the last one, and events of packages without a launcher, are not recorded. */
    @Test
    public void quickAndUnknownEventsAreDropped() {
        TestApps.bringToFront(service, ALPHA, 3);
        // Beta's event comes 1 s after Alpha's, inside the 2 s window, so it is dropped. systemui
        // has no launcher entry, so it is dropped too.
        TestApps.bringToFront(service, BETA, 1);
        TestApps.bringToFront(service, "com.android.systemui", 3);
        assertNull(RecentApp.findByPackage(BETA));
        assertNull(RecentApp.findByPackage("com.android.systemui"));
        assertEquals(1, RecentApp.getRecentApps().size());
    }

    /** Job 10: the usage screen lists time in use per app, Reset zeroes it, Done closes. */
    @Test
    public void usageScreenListsResetsAndCloses() {
        TestApps.bringToFront(service, ALPHA, 3);
        TestApps.bringToFront(service, BETA, 5);
        TestApps.bringToFront(service, ALPHA, 3);
        Activity activity = Robolectric.buildActivity(AppUsageActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.list);
        // Alpha, with 5 s, comes first and Beta, with 3 s, second; times are shown in two-digit
        // minutes and seconds.
        assertEquals(2, list.getChildCount());
        assertEquals("Alpha", ((TextView) list.getChildAt(0).findViewById(R.id.txtAppName)).getText().toString());
        assertEquals("Usage: 00 min, 05 sec", usage(list, 0));
        assertEquals("Usage: 00 min, 03 sec", usage(list, 1));

        // Reset sets the stored times to zero but keeps both rows in the list.
        activity.findViewById(R.id.btnReset).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, RecentApp.findByPackage(ALPHA).getTimeInUsed());
        assertEquals(2, list.getChildCount());
        assertEquals("Usage: 00 min, 00 sec", usage(list, 0));
        assertEquals("Usage: 00 min, 00 sec", usage(list, 1));

        activity.findViewById(R.id.btnDone).performClick();
        assertTrue(activity.isFinishing());
    }
}
