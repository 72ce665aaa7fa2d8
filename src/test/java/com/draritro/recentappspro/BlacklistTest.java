/*
 * Tests BlackListAppsActivity: the order in which apps are listed, toggling the blacklist by row
 * and by switch, and the Done button. AsyncTask work is collected in background and runs only when
 * loadedLabels drains it, so each test decides when loading happens. The tall h1500dp qualifier
 * lets the RecyclerView lay out every row as a child.
 */
package com.draritro.recentappspro;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.draritro.recentappspro.model.BlacklistedApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class BlacklistTest {
    /**
     * A new list for each test instance; it holds the AsyncTask runnables until they are drained.
     */
    private final List<Runnable> background = new ArrayList<>();

    @Before
    public void setUp() {
        TestApps.installHome();
        // Tasks are only queued here and do not run until loadedLabels runs them.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
    }

    /** Job 11: apps listed blacklisted first; row and switch toggle the blacklist; Done. */
    @Test
    public void blacklistScreenListsAndTogglesApps() {
        TestApps.install("com.b", "banana");
        TestApps.install("com.c", "Cherry");
        TestApps.install("com.a", "apple");
        // com.c is blacklisted before the screen opens, so it must be listed first.
        BlacklistedApp.addToBlacklist(new BlacklistedApp("com.c"));
        Activity screen = Robolectric.buildActivity(BlackListAppsActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.list);
        // The blacklisted Cherry comes first, then the other apps, with the app's own label last.
        assertEquals(Arrays.asList("Cherry", "apple", "banana", "Recent Apps Pro"), loadedLabels(list));

        // Child 1 is apple (com.a); clicking the whole row adds it to the blacklist.
        list.getChildAt(1).performClick();
        assertTrue(BlacklistedApp.isBlacklisted("com.a"));
        // Child 0 is Cherry; clicking its switch removes it from the blacklist.
        list.getChildAt(0).findViewById(R.id.chkBlocked).performClick();
        assertFalse(BlacklistedApp.isBlacklisted("com.c"));

        screen.findViewById(R.id.btnDone).performClick();
        assertTrue(screen.isFinishing());
    }

    /** Job 11: a lone launchable app still shows as a row. */
    @Test
    public void blacklistScreenShowsASingleApp() {
        Activity screen = Robolectric.buildActivity(BlackListAppsActivity.class).setup().get();
        assertEquals(Arrays.asList("Recent Apps Pro"), loadedLabels(screen.findViewById(R.id.list)));
    }

    private List<String> loadedLabels(RecyclerView list) {
        // Runs the queued tasks in the order they were submitted, including any they queue
        // themselves, until none remain. Idling the main looper afterwards delivers their results
        // to the adapter.
        while (!background.isEmpty()) {
            background.remove(0).run();
        }
        shadowOf(Looper.getMainLooper()).idle();
        List<String> labels = new ArrayList<>();
        // Only rows that are laid out are children, which is why the screen is made tall.
        for (int i = 0; i < list.getChildCount(); i++) {
            labels.add(((TextView) list.getChildAt(i).findViewById(R.id.txtAppName)).getText().toString());
        }
        return labels;
    }
}
