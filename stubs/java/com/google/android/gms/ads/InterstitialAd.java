// Stand-in for the ad service's interstitial: loads at once, shows nothing and reports it closed.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private AdListener listener = new AdListener();
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        // Loads at once without calling onAdLoaded, which the real interstitial reports
        // asynchronously.
        loaded = true;
    }

    /** Whether an ad is loaded. */
    public boolean isLoaded() {
        return loaded;
    }

    /** Shows the ad: here the user closes it at once. */
    public void show() {
        loaded = false;
        listener.onAdClosed();
    }
}
