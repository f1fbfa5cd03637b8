/*
 * A runnable example, not a check: it starts the DataMall server, launches MainActivity, runs its
 * main looper until the first region's first camera has a timestamp and is no longer dirty or 20 s
 * pass, lets it settle, and writes the drawn window to a PNG. Native graphics mode makes the
 * drawing real pixels.
 */
package com.lorvavex.singtraffic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.lorvavex.singtraffic.domain.Camera;
import com.lorvavex.singtraffic.stubs.DataMallServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start example (the host's part only): starts the DataMall stand-in, launches the app, waits
 * for the first traffic listing and its pictures, and saves the window as target/start-screen.png.
 * Run it with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h760dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        // The server is started directly here rather than through Harness.
        DataMallServer server = new DataMallServer();
        server.start();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            Camera first = Camera.getRegions().get(0).getCameras().get(0);
            // A 20000 ms deadline; the loop ends sooner once that camera has a timestamp and is no
            // longer dirty, idling the looper every 50 ms so posted main-thread work runs.
            long end = System.currentTimeMillis() + 20000;
            while (System.currentTimeMillis() < end
                    && (first.getTimestamp() == null || first.isDirty())) {
                shadowOf(activity.getMainLooper()).idle();
                Thread.sleep(50);
            }
            // Twenty more turns of 50 ms, about one second, give the pictures and layout time to
            // settle.
            for (int i = 0; i < 20; i++) {
                shadowOf(activity.getMainLooper()).idle();
                Thread.sleep(50);
            }

            View window = activity.getWindow().getDecorView();
            // The size comes from the qualifiers: 400 by 760 dp at xhdpi, twice mdpi, gives an 800
            // by 1520 px bitmap.
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and the folder target must already
            // exist for the stream to open.
            File file = new File("target/start-screen.png").getAbsoluteFile();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved the main screen to " + file);
        } finally {
            server.stop();
        }
    }
}
