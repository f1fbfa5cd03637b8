/*
 * Static helpers shared by the Robolectric tests. waitFor is the base: it drains the paused main
 * looper and then polls a condition, because network callbacks are posted from worker threads.
 * settle, launch and googleMap are built on it. field reads private state by reflection, which
 * markers uses to get the list of markers the map object holds.
 */
package com.lorvavex.singtraffic;

import android.os.Looper;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.lorvavex.singtraffic.domain.Camera;
import com.lorvavex.singtraffic.stubs.DataMallServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: waits on the main looper, starts the app as the launcher does, and reads the map
 * stand-in's state.
 */
final class Harness {
    /**
     * Holds only static helpers and is never instantiated.
     */
    private Harness() {
    }

    /** Runs the main looper until the condition holds (network answers come from other threads). */
    static void waitFor(BooleanSupplier condition) {
        // A fixed 15-second deadline. Each round idles the looper before checking, so callbacks
        // already posted run before the condition is read.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                // A short real sleep gives worker threads time to finish and post their results.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets answers already on their way arrive. */
    static void settle() {
        // An always-true condition makes each call a single idle pass. Ten passes run tasks that
        // queue further tasks, the 300 ms sleep lets network replies come in, and the last pass
        // delivers them.
        for (int i = 0; i < 10; i++) waitFor(() -> true);
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        waitFor(() -> true);
    }

    /** MainActivity through create, start and resume, once the map holds its markers. */
    static ActivityController<MainActivity> launch() {
        // setup() drives the activity through create, start, resume and visible.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // At least one marker on the map means the first listing has been applied.
        waitFor(() -> !markers(controller.get()).isEmpty());
        return controller;
    }

    static ListView list(MainActivity activity, int id) {
        return activity.findViewById(id);
    }

    static Camera firstCamera() {
        // The first camera of the first region, as listed by Camera's static region data.
        return Camera.getRegions().get(0).getCameras().get(0);
    }

    static GoogleMap googleMap(MainActivity activity) {
        SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
        GoogleMap[] map = new GoogleMap[1];
        // The callback may run later on the looper, so the array is filled in asynchronously and
        // polled.
        fragment.getMapAsync(googleMap -> map[0] = googleMap);
        waitFor(() -> map[0] != null);
        return map[0];
    }

    @SuppressWarnings("unchecked")
    static List<Marker> markers(MainActivity activity) {
        // getDeclaredField looks only at the runtime class itself, so the "markers" field must be
        // declared on the map object's own class, not on a superclass.
        return (List<Marker>) field(googleMap(activity), "markers");
    }

    static Object field(Object object, String name) {
        try {
            Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            // Reflection failures become assertion errors, so the test fails instead of the method
            // needing a throws clause.
            throw new AssertionError(e);
        }
    }

    static byte[] download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies the whole stream to its end into memory.
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    static DataMallServer startServer() {
        // Started before it is returned, so a caller can point the app at it straight away.
        DataMallServer server = new DataMallServer();
        server.start();
        return server;
    }
}
