/*
 * Holds a baseline sample of the device-wide byte totals and, on a handler loop on the main
 * thread, replaces it every refresh interval after turning the growth into per-second rates. Both
 * rates and the enabled Wi-Fi details go into one notification posted under a fixed ID, so each
 * tick replaces the last notification instead of adding one. Stopping the service removes the
 * pending tick before cancelling that notification. The service can only be started, not bound.
 */
package com.pelmenix.apps.studio.speedtest.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.text.format.Formatter;

import com.pelmenix.apps.studio.speedtest.model.SpeedRecord;
import com.pelmenix.apps.studio.speedtest.preferences.PreferenceStore;
import com.pelmenix.apps.studio.speedtest.speedmeter.free.R;
import com.pelmenix.apps.studio.speedtest.util.ByteFormatter;

/**
 * The speed meter: while it runs, one ongoing notification shows the device's download and upload
 * speed, from the growth of TrafficStats' totals over each refresh interval. The flags are read
 * once, when the service starts; SettingsFragment restarts it after a change.
 */
public class NotificationService extends Service {

    /**
     * ConnectivityReceiver's reminder uses 207.
     */
    public static final int NOTIFICATION_ID = 208;

    PreferenceStore settings;
    Handler handler;
    SpeedRecord lastSample;

    private final Runnable update = new Runnable() {
        @Override
        public void run() {
            SpeedRecord sample = takeSample();
            int seconds = settings.getRefreshInterval();
            // The growth over the interval is divided by its length in seconds: 10,485,760
            // received bytes over 2 s gives 5,242,880 per second, shown as "5.00 MB/s".
            showSpeed((sample.getRxBytes() - lastSample.getRxBytes()) / seconds,
                (sample.getTxBytes() - lastSample.getTxBytes()) / seconds);
            lastSample = sample;
            // Reposting keeps the loop alive until onDestroy removes it, and the interval is read
            // again on each tick.
            handler.postDelayed(this, seconds * 1000L);
        }
    };

    private static SpeedRecord takeSample() {
        SpeedRecord sample = new SpeedRecord();
        sample.setRxBytes(TrafficStats.getTotalRxBytes());
        sample.setTxBytes(TrafficStats.getTotalTxBytes());
        return sample;
    }

    private void showSpeed(long downloadPerSecond, long uploadPerSecond) {
        StringBuilder details = new StringBuilder();
        if (settings.isShowAppName()) {
            details.append(getString(R.string.app_name)).append("  ");
        }
        WifiInfo wifi = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        if (settings.isShowIpAddress()) {
            details.append("IP ").append(Formatter.formatIpAddress(wifi.getIpAddress())).append("  ");
        }
        if (settings.isShowWifiLinkSpeedEnabled()) {
            details.append("Link ").append(wifi.getLinkSpeed()).append(" Mbps  ");
        }
        if (settings.isShowSignalStrengthEnabled()) {
            details.append("Signal ").append(wifi.getRssi()).append(" dBm");
        }
        // Because the ID is fixed, notify replaces the earlier meter. trim drops the separator
        // after the last part, so app name plus link speed reads "Internet Speed Test  Link 72
        // Mbps".
        Notification notification = new Notification.Builder(this)
            .setSmallIcon(R.drawable.notification_icon)
            .setOngoing(true)
            .setContentTitle("Download " + ByteFormatter.formatBytes(downloadPerSecond) + "/s  Upload "
                + ByteFormatter.formatBytes(uploadPerSecond) + "/s")
            .setContentText(details.toString().trim())
            .build();
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        settings = new PreferenceStore(this);
        handler = new Handler();
        // This is the first baseline, taken before any tick, and showSpeed(0, 0) shows the meter
        // at once instead of after one interval.
        lastSample = takeSample();
        showSpeed(0, 0);
        handler.postDelayed(update, settings.getRefreshInterval() * 1000L);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeated start calls leave the running loop alone, since only onCreate starts it.
        // START_STICKY asks the system to recreate the service after killing it.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The tick is removed first, so a pending tick can't post the notification again after it
        // is cancelled.
        handler.removeCallbacks(update);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
