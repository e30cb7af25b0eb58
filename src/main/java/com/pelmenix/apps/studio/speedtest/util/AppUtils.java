/*
 * Static helpers for a long-duration toast, debug logging under one fixed tag, and checking
 * whether a given service class is running.
 */
package com.pelmenix.apps.studio.speedtest.util;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class AppUtils {
    static String TAG = "ramcleaner";

    public static void showToast(final Context context, final String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void logDebug(final String message) {
        Log.d(AppUtils.TAG, message);
    }

    /**
     * Asks ActivityManager for running services with no limit (Integer.MAX_VALUE) and compares
     * fully qualified class names, returning on the first match or false when none matches.
     */
    public static boolean isServiceRunning(final Context context, final Class<?> clazz) {
        for (ActivityManager.RunningServiceInfo info : ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
            .getRunningServices(Integer.MAX_VALUE)) {
            if (clazz.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
