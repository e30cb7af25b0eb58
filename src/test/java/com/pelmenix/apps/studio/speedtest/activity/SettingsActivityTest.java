/*
 * Robolectric tests of the settings screen, opened the way the system's app-settings entry opens
 * it. The helpers reach the fragment's PreferenceScreen through the settingsFragment id and tap
 * rows of its ListView, so SettingsFragment's listeners run through the framework's normal click
 * path. The tests then read the stored flags through a fresh PreferenceStore and check the service
 * stops and starts that Robolectric recorded.
 */
package com.pelmenix.apps.studio.speedtest.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.pelmenix.apps.studio.speedtest.preferences.PreferenceStore;
import com.pelmenix.apps.studio.speedtest.service.NotificationService;
import com.pelmenix.apps.studio.speedtest.speedmeter.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /** Opens the screen as the system's app settings entry does. */
    private static SettingsActivity open() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_APPLICATION_PREFERENCES).setPackage(app.getPackageName());
        // Fails early if the manifest doesn't route this action to SettingsActivity.
        assertEquals(SettingsActivity.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // Runs the work posted to the main looper during setup before the test looks at the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static PreferenceScreen screen(SettingsActivity activity) {
        return ((PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.settingsFragment)).getPreferenceScreen();
    }

    /** Taps a preference in the list as a user does. */
    private static void tap(SettingsActivity activity, String key) {
        ListView list = activity.findViewById(android.R.id.list);
        // The row position is taken from the preference's order, which matches the row only while
        // the five preferences sit flat in the list in XML order.
        list.performItemClick(null, screen(activity).findPreference(key).getOrder(), 0);
    }

    @Test
    public void showsToolbarWithUpArrowAndFivePreferences() {
        SettingsActivity activity = open();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("INTERNET SPEED TEST", toolbar.getTitle());
        assertNotNull(toolbar.getNavigationIcon());
        assertEquals(5, screen(activity).getPreferenceCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adlayout).getVisibility());
    }

    @Test
    public void aDisplayChangeIsStoredAndRestartsTheSpeedMeter() {
        SettingsActivity activity = open();
        Application app = RuntimeEnvironment.getApplication();
        tap(activity, "showipaddress");
        // showipaddress starts off, so one tap stores true.
        assertTrue(new PreferenceStore(app).isShowIpAddress());
        // The stop is recorded before the start, in the order restartNotificationService issues
        // them.
        assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void theAutoSwitchIsStoredWithoutARestart() {
        SettingsActivity activity = open();
        Application app = RuntimeEnvironment.getApplication();
        tap(activity, "autoConnectedBoradCast");
        // The switch starts on, so the tap stores false, and no service is started.
        assertFalse(new PreferenceStore(app).isAutoConnectedBroadcast());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void homeShowsTheInterstitialWhoseCloseFinishes() {
        SettingsActivity activity = open();
        // Home must be reported as handled; afterwards the interstitial reports that it is not
        // loaded and the activity is finishing.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertFalse(activity.interstitialAd.isLoaded());
        assertTrue(activity.isFinishing());
    }
}
