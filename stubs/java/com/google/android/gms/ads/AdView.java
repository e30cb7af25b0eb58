// Stand-in for the ad service's banner: a plain empty view that reports a load and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    private AdListener listener = new AdListener();

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Reports the banner as loaded on the main thread, after the caller has set its listener. */
    public void loadAd(AdRequest request) {
        // Never fails, unlike the real AdView, whose network load may report a failure.
        post(new Runnable() {
            @Override
            public void run() {
                listener.onAdLoaded();
            }
        });
    }
}
