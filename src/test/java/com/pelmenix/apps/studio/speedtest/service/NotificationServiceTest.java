/*
 * Robolectric tests of the speed meter's notification. Before each test a fake Wi-Fi connection is
 * installed. runFor creates the service, then raises ShadowTrafficStats' totals and advances the
 * main looper two seconds, so exactly one tick measures the growth.
 */
package com.pelmenix.apps.studio.speedtest.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.pelmenix.apps.studio.speedtest.preferences.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void wifi() {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf(wifi).setLinkSpeed(72);
        shadowOf(wifi).setRssi(-50);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
    }

    private Notification meter() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(NotificationService.NOTIFICATION_ID);
    }

    /** Starts the meter, grows the counters by the given bytes over one 2 s interval. */
    private ServiceController<NotificationService> runFor(int received, int sent) {
        ShadowTrafficStats.setTotalRxBytes(1000);
        ShadowTrafficStats.setTotalTxBytes(2000);
        // create takes the baseline of 1000/2000; the totals are raised only afterwards, so all of
        // the growth falls in the first interval.
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
        ShadowTrafficStats.setTotalRxBytes(1000 + received);
        ShadowTrafficStats.setTotalTxBytes(2000 + sent);
        // Two seconds is the refresh interval these tests assume: the tick posted at 2 s runs, and
        // its repost at 4 s does not.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return service;
    }

    @Test
    public void showsTheSpeedFromTheCountersAndRemovesItWhenStopped() {
        // 10,485,760 bytes received over 2 s gives 5,242,880 B/s, which is 5 × 2^20. 2,097,152
        // bytes sent over 2 s gives 1,048,576 B/s.
        ServiceController<NotificationService> service = runFor(2 * 5242880, 2 * 1048576);
        Notification meter = meter();
        assertEquals("Download 5.00 MB/s  Upload 1.00 MB/s", meter.extras.getString(Notification.EXTRA_TITLE));
        // With the default flags, only the app name and the link speed appear.
        assertEquals("Internet Speed Test  Link 72 Mbps", meter.extras.getString(Notification.EXTRA_TEXT));
        assertTrue((meter.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        service.destroy();
        // Idling past further ticks confirms that none of them brings the notification back after
        // destroy.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(meter());
    }

    @Test
    public void showsEachOptionalPartOnlyWithItsFlag() {
        PreferenceStore settings = new PreferenceStore(app);
        settings.setShowAppName(false);
        settings.setShowIpAddress(true);
        settings.setShowWifiLinkSpeed(false);
        settings.setShowSignalStrength(true);
        runFor(0, 0);
        assertEquals("Download 0.00 MB/s  Upload 0.00 MB/s", meter().extras.getString(Notification.EXTRA_TITLE));
        // IP and signal are on, app name and link speed are off, and the parts are joined by two
        // spaces.
        assertEquals("IP 127.0.0.1  Signal -50 dBm", meter().extras.getString(Notification.EXTRA_TEXT));
    }
}
