/*
 * Robolectric tests of the launcher screen's speed test against a local SpeedTestServer. launch
 * and runSpeedTest are public because AppStart uses them as well. runSpeedTest returns once the
 * start button is visible again, which marks the end of a run whether it succeeded or failed. The
 * server's constructor flag decides whether the download is served, and refuseUploads switches
 * uploads to failing and back, so one activity can go through a failed run and then a good one.
 */
package com.pelmenix.apps.studio.speedtest.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pelmenix.apps.studio.speedtest.SpeedTestServer;
import com.pelmenix.apps.studio.speedtest.speedmeter.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class TestNetworkSpeedActivityTest {

    /** Starts the screen as the launcher does. */
    public static TestNetworkSpeedActivity launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Checks that the manifest's launch intent names this activity, then builds the activity
        // from that same intent.
        assertEquals(TestNetworkSpeedActivity.class.getName(), launcher.getComponent().getClassName());
        TestNetworkSpeedActivity activity = Robolectric.buildActivity(TestNetworkSpeedActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Runs the main thread's work until the condition holds, for at most 60 s. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked first, so a condition that is already true returns at once.
        // Otherwise each pass checks the wall-clock deadline, drains the main looper and sleeps 20
        // ms.
        for (long end = System.currentTimeMillis() + 60000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Taps start, which hides the button and the loaded banner, and waits until the button is back. */
    public static void runSpeedTest(TestNetworkSpeedActivity activity) throws InterruptedException {
        View start = activity.findViewById(R.id.satartBtn);
        start.performClick();
        // Both are checked right after the click, so the activity must hide the button and the
        // banner while handling the click, not later.
        assertEquals(View.GONE, start.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.adlayout).getVisibility());
        waitUntil(() -> start.getVisibility() == View.VISIBLE);
    }

    private static String text(TestNetworkSpeedActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void opensWithGaugeNeedleStartButtonAndResultsAndShowsTheBanner() {
        TestNetworkSpeedActivity activity = launch();
        for (int id : new int[] {R.id.deluxeSpeedView, R.id.SpeedViewNeedle, R.id.satartBtn, R.id.pingProgres,
            R.id.downloadProgress, R.id.uploadProgress, R.id.adlayout}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        // Before any run, the ping reads "0" and the progress bar is hidden.
        assertEquals("0", text(activity, R.id.pingSpeedTv));
        assertEquals(View.GONE, activity.findViewById(R.id.progressbar).getVisibility());
    }

    @Test
    public void runsPingDownloadAndUploadAndShowsThePeaks() throws Exception {
        try (SpeedTestServer server = new SpeedTestServer(true)) {
            TestNetworkSpeedActivity activity = launch();
            runSpeedTest(activity);
            // The ping text is the failure message, and parseDouble throws first if the text isn't
            // a number.
            assertTrue(text(activity, R.id.pingSpeedTv), Double.parseDouble(text(activity, R.id.pingSpeedTv)) >= 0);
            assertTrue(activity.maxDownloadSpeed > 0);
            assertTrue(activity.maxUploadSpeed > 0);
            // Peaks are shown with one decimal in the default locale, so a peak of 12.34 reads
            // "12.3".
            assertEquals(String.format("%.1f", activity.maxDownloadSpeed), text(activity, R.id.downloadSpeedTV));
            assertEquals(String.format("%.1f", activity.maxUploadSpeed), text(activity, R.id.uploadSpeedTv));
            // The test waits here rather than asserting at once, so the upload is not assumed
            // stored when the button returns; exactly one file of 1,000,000 bytes is expected.
            waitUntil(() -> server.uploads.listFiles().length == 1 && server.uploads.listFiles()[0].length() == 1000000);
            assertTrue(server.uploads.listFiles()[0].getName().endsWith(".txt"));
            assertEquals(View.GONE, activity.findViewById(R.id.progressbar).getVisibility());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.adlayout).getVisibility());
        }
    }

    @Test
    public void aFailedUploadStillShowsTheGaugeOnTheNextRun() throws Exception {
        try (SpeedTestServer server = new SpeedTestServer(true)) {
            TestNetworkSpeedActivity activity = launch();
            server.refuseUploads(true);
            runSpeedTest(activity);
            // After the refused upload the gauge layout is left hidden, and the second, successful
            // run must show it again.
            assertEquals(View.GONE, activity.findViewById(R.id.speedViewLayout).getVisibility());
            server.refuseUploads(false);
            runSpeedTest(activity);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.speedViewLayout).getVisibility());
        }
    }

    @Test
    public void withoutNetworkSaysSoAndDoesNotRun() {
        TestNetworkSpeedActivity activity = launch();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the tap only shows the toast: the button stays visible and the
        // ping progress layout stays hidden.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.findViewById(R.id.satartBtn).performClick();
        assertEquals("No Connected to internet", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.satartBtn).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pingLayoutProgress).getVisibility());
    }

    @Test
    public void aRefusedDownloadEndsTheRunWithAnError() throws Exception {
        // false makes the server refuse the download. The run still ends, with the error toast,
        // and no file is uploaded.
        try (SpeedTestServer server = new SpeedTestServer(false)) {
            TestNetworkSpeedActivity activity = launch();
            runSpeedTest(activity);
            assertEquals("Error occurred please try again", ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, activity.findViewById(R.id.progressbar).getVisibility());
            assertEquals(0, server.uploads.listFiles().length);
        }
    }

    @Test
    public void backShowsTheInterstitialWhoseCloseFinishes() {
        TestNetworkSpeedActivity activity = launch();
        // The interstitial is loaded at launch; after back, it is expected to report not loaded
        // and the activity to be finishing.
        assertTrue(activity.interstitialAd.isLoaded());
        activity.onBackPressed();
        assertFalse(activity.interstitialAd.isLoaded());
        assertTrue(activity.isFinishing());
    }
}
