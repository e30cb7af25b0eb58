/*
 * Reacts to connectivity broadcasts in two independent steps. First it reads the active network
 * and the PreferenceStore switches to start NotificationService when connected, or stop it when
 * disconnected, checking AppUtils.isServiceRunning first. Then, while connected, it compares
 * today's date with the stored one and posts a notification at most once a day inside a morning
 * hour window; when disconnected it cancels that notification. showNotification and
 * cancelNotification share notification id 207.
 */
package com.pelmenix.apps.studio.speedtest.recevier;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.RemoteViews;

import com.pelmenix.apps.studio.speedtest.activity.TestNetworkSpeedActivity;
import com.pelmenix.apps.studio.speedtest.preferences.PreferenceStore;
import com.pelmenix.apps.studio.speedtest.util.AppUtils;
import com.pelmenix.apps.studio.speedtest.service.NotificationService;
import com.pelmenix.apps.studio.speedtest.speedmeter.free.R;

import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * Goes through the application context, so any context can be passed; the id must equal the
     * one used by notify in showNotification.
     */
    public static void cancelNotification(final Context context) {
        ((NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(207);
    }

    public void showNotification(Context context) {

        NotificationManager mNotificationManager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The builder sets only the small icon; the custom layout and tap intent are attached to
        // the built Notification's fields below.
        Notification notification =
            new Notification.Builder(context)
                .setSmallIcon(R.drawable.notification_icon).build();

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.appnotification);
        remoteViews.setImageViewBitmap(R.id.notifiation_image, BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon));
        Intent notificationIntent = new Intent(context, TestNetworkSpeedActivity.class);
        notificationIntent.putExtra("pkgname", "");
        // Tapping opens TestNetworkSpeedActivity; FLAG_ONE_SHOT lets the PendingIntent be sent
        // only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
        notification.contentView = remoteViews;
        notification.contentIntent = pendingIntent;
        // FLAG_AUTO_CANCEL removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(207, notification);

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo activeNetInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // A null active network counts as disconnected, while a network that is still connecting
        // already counts as connected.
        boolean isConnected = activeNetInfo != null && activeNetInfo.isConnectedOrConnecting();
        PreferenceStore settings = new PreferenceStore(context);
        // When connected with auto-connect on but speed notification off, neither branch runs, so
        // a running service is left as it is.
        if ((isConnected && settings.isAutoConnectedBroadcast()) && settings.isNotificationSpeed()) {
            if (!AppUtils.isServiceRunning(context, NotificationService.class)) {
                context.startService(new Intent(context, NotificationService.class));
            }
        } else if (!isConnected && settings.isAutoConnectedBroadcast()) {
            if (AppUtils.isServiceRunning(context, NotificationService.class)) {
                context.stopService(new Intent(context, NotificationService.class));
            }

        }
        if (isConnected) {
            // Between 10:00 and 12:59, show the notification at most once per day
            int hrs = new Time(System.currentTimeMillis()).getHours();
            if (hrs > 9 && hrs < 13) {
                Calendar cal = Calendar.getInstance();
                // The pattern holds only the day, so every event on the same day yields an equal
                // string and is suppressed after the first.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd ");
                String d = df.format(cal.getTime());
                // On the first qualifying connection only the date is stored, with no
                // notification. Example: connecting at 11:00 on day 1 stores day 1; connecting at
                // 10:30 on day 2 finds a different string, shows the notification and stores day
                // 2; further connections that day show nothing.
                if (settings.getDate() == null) {
                    settings.setDate(d);
                } else if (!settings.getDate().equals(d)) {
                    showNotification(context);
                    settings.setDate(d);


                }
            }
        } else {
            cancelNotification(context);
        }
    }

}
