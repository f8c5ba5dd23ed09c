package com.taltelix.homekit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    private MainApplication app;
    private File settings;
    private String savedSettings;

    @Before
    public void setUp() throws Exception {
        // This is the application object Robolectric created; its onCreate has already loaded
        // settings and filled the history.
        app = (MainApplication) RuntimeEnvironment.getApplication();
        settings = new File(MainApplication.dirMain, "settings.json");
        // Kept as text so tearDown can restore the exact file the other tests expect.
        savedSettings = new String(Files.readAllBytes(settings.toPath()), StandardCharsets.UTF_8);
    }

    @After
    public void tearDown() throws Exception {
        Files.write(settings.toPath(), savedSettings.getBytes(StandardCharsets.UTF_8));
        // Reloads the restored file so the statics match it again; the two assignments after it
        // then reset the fields the tests change.
        app.getPreferencesFromMemory();
        MainApplication.pref_user_name = "? ? ?";
        MainApplication.pref_chart_InUse = 1;
    }

    @Test
    public void onCreateLoadsSettingsBuildsDataDirAndFillsAnHourOfSamples() {
        assertEquals("http://127.0.0.1:9", MainApplication.networkServerAddress);
        assertTrue(MainApplication.dirData.isDirectory());
        assertTrue(MainApplication.dirDataFilename.endsWith(File.separator));
        // There are 3600 samples one second apart, the newest one second before now; times are
        // compared with 2 s of slack for the time startup took.
        assertEquals(3599, app.dataIndexOfLastSample());
        long now = System.currentTimeMillis() / 1000;
        assertEquals(now - 3600, app.dataGetTimeOfIndex(0), 2);
        assertEquals(now - 1, app.dataGetTimeOfIndex(3599), 2);
        float v = app.dataGetSamplesOfSensor(31, 0, 1)[0];
        assertTrue(v >= 158 && v <= 172);
    }

    @Test
    public void preferencesRoundTripThroughSettingsJson() throws Exception {
        MainApplication.pref_user_name = "Ann";
        MainApplication.pref_chart_InUse = 3;
        // The returned JSON must be exactly what was written to the file.
        String json = app.writePreferencesToMemory();
        assertTrue(new String(Files.readAllBytes(settings.toPath()), StandardCharsets.UTF_8).equals(json));
        MainApplication.pref_user_name = "other";
        MainApplication.pref_chart_InUse = 1;
        // Reading back overwrites the scrambled statics with the saved values and keeps the
        // address the file already held.
        app.getPreferencesFromMemory();
        assertEquals("Ann", MainApplication.pref_user_name);
        assertEquals(Integer.valueOf(3), MainApplication.pref_chart_InUse);
        assertEquals("http://127.0.0.1:9", MainApplication.networkServerAddress);
    }

    @Test
    public void missingOrBadSettingsKeepTheCurrentValues() throws Exception {
        MainApplication.pref_user_name = "kept";
        // Unparseable JSON returns a string ending in the marker checked here, and a missing file
        // is tolerated too; in neither case does the static change.
        Files.write(settings.toPath(), "{not json".getBytes(StandardCharsets.UTF_8));
        assertTrue(app.getPreferencesFromMemory().endsWith("foutje, bedankt"));
        settings.delete();
        app.getPreferencesFromMemory();
        assertEquals("kept", MainApplication.pref_user_name);
    }

    @Test
    public void dataCallsFollowTheirRanges() {
        // Worked ranges: 10 to 15 gives five values, an empty range gives none, and a reversed or
        // negative start gives a single 0. An end past the newest sample is cut at index 3599, so
        // 3598 to 3600 gives two values.
        assertEquals(5, app.dataGetSamplesOfSensor(0, 10, 15).length);
        assertEquals(0, app.dataGetSamplesOfSensor(0, 10, 10).length);
        assertArrayEquals(new float[]{0}, app.dataGetSamplesOfSensor(0, 15, 10), 0);
        assertArrayEquals(new float[]{0}, app.dataGetSamplesOfSensor(0, -1, 10), 0);
        assertEquals(2, app.dataGetSamplesOfSensor(0, 3598, 3600).length); // up to the newest sample
        // One past the newest index has time 0.
        assertEquals(0, app.dataGetTimeOfIndex(3600));
        long t0 = app.dataGetTimeOfIndex(0);
        // Samples are one second apart, so the times t0+3 and t0+6 map to indexes 3 and 6; 0 and
        // Long.MAX_VALUE clamp to the first and last index.
        assertArrayEquals(new int[]{3, 6}, app.dataGetTimeIndexes(t0 + 3, t0 + 6));
        assertArrayEquals(new int[]{0, 3599}, app.dataGetTimeIndexes(0, Long.MAX_VALUE));
    }

    @Test
    public void espRecordIsReadFromHex() {
        // The fields are comma-separated hex, and the first is a Unix time. 0x64 = 100 reads as
        // 1.0, 0x1F4 = 500 reads as 5.0 and 0xD reads as 13. Sensor 11, which has no field here,
        // stays 0.
        OneDataSample s = new OneDataSample("5DE0A1B0,64,C8,C8,1F4,A,B,C,D,A35,FF,");
        assertEquals(0x5DE0A1B0L, s.unixTime);
        assertEquals(1.0f, s.sensor[1], 1e-6);
        assertEquals(0.2f, s.sensor[2], 1e-6);
        assertEquals(5.0f, s.sensor[4], 1e-6);
        assertEquals(13f, s.sensor[8], 0);
        assertEquals(32.4f, s.sensor[9], 1e-4);
        assertEquals(255f, s.sensor[10], 0);
        assertEquals(0f, s.sensor[11], 0);
        // In this ten-field record, 0xF0 in field 9 reads as 0.
        assertEquals(0f, new OneDataSample("0,1,2,3,4,5,6,7,8,F0,").sensor[9], 0);
    }

    @Test
    public void pollingAddsEachHistLineFromTheDevice() throws Exception {
        int port = startDevice("11,12,13\n21,22,23\n");
        MainApplication.networkServerAddress = "http://127.0.0.1:" + port;
        poll(2);
        int last = app.dataIndexOfLastSample();
        assertTrue(last >= 3601);
        assertArrayEquals(new float[]{11, 21}, app.dataGetSamplesOfSensor(0, 3600, 3602), 0);
        assertEquals(23f, app.dataGetSamplesOfSensor(2, 3601, 3602)[0], 0);
        assertTrue(app.dataGetTimeOfIndex(3601) > app.dataGetTimeOfIndex(3599));
        // hist.json holds the first three sensors of the newest sample as c1 to c3; both readings
        // have the shape n, n+1, n+2, so the check holds whichever line came last.
        int c1 = (int) app.sampleArray.get(last).sensor[0];
        assertEquals("{\"c1\":" + c1 + ",\"c2\":" + (c1 + 1) + ",\"c3\":" + (c1 + 2) + "}",
                new String(Files.readAllBytes(new File(MainApplication.dirData, "hist.json").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void anAddressWithoutSchemeIsRecordedAndPollingGoesOn() throws Exception {
        int port = startDevice("31\n");
        // Without a scheme, creating the URL fails: the error and the URL are appended to
        // debug.txt in the files directory, no sample is added, and the loop keeps running.
        MainApplication.networkServerAddress = "127.0.0.1:" + port;
        poll(1);
        assertEquals(3599, app.dataIndexOfLastSample());
        assertTrue(new String(Files.readAllBytes(new File(app.getFilesDir(), "debug.txt").toPath()), StandardCharsets.UTF_8)
                .contains("MalformedURLException: no protocol: 127.0.0.1:" + port + "/pageone | 127.0.0.1:" + port + "/pageone"));
        // With the scheme back, the next poll adds the reading as index 3600.
        MainApplication.networkServerAddress = "http://127.0.0.1:" + port;
        poll(1);
        assertEquals(31f, app.dataGetSamplesOfSensor(0, 3600, 3601)[0], 0);
    }

    @Test
    public void unreachableDeviceOrLinesWithoutHistAddNothing() throws Exception {
        // serve() has already pointed the app at this server. Replies without the HIST marker add
        // nothing, and after stop(0) the connection fails, which must add nothing either.
        HttpServer server = serve("no marker here\n");
        poll(2);
        server.stop(0);
        poll(1);
        assertEquals(3599, app.dataIndexOfLastSample());
    }

    @Test
    public void anErrorWithoutBodyIsReadAndPollingGoesOn() throws Exception {
        // The first reply is a 500 with no body, and every later reply carries a HIST line; sensor
        // 0 of index 3600 becoming 41 shows that polling survived the error.
        HttpServer server = serve(null, "HIST{\"c1\":41}\n");
        poll(2);
        server.stop(0);
        assertEquals(41f, app.dataGetSamplesOfSensor(0, 3600, 3601)[0], 0);
    }

    /**
     * Starts a loopback server whose /pageone answers each request with the next reply (the last one
     * repeats; null is a 500 without a body) and points the app at it.
     */
    private static HttpServer serve(String... replies) throws Exception {
        AtomicInteger requests = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/pageone", ex -> {
            // Math.min pins the index at the last reply, so with a single reply every request gets
            // it.
            String reply = replies[Math.min(requests.getAndIncrement(), replies.length - 1)];
            if (reply == null) {
                // A length of -1 tells HttpServer to send no body.
                ex.sendResponseHeaders(500, -1);
            } else {
                byte[] body = reply.getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
            }
            // Closing the exchange completes the response.
            ex.close();
        });
        server.start();
        // Points the app at the chosen port right away, so callers need no extra step.
        MainApplication.networkServerAddress = "http://127.0.0.1:" + server.getAddress().getPort();
        return server;
    }

    /** Starts the device stand-in on a free loopback port with these readings and returns the port. */
    private static int startDevice(String lines) throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        File readings = File.createTempFile("readings", ".txt");
        readings.deleteOnExit();
        Files.write(readings.toPath(), lines.getBytes(StandardCharsets.UTF_8));
        esp.EspDevice.main(new String[]{String.valueOf(port), readings.getPath()});
        return port;
    }

    /** Lets the polling loop run until it has made the given number of requests (one a wall-clock second). */
    private void poll(int requests) throws InterruptedException {
        // The wall-clock budget is one second per request plus 1.5 s, so poll(2) runs for 3.5 s.
        // Each pass advances the main looper by 400 ms of virtual time and sleeps 100 ms of real
        // time.
        long end = System.currentTimeMillis() + 1000L * requests + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            Thread.sleep(100);
        }
        // Resets the address so later polling, in this test or the next, does not reach this
        // server.
        MainApplication.networkServerAddress = "http://127.0.0.1:9";
    }
}
