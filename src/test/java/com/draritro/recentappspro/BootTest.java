/*
 * Tests that a boot broadcast starts startNotificationService, and that the service posts both
 * notification rows only when STARTONREBOOT is true and isAppON is not false. setUp enables the
 * second row with one app per row, starts DieselAccessibilityService, and brings Alpha and then
 * Beta to the front. Robolectric instruments the app's own package for these tests.
 */
package com.draritro.recentappspro;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowNotificationManager;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.draritro.recentappspro")
public class BootTest {
    private Application app;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        TestApps.installHome();
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // With one app per row and the second row on, Beta, the later of the two apps, is expected
        // in the first row and Alpha in the second.
        myApplication.preferences.edit().putBoolean("isSecondRowEnable", true).putInt("APPSPERROW", 1).commit();
        DieselAccessibilityService service = Robolectric.setupService(DieselAccessibilityService.class);
        for (String name : new String[]{"Alpha", "Beta"}) {
            String pkg = "com.example." + name.toLowerCase();
            TestApps.install(pkg, name);
            // Alpha is brought to the front first and Beta second, which gives the two rows their
            // order.
            TestApps.bringToFront(service, pkg, 3);
        }
    }

    private void boot() throws InterruptedException {
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric only records the start request, so the test builds the service from that
        // intent and delivers one start command with flags 0 and start id 1.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(startNotificationService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(startNotificationService.class, started).create().startCommand(0, 1);
        Intent stopped = null;
        // Polls up to 100 times at 50 ms, about 5 seconds, for the service to stop itself; if no
        // stop is recorded, assertNotNull fails.
        for (int i = 0; i < 100 && (stopped = shadowOf(app).getNextStoppedService()) == null; i++) {
            Thread.sleep(50);
        }
        assertNotNull(stopped);
    }

    private String label(int id) {
        // Applies the notification's RemoteViews to a FrameLayout, producing real views whose
        // label can be read.
        View row = notifications.getNotification(id).contentView.apply(app, new FrameLayout(app));
        return ((TextView) row.findViewById(R.id.txt1Not)).getText().toString();
    }

    /** Job 18: after boot both rows are posted when start on reboot and the service switch are on. */
    @Test
    public void bootPostsBothRows() throws InterruptedException {
        myApplication.preferences.edit().putBoolean("STARTONREBOOT", true).commit();
        boot();
        assertEquals("Beta", label(HomeFragment.NOTIFICATION_ID_FIRST_ROW));
        assertEquals("Alpha", label(HomeFragment.NOTIFICATION_ID_SECOND_ROW));
    }

    /** Job 18: nothing is posted after boot when start on reboot, or the service switch, is off. */
    @Test
    public void bootPostsNothingWhenOff() throws InterruptedException {
        // STARTONREBOOT is unset here, so the boot posts nothing.
        boot();
        assertNull(notifications.getNotification(HomeFragment.NOTIFICATION_ID_FIRST_ROW));
        assertNull(notifications.getNotification(HomeFragment.NOTIFICATION_ID_SECOND_ROW));
        // With STARTONREBOOT on but isAppON false, the boot still posts nothing.
        myApplication.preferences.edit().putBoolean("STARTONREBOOT", true).putBoolean("isAppON", false).commit();
        boot();
        assertNull(notifications.getNotification(HomeFragment.NOTIFICATION_ID_FIRST_ROW));
        assertNull(notifications.getNotification(HomeFragment.NOTIFICATION_ID_SECOND_ROW));
    }
}
