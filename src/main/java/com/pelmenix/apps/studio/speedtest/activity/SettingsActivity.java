/*
 * Builds the settings screen: it inflates the main layout, sets a white-titled toolbar with up
 * navigation and loads a banner ad whose container is shown only after the banner reports it has
 * loaded. It also prepares an interstitial ad, which onBackPressed may show before the screen
 * closes.
 */
package com.pelmenix.apps.studio.speedtest.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.pelmenix.apps.studio.speedtest.speedmeter.free.R;

/**
 * Both back and the toolbar home item go through onBackPressed, which either calls the
 * interstitial's show or finishes directly.
 */
public class SettingsActivity extends AppCompatActivity {

    /**
     * The banner is loaded once in onCreate. Its listener only changes the visibility of the
     * container around it.
     */
    AdView bannerAd;
    InterstitialAd interstitialAd;

    /**
     * Closing the interstitial calls finish, so a back press that shows the ad still ends on this
     * screen closing. Called last in onCreate, so the ad has had no time to load before the user
     * can press back.
     */
    private void setupInterstitialAd() {

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
        loadAdRequest();

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                finish();
            }
        });
    }

    private void loadAdRequest() {

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    @Override
    public void onBackPressed() {

        // If the load started in onCreate has not completed, the ad is skipped and the screen
        // closes at once.
        if (interstitialAd.isLoaded())
            interstitialAd.show();
        else
            finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle("INTERNET SPEED TEST");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        bannerAd = (AdView)findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);
        bannerAd.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                // The banner container is made visible here, after a successful load, so its space
                // only appears once there is an ad to show.
                findViewById(R.id.adlayout).setVisibility(View.VISIBLE);
            }
        });

        setupInterstitialAd();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                break;
            }

            default:
                break;
        }
        // Returns true for every item, including ids that are not handled, so the selection is
        // always reported as consumed.
        return true;
    }
}
