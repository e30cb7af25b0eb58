/*
 * Reports connected only when ConnectivityManager has an active network that is connected; no
 * active network (null) counts as disconnected, as TestNetworkSpeedActivityTest sets up.
 */
package com.pelmenix.apps.studio.speedtest.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    /**
     * True when the active network is connected.
     */
    public static boolean isNetworkConnected(final Context context) {
        NetworkInfo activeNetInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetInfo != null && activeNetInfo.isConnected();
    }
}
