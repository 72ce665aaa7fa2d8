/*
 * Tests the home screen's icon settings: the layer switch and its shape, the colour pickers (both
 * the wheel and AmbilWarna), the icon pack switch and picker, and IconPackLoader reading an
 * appfilter. Each test opens the home screen through home(). Dialogs are found as the latest
 * AlertDialog after a click and an idle. Results are checked in myApplication.preferences, in
 * static fields of myApplication and in the preview views.
 */
package com.draritro.recentappspro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IconLookTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() {
        TestApps.installHome();
        MainActivity.isMenuOpen = true;
    }

    /**
     * Builds MainActivity, opens the home screen and runs 2 seconds of delayed work, so the
     * preview and setting rows are ready.
     */
    private static Activity home() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.menu_home).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return main;
    }

    private static AlertDialog open(Activity main, int buttonId) {
        main.findViewById(buttonId).performClick();
        idle();
        // Returns the most recent AlertDialog; if the click opened none, this is an earlier dialog
        // or null.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void pickSwatch(Activity main, int buttonId, int color) {
        AlertDialog wheel = open(main, buttonId);
        // findViewWithTag compares with equals, so the autoboxed colour matches a swatch tagged
        // with the same Integer; the positive button then confirms the pick.
        wheel.getWindow().getDecorView().findViewWithTag(color).performClick();
        wheel.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Job 9: layer switch, shape, layer, label and background colours (wheel, AmbilWarna). */
    @Test
    public void layerShapeAndColoursAreApplied() {
        Activity main = home();
        SharedPreferences prefs = myApplication.preferences;
        main.findViewById(R.id.viewApplyLayer).performClick();
        // The default true means a false result proves the click wrote the value; the shape row is
        // hidden while the layer is off.
        assertFalse(prefs.getBoolean("applyiconlayer", true));
        assertEquals(View.GONE, main.findViewById(R.id.viewLayerShape).getVisibility());
        main.findViewById(R.id.viewApplyLayer).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.viewLayerShape).getVisibility());

        // Item 3 stores shape index 3 and selects the icn_shape_ace drawable.
        shadowOf(open(main, R.id.viewLayerShape)).clickOnItem(3);
        assertEquals(3, prefs.getInt("iconlayershape", -1));
        assertEquals(R.drawable.icn_shape_ace, myApplication.shapeType);
        pickSwatch(main, R.id.viewLayerColor, Color.RED);
        assertEquals(Color.RED, myApplication.layerColor);
        pickSwatch(main, R.id.viewLabelColor, Color.GREEN);
        // The label colour is applied to the preview's first label.
        assertEquals(Color.GREEN, ((TextView) main.findViewById(R.id.txt1)).getCurrentTextColor());
        pickSwatch(main, R.id.viewNotBackColor, Color.BLUE);
        assertEquals(Color.BLUE, ((ColorDrawable) main.findViewById(R.id.viewPreviewTop).getBackground()).getColor());

        // Turning the wheel off switches to the AmbilWarna dialog. Removing notbackcolor means
        // confirming without a pick must store Color.WHITE, and the default of 0 shows whether
        // anything was written.
        prefs.edit().putBoolean("isWheelcolorpicker", false).remove("notbackcolor").commit();
        AlertDialog ambilWarna = open(main, R.id.viewNotBackColor);
        assertNotNull(ambilWarna.findViewById(R.id.ambilwarna_dialogView));
        ambilWarna.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Color.WHITE, prefs.getInt("notbackcolor", 0));
    }

    /** Job 9: the icon pack switch and picker reload IconPackLoader, which falls back. */
    @Test
    public void iconPackIsChosenAndLoaderFallsBack() {
        // The extra intent filter makes com.pack answer queries for that themes action.
        ComponentName pack = TestApps.install("com.pack", "Pack", Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForActivity(pack, new IntentFilter("org.adw.launcher.THEMES"));
        Activity main = home();
        SharedPreferences prefs = myApplication.preferences;
        Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        // Before any pack is chosen, the loader returns the very same Bitmap it was given.
        assertSame(icon, myApplication.iconPackLoader.getIconForPackage("com.pack", icon));

        main.findViewById(R.id.viewEnableIconPack).performClick();
        assertTrue(prefs.getBoolean("isiconpackactive", false));
        // Turning on the icon pack turns the layer off.
        assertFalse(prefs.getBoolean("applyiconlayer", true));
        assertEquals(View.VISIBLE, main.findViewById(R.id.viewIconPack).getVisibility());
        shadowOf(open(main, R.id.viewIconPack)).clickOnItem(0);
        assertEquals("com.pack", prefs.getString("iconpackpackagename", ""));
        assertTrue(myApplication.iconPackLoader.hasIconPack);
        // com.pack has no appfilter, so the loader still returns the given Bitmap.
        assertSame(icon, myApplication.iconPackLoader.getIconForPackage("com.pack", icon));
    }

    /** Job 9: IconPackLoader reads a pack's appfilter: a mapped app gets the pack's drawable, others its iconback. */
    @Test
    public void iconPackAppfilterMapsAppsToPackDrawables() throws Exception {
        TestApps.install("com.example.mail", "Mail");
        TestApps.install("com.example.maps", "Maps");
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Builds a temporary APK-style zip holding only assets/appfilter.xml. Its iconback uses
        // icn_shape_circle, and its one item maps the mail component to icn_shape_star.
        java.io.File apk = java.io.File.createTempFile("pack", ".apk");
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(apk))) {
            zip.putNextEntry(new java.util.zip.ZipEntry("assets/appfilter.xml"));
            zip.write(("<resources><iconback img1=\"icn_shape_circle\"/>"
                    + "<item component=\"ComponentInfo{com.example.mail/com.example.mail.Main}\" drawable=\"icn_shape_star\"/>"
                    + "</resources>").getBytes("UTF-8"));
        }
        // Adding the zip to the app's AssetManager lets a loader aimed at the app's own package
        // read appfilter.xml. The test expects the drawable names to resolve against the app's
        // resources.
        app.getAssets().addAssetPath(apk.getPath());
        IconPackLoader pack = new IconPackLoader(app, app.getPackageName());
        Bitmap icon = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        Bitmap star = AppUtils.drawableToBitmap(app.getResources().getDrawable(R.drawable.icn_shape_star));
        // sameAs compares size and pixels, so the mapped app must get exactly the star drawable.
        assertTrue(star.sameAs(pack.getIconForPackage("com.example.mail", icon)));
        // Maps has no item, so its icon is drawn on the iconback: the result has the star's width
        // and differs from the 10x10 input.
        Bitmap wrapped = pack.getIconForPackage("com.example.maps", icon);
        assertEquals(star.getWidth(), wrapped.getWidth());
        assertFalse(icon.sameAs(wrapped));
    }
}
