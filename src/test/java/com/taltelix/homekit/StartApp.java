package com.taltelix.homekit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

/**
 * Starts the app, no test: `mvn -B test -Dtest=StartApp` (surefire's default names leave it out of `mvn test`).
 * It starts the device stand-in on a loopback port with stubs/device/readings.txt, points settings.json at it,
 * launches MainActivity under Robolectric, lets the app poll for a few seconds, prints the page shown and the last
 * values of its chart, and writes target/app-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The readings path is relative, so the run needs the project root as its working
        // directory.
        esp.EspDevice.main(new String[]{String.valueOf(port), "stubs/device/readings.txt"});
        Files.write(new File(MainApplication.dirMain, "settings.json").toPath(),
                ("{\"NetworkServerAddress\":\"http://127.0.0.1:" + port + "\"}").getBytes(StandardCharsets.UTF_8));
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        app.getPreferencesFromMemory();

        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric records but does not launch the activity that MainActivity starts, so the
        // test builds it here from the intent's class name and passes the same intent.
        Intent next = shadowOf(main).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            // Each pass moves virtual time on by 500 ms and sleeps 100 ms of real time, letting
            // polling run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        // The number of samples held is the last index plus one.
        System.out.println("Page shown: " + page.getClass().getSimpleName() + ", samples held: " + (app.dataIndexOfLastSample() + 1));
        LineChartView chart = page.findViewById(R.id.helloLineChart);
        // Only pages with this chart are reported; the subList below needs at least five points.
        if (chart != null) {
            List<PointValue> values = chart.getLineChartData().getLines().get(0).getValues();
            StringBuilder last = new StringBuilder("Last chart values:");
            for (PointValue value : values.subList(values.size() - 5, values.size())) {
                last.append(' ').append(value.getY());
            }
            System.out.println(last);
        }
        // NATIVE graphics mode makes this draw real pixels into the bitmap.
        View screen = page.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream needs the target directory to exist.
        try (FileOutputStream out = new FileOutputStream("target/app-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/app-screen.png");
    }
}
