/*
 * Robolectric tests of the app's response to connectivity broadcasts. Each broadcast goes to the
 * whole application and the main looper is drained; the tests then read the recorded service
 * starts and stops and the reminder notification under id 207. The reminder depends on the local
 * hour and on the date string kept in PreferenceStore. The tests therefore pin the hour by
 * swapping the default time zone, and restoreZone puts the original zone back after each test.
 */
package com.pelmenix.apps.studio.speedtest.recevier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.pelmenix.apps.studio.speedtest.activity.TestNetworkSpeedActivity;
import com.pelmenix.apps.studio.speedtest.preferences.PreferenceStore;
import com.pelmenix.apps.studio.speedtest.service.NotificationService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityReceiverTest {

    private final TimeZone zone = TimeZone.getDefault();
    private final Application app = RuntimeEnvironment.getApplication();
    private final PreferenceStore settings = new PreferenceStore(app);

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Moves the local clock, by time zone, to half past the given hour. */
    private static void localTime(int hour) {
        long day = 24 * 3600000L;
        // Shifts UTC so that the current instant reads hour:30, and the double modulo keeps the
        // offset between zero and one day. For example, at 20:00 UTC with hour 11, 11:30 − 20:00 =
        // −8.5 h, which becomes 15.5 h, so local time is 11:30 the next day.
        long offset = ((hour * 3600000L + 1800000L - System.currentTimeMillis() % day) % day + day) % day;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "test"));
    }

    private void broadcast(boolean connected) {
        // Only a disconnect changes the shadow; a connect relies on Robolectric's default active
        // network being connected.
        if (!connected) {
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification reminder() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(207);
    }

    @Test
    public void connectStartsTheSpeedMeterAndDisconnectStopsItAndCancelsTheReminder() {
        localTime(11);
        // An old stored date, in the same "yyyy-MM-dd " form with its trailing space, makes the
        // reminder due.
        settings.setDate("2000-01-01 ");
        broadcast(true);
        assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNotNull(reminder());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, NotificationService.class);
        // The meter is listed as running before the disconnect, and the test then expects it to be
        // stopped and the reminder to be gone.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        broadcast(false);
        assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(reminder());
    }

    @Test
    public void withoutBothFlagsTheReceiverLeavesTheSpeedMeterAlone() {
        // With this flag off, a connect starts nothing; with auto-connect also off, a disconnect
        // stops nothing.
        settings.setNotificationSpeed(false);
        broadcast(true);
        assertNull(shadowOf(app).getNextStartedService());
        settings.setAutoConnectedBroadcast(false);
        broadcast(false);
        assertNull(shadowOf(app).getNextStoppedService());
    }

    @Test
    public void theDailyReminderFirstRecordsTheDateThenShowsOnceOnALaterDay() throws Exception {
        localTime(11);
        broadcast(true);
        assertNull(reminder());
        // On a fresh store, the first morning broadcast shows no reminder and only stores today's
        // date, trailing space included.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd ").format(new Date()), settings.getDate());

        settings.setDate("2000-01-01 ");
        broadcast(true);
        Notification reminder = reminder();
        // Sending the reminder's content intent must open TestNetworkSpeedActivity.
        reminder.contentIntent.send();
        assertEquals(TestNetworkSpeedActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // Once the reminder has been shown, it isn't posted again the same day, even after all
        // notifications were cleared.
        broadcast(true);
        assertNull(reminder());
    }

    @Test
    public void noReminderOutsideTheMorning() {
        localTime(13);
        settings.setDate("2000-01-01 ");
        broadcast(true);
        assertNull(reminder());
        // Outside that hour, the stored date is also left untouched.
        assertEquals("2000-01-01 ", settings.getDate());
    }
}
