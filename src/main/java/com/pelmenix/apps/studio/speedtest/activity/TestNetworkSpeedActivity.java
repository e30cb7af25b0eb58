/*
 * Runs a three-step network test: ping, then download, then upload. A click checks connectivity
 * and resets the results, then a 2000 ms timer starts PingTask, which runs the system ping once
 * and parses its time value. On success, SpeedTestTask starts an FTP download, and that download's
 * completion starts an upload, so the two transfers run one after the other. Listener callbacks
 * convert bit/s to Mbit/s on the UI thread, feed the gauge and keep the per-phase maxima in fields
 * that are shown when each phase ends. highlightPhase marks the current step, and adLoaded decides
 * whether the banner container is hidden during a run and shown again when the run ends.
 */
package com.pelmenix.apps.studio.speedtest.activity;

import fr.bmartel.speedtest.SpeedTestReport;
import fr.bmartel.speedtest.SpeedTestSocket;
import fr.bmartel.speedtest.inter.ISpeedTestListener;
import fr.bmartel.speedtest.model.SpeedTestError;
import fr.bmartel.speedtest.utils.SpeedTestUtils;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.anastr.speedviewlib.SpeedView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.victor.loading.rotate.RotateLoading;
import com.pelmenix.apps.studio.speedtest.preferences.PreferenceStore;
import com.pelmenix.apps.studio.speedtest.util.AppUtils;
import com.pelmenix.apps.studio.speedtest.util.NetworkUtil;
import com.pelmenix.apps.studio.speedtest.speedmeter.free.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class TestNetworkSpeedActivity extends AppCompatActivity {

    TextView downloadSpeedText;
    TextView uploadSpeedText;
    TextView pingSpeedText;
    TextView speedText;
    RelativeLayout speedViewLayout;
    ProgressBar progressBar;
    Button startButton;
    SpeedView speedView;
    /**
     * Last value sent to the gauge during the upload phase. The upload error handler moves the
     * gauge back to this value before hiding it.
     */
    float lastSpeed = 0f;

    PreferenceStore settings;

    /**
     * All four values are in Mbit/s. The maxima are reset on each click and are the figures
     * displayed, with one decimal, when a phase completes.
     */
    double downloadSpeed = 0.0, uploadSpeed = 0.0, maxDownloadSpeed = 0.0, maxUploadSpeed = 0.0;

    LinearLayout pingProgressLayout;

    ImageView speedViewDeluxe;
    ImageView needleView;

    /**
     * Set only from the banner's onAdLoaded callback; until then the test flow never shows or
     * hides the ad container.
     */
    boolean adLoaded = false;

    InterstitialAd interstitialAd;

    // maps a speed of 0..26 onto 0..280 degrees of needle rotation
    private float speedToAngle(float speed) {
        // Worked example: a speed of 13 gives 13 × 280 / 26 = 140 degrees. This file only calls it
        // with 0, which resets the needle to 0 degrees.
        return (speed - 0) * (280) / (26 - 0) + 0;
    }

    /**
     * Every label is first reset to the plain colour, and then at most one is coloured orange.
     * Step 1 is ping, 2 is download and 3 is upload. The value 4, used at the end of a run,
     * matches no branch and so leaves all three plain.
     */
    private void highlightPhase(int step) {
        TextView pingProgress = (TextView) findViewById(R.id.pingProgres);
        TextView downloadProgress = (TextView) findViewById(R.id.downloadProgress);
        TextView uploadProgress = (TextView) findViewById(R.id.uploadProgress);

        pingProgress.setTextColor(getResources().getColor(R.color.text_color));
        downloadProgress.setTextColor(getResources().getColor(R.color.text_color));
        uploadProgress.setTextColor(getResources().getColor(R.color.text_color));

        if (step == 1)
            pingProgress.setTextColor(getResources().getColor(R.color.orange_peel));
        else if (step == 2)
            downloadProgress.setTextColor(getResources().getColor(R.color.orange_peel));
        else if (step == 3)
            uploadProgress.setTextColor(getResources().getColor(R.color.orange_peel));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_network_speed);

        settings = new PreferenceStore(this);
        downloadSpeedText = (TextView) findViewById(R.id.downloadSpeedTV);
        pingSpeedText = (TextView) findViewById(R.id.pingSpeedTv);
        speedText = (TextView) findViewById(R.id.tvSpeed);
        speedViewLayout = (RelativeLayout) findViewById(R.id.speedViewLayout);
        uploadSpeedText = (TextView) findViewById(R.id.uploadSpeedTv);
        startButton = (Button) findViewById(R.id.satartBtn);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        speedView = (SpeedView) findViewById(R.id.speedView);
        pingProgressLayout = (LinearLayout) findViewById(R.id.pingLayoutProgress);

        RotateLoading rotateLoading = (RotateLoading) findViewById(R.id.rotateloading);
        speedViewDeluxe = (ImageView)findViewById(R.id.deluxeSpeedView);
        needleView = (ImageView)findViewById(R.id.SpeedViewNeedle);

        rotateLoading.start();
        settings = new PreferenceStore(this);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (NetworkUtil.isNetworkConnected(TestNetworkSpeedActivity.this)) {

                    // The maxima must be cleared here, otherwise a repeated test would keep
                    // showing a peak from the previous run.
                    maxDownloadSpeed = 0.0;
                    maxUploadSpeed = 0.0;
                    uploadSpeed = 0.0;
                    downloadSpeed = 0.0;
                    downloadSpeedText.setText("0");
                    uploadSpeedText.setText("0");
                    pingSpeedText.setText("0");
                    speedText.setText("0");

                    needleView.animate().rotation(speedToAngle(0)).setDuration(1000);
                    startButton.setVisibility(View.GONE);
                    if (adLoaded)
                        findViewById(R.id.adlayout).setVisibility(View.GONE);
                    pingProgressLayout.setVisibility(View.VISIBLE);
                    highlightPhase(1);

                    // The ping starts 2000 ms later on the timer's thread. The task cancels its
                    // own timer, so it runs once and the timer thread ends.
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                                             public void run() {
                                                 timer.cancel();
                                                 new PingTask().execute();
                                             }
                                         }

                            , 2000);

                    // From the first run on, the start button uses the test-again background. It
                    // is shown again when the run ends or fails.
                    startButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.test_again_button_selector));

                } else {
                    // When there is no connection, nothing is reset and the button stays visible.
                    AppUtils.showToast(TestNetworkSpeedActivity.this, "No Connected to internet");
                }
            }
        });

        AdView banner = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        banner.loadAd(adRequest);
        banner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

                findViewById(R.id.adlayout).setVisibility(View.VISIBLE);
                // Set here so the test flow knows it may hide and restore the container. While
                // this stays false, those steps are skipped.
                adLoaded = true;
            }
        });

        setupInterstitialAd();
    }

    /**
     * Runs ping for one request and returns only the number after "time=". Example: output
     * containing "time=23.4 ms" becomes "23.4 ms" after "time=" is found and its 5 characters are
     * stripped, and splitting on whitespace leaves "23.4". If "time=" is absent, indexOf gives -1,
     * substring throws, the inner catch swallows it and null is returned. An IOException from exec
     * or from reading also leaves null. PingTask treats null as failure.
     */
    private String runPing() {

        String resultStr = null;

        try {

            AppUtils.logDebug("Ping Start");

            Process p = Runtime.getRuntime().exec("/system/bin/ping -c 1 google.com");

            BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
            char[] buffer = new char[4096];
            StringBuffer output = new StringBuffer();
            int read;

            // read returns -1 at end of stream, which ends the loop. Output is collected in chunks
            // of up to 4096 characters.
            while ((read = reader.read(buffer)) > 0)
                output.append(buffer, 0, read);

            reader.close();
            // The process is destroyed only after its whole output has been read.
            p.destroy();

            String str = output.toString();

            AppUtils.logDebug("Str " + str);

            try {

                int startIndex = str.indexOf("time=");
                String resultString = str.substring(startIndex, str.length());

                AppUtils.logDebug("Ping Result " + resultString);
                String removeExtraData = resultString.substring(5);

                String[] array = removeExtraData.split("\\s+");

                // The first token is the numeric time without its unit. It is shown as is, with no
                // parsing or formatting.
                resultStr = array[0];

            } catch (Exception e) {

            }

        } catch (IOException e) {

            e.printStackTrace();

            // report back that an error has occured
            AppUtils.logDebug("Error" + e.getMessage());
        }

        return resultStr;

    }

    /**
     * runPing runs on a background thread, and onPostExecute then updates the views on the UI
     * thread.
     */
    public class PingTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            return runPing();
        }

        @Override
        protected void onPostExecute(String ping) {
            super.onPostExecute(ping);

            // On success, the ping text is shown and the download phase starts. On failure, the
            // start button and, if loaded, the banner return so the user can retry.
            if (ping != null) {
                pingSpeedText.setText(ping);
                pingProgressLayout.setVisibility(View.GONE);
                // Creating the task here matters because its constructor changes views, and
                // onPostExecute runs on the UI thread.
                new SpeedTestTask().execute();
            } else {
                pingProgressLayout.setVisibility(View.GONE);
                AppUtils.showToast(TestNetworkSpeedActivity.this, "Error occurred please try again ");

                startButton.setVisibility(View.VISIBLE);
                if (adLoaded)
                    findViewById(R.id.adlayout).setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onCancelled(String s) {
            cancel(true);
            super.onCancelled(s);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    public class SpeedTestTask extends AsyncTask<Void, Void, String> {

        /**
         * Sets up the gauge and progress bar on the thread that creates the task, before
         * doInBackground begins. It also marks the download step.
         */
        SpeedTestTask() {

            AppUtils.logDebug("Task start");

            startButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            downloadSpeedText.setText("0");
            uploadSpeedText.setText("0");
            speedView.setVisibility(View.VISIBLE);
            speedViewLayout.setVisibility(View.VISIBLE);
            highlightPhase(2);
            if (adLoaded)
                findViewById(R.id.adlayout).setVisibility(View.GONE);

        }

        protected void cancelTask(String dummy) {
            cancel(true);
            super.onCancelled(dummy);
        }

        @Override
        protected void onCancelled(String s) {
            cancelTask(s);
        }

        @Override
        protected String doInBackground(Void... voids) {
            // The download starts first, at the end of this method. The upload socket is only
            // started from the download's onCompletion, which makes the phases sequential.
            final SpeedTestSocket uploadTest = new SpeedTestSocket();
            final SpeedTestSocket downloadTest = new SpeedTestSocket();


            uploadTest.addSpeedTestListener(new ISpeedTestListener() {
                @Override
                public void onCompletion(final SpeedTestReport report) {

                    if (TestNetworkSpeedActivity.this != null) {
                        TestNetworkSpeedActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Upload completion ends the run. The bar is filled, the peak
                                // upload is shown with one decimal (String.format uses the default
                                // locale's separator), the gauge is reset and hidden, and the step
                                // highlight is cleared.
                                progressBar.setProgress(100);
                                AppUtils.logDebug("Max Upload " + maxUploadSpeed);
                                uploadSpeedText.setText(String.format("%.1f", maxUploadSpeed));

                                startButton.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                speedView.speedTo(0);
                                speedView.setVisibility(View.GONE);
                                highlightPhase(4);
                                if (adLoaded)
                                    findViewById(R.id.adlayout).setVisibility(View.VISIBLE);

                            }
                        });
                    }

                }

                @Override
                public void onProgress(float percent, SpeedTestReport report) {

                    // The bar follows the upload only below 80%. From 80% on, it keeps its last
                    // value until completion sets it to 100.
                    if ((int) percent < 80) {
                        progressBar.setProgress((int) percent);
                    }

                    // The real rate is read only at 90% and above. Below that, the gauge is held
                    // at 0.5 and uploadSpeed is set to 0.5 without updating the maximum, so
                    // maxUploadSpeed comes only from readings at 90% or later.
                    if ((int) percent >= 90) {

                        final float transferRate = report.getTransferRateBit().floatValue();

                        if (TestNetworkSpeedActivity.this != null) {

                            TestNetworkSpeedActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // The rate arrives in bit/s. For example, 8,000,000 bit/s
                                    // divided by 1E06 gives 8.0 Mbit/s.
                                    double speed = transferRate / 1E06F;
                                    uploadSpeed = speed;

                                    if (uploadSpeed > maxUploadSpeed)
                                        maxUploadSpeed = uploadSpeed;

                                    speedView.speedTo((float)speed);
                                    lastSpeed = (float) speed;
                                }
                            });

                        }


                    } else {

                        if (TestNetworkSpeedActivity.this != null) {

                            TestNetworkSpeedActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    speedView.speedTo(0.5f);
                                    lastSpeed = 0.5f;
                                    uploadSpeed = 0.5;
                                }
                            });
                        }
                    }
                }

                @Override
                public void onError(SpeedTestError report, final String reportString) {
                    if (TestNetworkSpeedActivity.this != null) {
                        TestNetworkSpeedActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AppUtils.logDebug("onUploadError " + reportString);
                                startButton.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                // Unlike the download error path, this one shows no toast and also
                                // hides speedViewLayout. Download results stay on screen.
                                speedView.speedTo(lastSpeed);
                                speedView.setVisibility(View.GONE);
                                speedViewLayout.setVisibility(View.GONE);
                                highlightPhase(4);
                                if (adLoaded)
                                    findViewById(R.id.adlayout).setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            });


            downloadTest.addSpeedTestListener(new ISpeedTestListener() {
                @Override
                public void onCompletion(final SpeedTestReport report) {

                    if (TestNetworkSpeedActivity.this != null) {
                        TestNetworkSpeedActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Shows the peak download rather than the final rate. The bar and
                                // gauge are reset to zero for the upload phase.
                                downloadSpeedText.setText(String.format("%.1f", maxDownloadSpeed));
                                progressBar.setProgress(0);
                                speedView.speedTo(0f);
                                highlightPhase(3);
                            }
                        });

                        // This runs on the callback's thread, not inside the posted Runnable. The
                        // destination is the FTP upload directory plus a generated name with
                        // ".txt".
                        String testFile = SpeedTestUtils.generateFileName() + ".txt";

                        String uploadtestFile = "ftp://speedtest.tele2.net/upload/";
                        uploadtestFile += testFile;
                        // The size argument is 1000000. This call is what moves the test into the
                        // upload phase.
                        uploadTest.startUpload(uploadtestFile, 1000000);
                    }
                }

                @Override
                public void onProgress(float percent, SpeedTestReport report) {
                    // Unlike the upload, the download updates the bar on every progress report.
                    progressBar.setProgress((int) percent);

                    // The rate is sampled only when the whole percent is a multiple of 5. For
                    // example, 45.7 truncates to 45 and is sampled, while 46.2 is not. Several
                    // reports with the same whole percent can each pass.
                    if ((int) percent % 5 == 0) {

                        final float transferRate = report.getTransferRateBit().floatValue();

                        if (TestNetworkSpeedActivity.this != null) {
                            TestNetworkSpeedActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    double speed = transferRate / 1E06F;
                                    downloadSpeed = speed;
                                    if (downloadSpeed > maxDownloadSpeed)
                                        maxDownloadSpeed = downloadSpeed;

                                    // Rounds to two decimals with US symbols so the '.' separator
                                    // parses with Float.valueOf on any device locale. For example,
                                    // 12.3456 becomes "12.35", which becomes 12.35f.
                                    float speedFloat = Float.valueOf(new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US)).format(speed));
                                    speedView.speedTo(speedFloat);
                                }
                            });

                        }
                    }
                }

                @Override
                public void onError(SpeedTestError report, String reportString) {

                    if (TestNetworkSpeedActivity.this != null) {
                        TestNetworkSpeedActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A download error ends the run before the upload starts. The ping
                                // and download texts keep whatever they held.
                                AppUtils.showToast(TestNetworkSpeedActivity.this, "Error occurred please try again");
                                startButton.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                speedView.speedTo(0);
                                speedView.setVisibility(View.GONE);
                                highlightPhase(4);
                                if (adLoaded)
                                    findViewById(R.id.adlayout).setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            });

            // The method returns null right after starting the download, and the task defines no
            // onPostExecute. Progress and the end of each phase reach the screen only through the
            // listeners above.
            downloadTest.startDownload("ftp://speedtest.tele2.net/2MB.zip");

            return null;
        }


    }

    /**
     * Closing the interstitial calls finish, so the ad shown by onBackPressed still leads to the
     * activity closing. The load is requested once, during onCreate.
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

        // Same back path as the settings screen: either the interstitial's show is called, or the
        // activity finishes here.
        if (interstitialAd.isLoaded())
            interstitialAd.show();
        else
            finish();
    }
}
