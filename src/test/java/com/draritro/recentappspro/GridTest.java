/*
 * Tests allAppsGridActivity: labels are sorted ignoring case, a tap starts the app, a removed
 * package starts nothing, and Exit finishes the screen. A second test checks that MainActivity,
 * given the grid extra, forwards to the grid and finishes. AsyncTask work runs inline, so the grid
 * is filled once the main looper idles.
 */
package com.draritro.recentappspro;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GridTest {

    @Before
    public void setUp() {
        TestApps.installHome();
        // Runnable::run executes AsyncTask background work immediately on the calling thread
        // instead of on a pool.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Job 12: apps sorted by label ignoring case; a tap starts one, a gone one nothing; Exit. */
    @Test
    public void gridListsSortedAppsStartsOneAndExits() {
        TestApps.install("com.b", "banana");
        TestApps.install("com.c", "Cherry");
        TestApps.install("com.a", "apple");
        Activity grid = Robolectric.buildActivity(allAppsGridActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GridView gridView = grid.findViewById(R.id.gridViewKidApps);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < gridView.getChildCount(); i++) {
            labels.add(((TextView) gridView.getChildAt(i).findViewById(R.id.txtAppNameLauncher)).getText().toString());
        }
        // Plain String order would give Cherry, Recent Apps Pro, apple, banana, because capital
        // letters sort before lowercase ones; this expected order therefore proves the comparison
        // ignores case.
        assertEquals(Arrays.asList("apple", "banana", "Cherry", "Recent Apps Pro"), labels);

        // indexOf maps the label to its cell position, so the click lands on the banana cell
        // whatever the order.
        gridView.getChildAt(labels.indexOf("banana")).performClick();
        // The app's start is recorded on the application's shadow, not the activity's.
        assertEquals("com.b", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getPackageName());
        // com.c is deleted after the grid has listed it, so tapping Cherry finds no app to start
        // and nothing is recorded.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.c");
        gridView.getChildAt(labels.indexOf("Cherry")).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        grid.findViewById(R.id.imgExit).performClick();
        assertTrue(grid.isFinishing());
    }

    /** Job 12: intentparamfromnot=showallappgrid opens the grid and leaves no empty MainActivity behind. */
    @Test
    public void mainActivityWithGridExtraOpensGrid() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("intentparamfromnot", "showallappgrid");
        Activity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // MainActivity starts the grid and finishes itself.
        assertEquals(allAppsGridActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
