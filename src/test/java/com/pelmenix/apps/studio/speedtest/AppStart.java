/*
 * Uses TestNetworkSpeedActivityTest's launch and runSpeedTest helpers, so it follows the same path
 * as those tests but makes no assertions of its own about the result.
 */
package com.pelmenix.apps.studio.speedtest;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmenix.apps.studio.speedtest.activity.TestNetworkSpeedActivity;
import com.pelmenix.apps.studio.speedtest.activity.TestNetworkSpeedActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start, not one of the tests: opens the launcher's screen in Robolectric with the
 * stand-in FTP server up, taps start once, waits for the run to end, then prints the screen's texts
 * and saves target/speed-test-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private static void printTexts(View view) {
        // Returning before the children are visited means a hidden group's whole subtree prints
        // nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void start() throws Exception {
        // true lets the server serve the download, and the try closes the server even if the run
        // times out.
        try (SpeedTestServer server = new SpeedTestServer(true)) {
            TestNetworkSpeedActivity activity = TestNetworkSpeedActivityTest.launch();
            TestNetworkSpeedActivityTest.runSpeedTest(activity);
            View screen = activity.getWindow().getDecorView();
            printTexts(screen);
            // Under the NATIVE graphics mode, draw renders real pixels into the bitmap, which is
            // sized to the laid-out decor view.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and FileOutputStream creates no
            // folders, so target must already exist.
            try (FileOutputStream png = new FileOutputStream("target/speed-test-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
            System.out.println("Saved target/speed-test-screen.png");
        }
    }
}
