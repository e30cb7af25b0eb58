// Stand-in for the ad service's listener, with the names the app calls: onAdLoaded and onAdClosed.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
