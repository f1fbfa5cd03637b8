/*
 * Tests the traffic map through private fields of the map object (markers, target, zoom,
 * backgroundColor), read by reflection, and through touches on the map fragment's view. Each test
 * runs against a fresh DataMallServer, and tearDown clears the static favourite flags so that no
 * test sees another's stars. start waits for 18 markers, the first region's 12 cameras plus six
 * incidents, before a test looks at the map.
 */
package com.lorvavex.singtraffic;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.lorvavex.singtraffic.domain.Camera;
import com.lorvavex.singtraffic.domain.TrafficIncident;
import com.lorvavex.singtraffic.domain.Translator;
import com.lorvavex.singtraffic.stubs.DataMallServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;

import java.time.Duration;
import java.util.IdentityHashMap;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static com.lorvavex.singtraffic.Harness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The traffic map: markers, camera fits, taps, resizing, the toggle and the style. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
    private DataMallServer server;

    @Before
    public void setUp() {
        server = startServer();
    }

    @After
    public void tearDown() {
        server.stop();
        // Favourite flags are static and would outlive the test.
        for (var region : Camera.getRegions()) for (var camera : region.getCameras()) camera.setFavorite(false);
    }

    /** Launched, with the six incidents on the map as well. */
    private static MainActivity start() {
        var a = launch().get();
        waitFor(() -> markers(a).size() == 18);
        return a;
    }

    @SuppressWarnings("unchecked")
    private static <T> T map(MainActivity a, String name) {
        // Unchecked cast; the caller's declared type decides what the field is read as.
        return (T) field(googleMap(a), name);
    }

    private static View mapView(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.map).requireView();
    }

    /** Where the map view draws the marker with this title. */
    private static PointF point(MainActivity a, String title) throws Exception {
        // toScreen is a private method of the map view's class, invoked reflectively to turn a
        // marker's position into view pixels.
        var toScreen = mapView(a).getClass().getDeclaredMethod("toScreen", LatLng.class);
        toScreen.setAccessible(true);
        // Uses the first marker with a matching title and fails with that title when none matches.
        for (Marker m : markers(a)) if (title.equals(m.getTitle())) return (PointF) toScreen.invoke(mapView(a), m.getPosition());
        throw new AssertionError(title);
    }

    /** A finger down at (x, y), moved by (dx, dy) in five steps (a tap if zero), then lifted. */
    private static void touch(View view, float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Skipped for a tap. Otherwise five moves 20 ms apart, each covering i/5 of the offset; dx
        // 150 puts them at x + 30, x + 60 and so on up to x + 150.
        for (int i = 1; (dx != 0 || dy != 0) && i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / 5, y + dy * i / 5, 0));
        }
        // The finger lifts at 120 ms, after the last move at 100 ms, at the full offset.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // One virtual second lets delayed tap handling and animations finish before the caller
        // asserts.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static float weight(MainActivity a) {
        // The map container's weight in its LinearLayout, which resizing and the toggle both
        // change.
        return ((LinearLayout.LayoutParams) a.findViewById(R.id.map_container).getLayoutParams()).weight;
    }

    private static void pref(MainActivity a, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean(key, value).commit();
    }

    /** The colour of a style's first rule, its whole-map geometry. */
    private static int styleColor(MainActivity a, int raw) throws Exception {
        var rules = new JSONArray(new String(a.getResources().openRawResource(raw).readAllBytes()));
        // The colour of the first styler of the style's first rule, parsed into an int for
        // comparison.
        return Color.parseColor(rules.getJSONObject(0).getJSONArray("stylers").getJSONObject(0).getString("color"));
    }

    @Test
    public void markersStackIncidentsUnderCamerasAndRefitForRegionAndFavourite() throws Exception {
        var a = start();
        // With no night qualifier, the map background must equal the day style's first colour.
        assertEquals(styleColor(a, R.raw.map_style), (int) map(a, "backgroundColor"));
        float topIncident = -1;
        int camera = 0;
        // Every incident title is its translated type. Each camera's z-index must exceed that of
        // every incident before it in the list, and camera titles must follow the first region's
        // order.
        for (Marker marker : markers(a)) {
            if (marker.getTag() instanceof TrafficIncident) {
                assertEquals(Translator.translate(a, ((TrafficIncident) marker.getTag()).getType()), marker.getTitle());
                topIncident = Math.max(topIncident, marker.getZIndex());
            } else {
                assertEquals(Camera.getRegions().get(0).getCameras().get(camera++).getName(a), marker.getTitle());
                assertTrue(marker.getZIndex() > topIncident);
            }
        }
        assertEquals(12, camera);

        // Selecting BKE must move the target's longitude, and every marker must then project
        // inside the map view's bounds.
        double longitude = ((LatLng) map(a, "target")).longitude;
        ListView regions = list(a, R.id.regions);
        regions.getAdapter().getView(1, null, regions).findViewById(R.id.name).performClick();
        assertNotEquals(longitude, ((LatLng) map(a, "target")).longitude, 1e-4);
        View view = mapView(a);
        for (Marker marker : markers(a)) {
            PointF p = point(a, marker.getTitle());
            assertTrue(marker.getTitle(), p.x >= 0 && p.x <= view.getWidth() && p.y >= 0 && p.y <= view.getHeight());
        }

        // Stars BKE's third camera and selects favourites. With one favourite, the target is
        // exactly its location and the zoom stays as it was.
        float zoom = map(a, "zoom");
        ListView cameras = list(a, R.id.cameras);
        cameras.getAdapter().getView(2, null, cameras).findViewById(R.id.favorite).performClick();
        regions.getAdapter().getView(0, null, regions).findViewById(R.id.panel).performClick();
        var favourite = Camera.getRegions().get(1).getCameras().get(2).getLocation();
        LatLng target = map(a, "target");
        assertEquals(favourite.getLatitude(), target.latitude, 0);
        assertEquals(favourite.getLongitude(), target.longitude, 0);
        assertEquals(zoom, map(a, "zoom"), 0);

        // With incidents switched off, a refresh leaves only the single favourite camera's marker.
        pref(a, "pref_show_traffic_incidents", false);
        shadowOf(a).clickMenuItem(R.id.action_refresh);
        settle();
        assertEquals(1, markers(a).size());
        assertTrue(markers(a).get(0).getTag() instanceof Camera);
    }

    @Test
    public void tapsScrollToTheCameraOrOpenTheIncidentFromMarkerAndInfoWindow() throws Exception {
        var a = start();
        View view = mapView(a);
        // The last camera is topmost; the breakdown lies east of every AYE camera.
        PointF p = point(a, Camera.getRegions().get(0).getCameras().get(11).getName(a));
        touch(view, p.x, p.y, 0, 0);
        // A tap on a camera marker smooth-scrolls the camera list to that camera's index.
        assertEquals(11, shadowOf(list(a, R.id.cameras)).getSmoothScrolledPosition());

        String title = a.getString(R.string.title_vehicle_breakdown);
        p = point(a, title);
        touch(view, p.x, p.y, 0, 0);
        assertIncidentDialog(a, title);
        // The info window opens above the 20dp icon.
        touch(view, p.x, p.y - 18 * view.getResources().getDisplayMetrics().density, 0, 0);
        assertIncidentDialog(a, title);
    }

    private static void assertIncidentDialog(MainActivity a, String title) {
        // The dialog is looked up by the "incident" tag. It is checked, then dismissed, and the
        // looper idled so the next tap opens a fresh one.
        var fragment = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("incident");
        assertNotNull("no incident dialog", fragment);
        var dialog = (AlertDialog) fragment.requireDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        assertEquals("Vehicle breakdown on PIE (towards Tuas) at Eunos Link Exit.", shadowOf(dialog).getMessage().toString());
        fragment.dismiss();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void mapDragExpandsAndListDragCollapsesOnlyWithAutoResize() {
        var a = start();
        // With auto-resize off, both drags leave the weight at 1. With it on, a map drag sets 4
        // and an upward list drag sets 0.5.
        float[][] weights = {{1, 1}, {4, 0.5f}};
        for (int on = 0; on < 2; on++) {
            pref(a, "pref_auto_resize_map", on == 1);
            // Drags from near the map's top-left corner by 150 by 100 pixels; the list drag then
            // moves 50 pixels up.
            touch(mapView(a), 5, 5, 150, 100);
            assertEquals(weights[on][0], weight(a), 0);
            touch(list(a, R.id.cameras), 100, 60, 0, -50);
            assertEquals(weights[on][1], weight(a), 0);
        }
    }

    @Test
    public void toggleMapHidesAndShowsItAndSwitchesTheIcon() {
        var a = launch().get();
        RoboMenu menu = new RoboMenu(a);
        // Fills the menu so the toggle item exists. The first selection hides the map (weight 0,
        // preference false, disabled icon) and the second shows it again.
        a.onPrepareOptionsMenu(menu);
        var item = menu.findItem(R.id.action_toggle_map);
        for (boolean shown : new boolean[] {false, true}) {
            a.onOptionsItemSelected(item);
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(shown ? 1 : 0, weight(a), 0);
            assertEquals(shown, PreferenceManager.getDefaultSharedPreferences(a).getBoolean("pref_show_map", true));
            // getCreatedFromResId tells which mipmap the item's icon drawable was made from.
            assertEquals(shown ? R.mipmap.map : R.mipmap.map_disabled, shadowOf(item.getIcon()).getCreatedFromResId());
        }
    }

    @Test
    @Config(qualifiers = "night")
    public void nightConfigurationUsesTheNightStyle() throws Exception {
        var a = launch().get();
        int background = map(a, "backgroundColor");
        assertEquals(styleColor(a, R.raw.map_style_night), background);
        // Also checks that the night colour differs from the day one, so the first assert cannot
        // pass by chance.
        assertNotEquals(styleColor(a, R.raw.map_style), background);
    }

    @Test
    public void incidentIconsAreKeptPerTypeIgnoringCaseAndUnknownTypesShareTheGenericOne() {
        var a = launch().get();
        Map<Bitmap, String> distinct = new IdentityHashMap<>();
        // The IdentityHashMap counts distinct bitmap instances. An upper-cased type must return
        // the same instance, the five known types must give five icons, and an unknown type must
        // share Obstacle's icon.
        for (String type : new String[] {"Heavy Traffic", "Roadwork", "Vehicle breakdown", "Accident", "Obstacle"}) {
            Bitmap icon = a.generateIncidentMarkerBitmap(a, type);
            distinct.put(icon, type);
            assertSame(type, icon, a.generateIncidentMarkerBitmap(a, type.toUpperCase()));
        }
        assertEquals(5, distinct.size());
        assertSame(a.generateIncidentMarkerBitmap(a, "Obstacle"), a.generateIncidentMarkerBitmap(a, "Flood"));
    }
}
