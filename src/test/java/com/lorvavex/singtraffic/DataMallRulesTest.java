package com.lorvavex.singtraffic;

import android.content.Context;
import android.location.Location;

import com.lorvavex.singtraffic.domain.Camera;
import com.lorvavex.singtraffic.domain.DataMall;
import com.lorvavex.singtraffic.domain.TrafficIncident;
import com.lorvavex.singtraffic.domain.TrafficInfoListener;
import com.lorvavex.singtraffic.interfaces.OnTrafficIncidentReadyListener;
import com.lorvavex.singtraffic.util.NetworkHelper;
import com.lorvavex.singtraffic.util.TimeHelper;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static com.lorvavex.singtraffic.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the DataMall jobs rest on, against a server on the stand-in's address that answers
 * what each test scripts.
 */
@RunWith(RobolectricTestRunner.class)
public class DataMallRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Counts every request the server handles; the retry test reads it and resets it with
     * getAndSet(0) between phases.
     */
    private final AtomicInteger requests = new AtomicInteger();
    /**
     * Volatile because the server's handler thread reads status and body while the test thread
     * rewrites them between calls.
     */
    private volatile int status = 200;
    private volatile String body = "{}";
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // The port is fixed and matches the URLs the tests build by hand; a backlog of 0 leaves
        // the queue length to the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            byte[] bytes = body.getBytes("UTF-8");
            // Headers go out with the exact body length before the body is written; closing the
            // stream in try-with-resources completes the exchange.
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        // Stops with no grace delay so the listener is closed before the next test binds the same
        // port.
        server.stop(0);
    }

    /**
     * One camera entry with fixed coordinates; only the id and image link vary between calls.
     */
    private static String entry(String id, String link) {
        return "{\"CameraID\":\"" + id + "\",\"Latitude\":1.3,\"Longitude\":103.8,\"ImageLink\":\"" + link + "\"}";
    }

    @Test
    public void eachEntryIsAppliedOnItsOwnAndABadStampFallsBackToTheServerClock() throws Exception {
        // Recorded before the fetch, to show later that the entry with only an id leaves camera
        // 4708 untouched.
        Date before = Camera.getCameraById("4708").getTimestamp();
        // Three entries: a link whose file name ends in a 14-digit stamp, an entry with nothing
        // but CameraID, and a link with no stamp at all.
        body = "{\"value\":[" + entry("4702", "http://127.0.0.1:8765/i/4702_x_20260101120000.jpg")
                + ",{\"CameraID\":\"4708\"}," + entry("4701", "http://127.0.0.1:8765/i/4701.jpg") + "]}";
        // One-element array, so the anonymous listener can set the flag that waitFor polls.
        boolean[] ready = {false};
        DataMall.asyncGetTrafficInfo(context, listener(ready));
        waitFor(() -> ready[0]);

        assertEquals(new SimpleDateFormat("yyyyMMddHHmmss").parse("20260101120000"), Camera.getCameraById("4702").getTimestamp());
        assertEquals(before, Camera.getCameraById("4708").getTimestamp());
        // 4701's link has no stamp, so its time is expected to come from the clock, within 5000 ms
        // of TimeHelper's current time.
        assertTrue(Math.abs(Camera.getCameraById("4701").getTimestamp().getTime() - TimeHelper.getCurrentTime().getTime()) < 5000);

        // Without "value" the listener still hears onReady and no camera changes.
        Date kept = Camera.getCameraById("4702").getTimestamp();
        body = "{\"other\":[]}";
        // Cleared first, or waitFor would return at once on the earlier call's flag.
        ready[0] = false;
        DataMall.asyncGetTrafficInfo(context, listener(ready));
        waitFor(() -> ready[0]);
        assertEquals(kept, Camera.getCameraById("4702").getTimestamp());

        List<TrafficIncident> incidents = new ArrayList<>();
        // The second incident has only a Type and no coordinates or message; only the first is
        // expected in the list.
        body = "{\"value\":[{\"Type\":\"Accident\",\"Latitude\":1.3,\"Longitude\":103.8,\"Message\":\"m\"},{\"Type\":\"Roadwork\"}]}";
        DataMall.asyncGetTrafficIncidents(context, new OnTrafficIncidentReadyListener() {
            @Override
            public void onTrafficIncidentReady(List<TrafficIncident> list) {
                incidents.addAll(list);
            }

            @Override
            public void onError() {
            }
        });
        // Waits for exactly one incident: if both arrived, the size would be 2 and the wait would
        // time out.
        waitFor(() -> incidents.size() == 1);
        assertEquals("m", incidents.get(0).getMessage());
    }

    private static TrafficInfoListener listener(boolean[] ready) {
        return new TrafficInfoListener() {
            @Override
            public void onReady() {
                ready[0] = true;
            }

            @Override
            public void onError() {
            }
        };
    }

    private int errorOf(String url) {
        // 0 means no answer yet; a success writes -1, which ends the wait but matches none of the
        // error codes asserted.
        int[] code = {0};
        NetworkHelper.asyncHttpGetJson(context, url, null, new NetworkHelper.OnJsonReadyListener() {
            @Override
            public void onJsonReady(JSONObject json, Date date) {
                code[0] = -1;
            }

            @Override
            public void onError(int errorCode) {
                code[0] = errorCode;
            }
        });
        waitFor(() -> code[0] != 0);
        return code[0];
    }

    @Test
    public void quickFailuresAreRetriedThenReportedByKind() {
        status = 503;
        assertEquals(NetworkHelper.SERVER_ERROR, errorOf("http://127.0.0.1:8765/x"));
        // Three requests for one call: the failed first attempt plus two retries. getAndSet(0)
        // clears the count for the next phase.
        assertEquals(3, requests.getAndSet(0));

        status = 200;
        body = "not json";
        assertEquals(NetworkHelper.PARSE_JSON_ERROR, errorOf("http://127.0.0.1:8765/x"));
        // A 200 answer whose body is not JSON is also tried three times before PARSE_JSON_ERROR is
        // reported.
        assertEquals(3, requests.get());

        // With the server stopped nothing listens on the port, so the connection fails and
        // CONNECTION_ERROR comes back without any request being counted.
        server.stop(0);
        assertEquals(NetworkHelper.CONNECTION_ERROR, errorOf("http://127.0.0.1:8765/x"));
    }

    @Test
    public void aCameraIsMarkedForRefetchOnlyWhenItsPictureChanged() {
        Location location = new Location("");
        Date time = new Date(1000000L);
        Camera camera = Camera.getCameraById("6716");
        // Sets link and time once, then clears the flag, so each later check sees only what the
        // next update does.
        Camera.updateCamera("6716", location, "link-a", "link-a", time);
        camera.setDirty(false);

        // Identical links both times; only the time differs. An equal time leaves the camera
        // clean, and a later time marks it dirty.
        Camera.updateCamera("6716", location, "link-a", "link-a", new Date(1000000L));
        assertFalse(camera.isDirty());
        Camera.updateCamera("6716", location, "link-a", "link-a", new Date(2000000L));
        assertTrue(camera.isDirty());
    }

    @Test
    public void serverTimeOffsetsTheClockAndAForcedCalibrationReadsTheDateHeader() {
        // Puts the reference two hours ahead. The offset is compared in whole seconds with a delta
        // of 1, to absorb the time between the two clock reads.
        TimeHelper.setReferenceTime(new Date(System.currentTimeMillis() + 2 * 3600 * 1000));
        assertEquals(2 * 3600, (TimeHelper.getCurrentTime().getTime() - System.currentTimeMillis()) / 1000, 1);
        Camera camera = Camera.getCameraById("6716");
        camera.setTimestamp(new Date());
        // The timestamp is the device's now, which lies two hours behind the offset clock, so it
        // reads as two hours ago.
        assertEquals("2 hrs ago", camera.getTimestampAsString(context));

        // A non-forced calibration keeps the existing offset. A forced one re-reads the time from
        // a response's Date header, which lies within a second of the device clock, so the offset
        // falls back to about zero.
        TimeHelper.calibrateTime(context, false);
        assertEquals(2 * 3600, (TimeHelper.getCurrentTime().getTime() - System.currentTimeMillis()) / 1000, 1);
        TimeHelper.calibrateTime(context, true);
        assertEquals(0, (TimeHelper.getCurrentTime().getTime() - System.currentTimeMillis()) / 1000, 1);
    }
}
