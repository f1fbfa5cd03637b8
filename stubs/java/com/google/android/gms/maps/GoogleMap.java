// Stand-in for the Google Maps SDK class GoogleMap, written for this project (not the SDK's code).
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of one SupportMapFragment: its markers, camera, style and settings. MapCanvasView draws
 * it and turns touches into the listener calls. Use it on the main thread only.
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;
    static final int DEFAULT_BACKGROUND = Color.rgb(0xEE, 0xEE, 0xEE);
    private static final double MAX_LATITUDE = 85.05112878;

    final List<Marker> markers = new ArrayList<>();
    private final Runnable redraw = new Runnable() {
        @Override
        public void run() {
            if (view != null) {
                view.invalidate();
            }
        }
    };
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private int markerCount;
    LatLng target;
    float zoom;
    int backgroundColor = DEFAULT_BACKGROUND;
    private boolean trafficEnabled;
    MapCanvasView view;
    private CameraUpdate pendingFit;
    private boolean loaded;
    OnMarkerClickListener markerClickListener;
    OnInfoWindowClickListener infoWindowClickListener;
    private OnCameraMoveStartedListener cameraMoveStartedListener;
    private OnMapLoadedCallback mapLoadedCallback;

    GoogleMap(CameraPosition camera) {
        target = camera != null ? camera.target : new LatLng(0, 0);
        zoom = clampZoom(camera != null ? camera.zoom : MIN_ZOOM);
    }

    /** Removes every marker. */
    public void clear() {
        markers.clear();
        redraw.run();
    }

    /** Adds a marker made from a copy of {@code options}. */
    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + markerCount++, options, markers, redraw);
        markers.add(marker);
        redraw.run();
        return marker;
    }

    /**
     * Moves the camera at once. A bounds update made before the view has a size waits for the
     * view's layout; any later move replaces it.
     */
    public void moveCamera(CameraUpdate update) {
        pendingFit = null;
        if (update.bounds != null) {
            if (view == null || view.getWidth() == 0 || view.getHeight() == 0) {
                pendingFit = update;
                return;
            }
            fit(update);
        } else {
            target = update.target;
            if (!Float.isNaN(update.zoom)) {
                zoom = clampZoom(update.zoom);
            }
        }
        redraw.run();
    }

    /** No animation is drawn: the camera moves at once, as with moveCamera. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /** Always the same settings object for this map. */
    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Applies a style; null restores the default. Only the background colour is drawn, taken from
     * the style's geometry rule. Returns false, keeping the old style, when the JSON is invalid.
     */
    public boolean setMapStyle(MapStyleOptions style) {
        if (style == null) {
            backgroundColor = DEFAULT_BACKGROUND;
        } else {
            try {
                backgroundColor = backgroundOf(new JSONArray(style.getJson()));
            } catch (JSONException | IllegalArgumentException | NullPointerException e) {
                return false;
            }
        }
        redraw.run();
        return true;
    }

    /** Kept as state only: there are no traffic tiles to draw. */
    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        cameraMoveStartedListener = listener;
    }

    /**
     * The callback runs once, after the view's first layout; if the map has already loaded, on
     * the next main-looper turn.
     */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
        if (loaded && callback != null) {
            handler.post(this::fireMapLoaded);
        }
    }

    private void fireMapLoaded() {
        OnMapLoadedCallback callback = mapLoadedCallback;
        mapLoadedCallback = null;
        if (callback != null) {
            callback.onMapLoaded();
        }
    }

    /** Called by the view after each layout: applies a waiting bounds fit, then marks loaded. */
    void onViewLaidOut() {
        if (pendingFit != null && view.getWidth() > 0 && view.getHeight() > 0) {
            moveCamera(pendingFit);
        }
        if (!loaded) {
            loaded = true;
            handler.post(this::fireMapLoaded);
        }
    }

    /** Called by the view when a drag starts, before the first pan. */
    void onDragStarted() {
        pendingFit = null;
        if (cameraMoveStartedListener != null) {
            cameraMoveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_GESTURE);
        }
    }

    /** Moves the camera so the map follows a finger moved by (dx, dy) pixels. */
    void panBy(float dx, float dy) {
        double scale = scale();
        target = new LatLng(toLatitude(toY(target.latitude) - dy / scale), toLongitude(toX(target.longitude) - dx / scale));
        redraw.run();
    }

    private void fit(CameraUpdate update) {
        double west = toX(update.bounds.southwest.longitude);
        double width = toX(update.bounds.northeast.longitude) - west;
        double north = toY(update.bounds.northeast.latitude);
        double height = toY(update.bounds.southwest.latitude) - north;
        double worldAtZoom0 = 256 * density();
        double availableWidth = Math.max(1, view.getWidth() - 2 * update.padding);
        double availableHeight = Math.max(1, view.getHeight() - 2 * update.padding);
        // A single point has no size, so the ratio is infinite and the zoom clamps to the maximum.
        double ratio = Math.min(availableWidth / (width * worldAtZoom0), availableHeight / (height * worldAtZoom0));
        zoom = clampZoom((float) (Math.log(ratio) / Math.log(2)));
        target = new LatLng(toLatitude(north + height / 2), toLongitude(west + width / 2));
    }

    /** Pixels across the whole world at the current zoom: 256 density-scaled pixels at zoom 0. */
    double scale() {
        return 256 * density() * Math.pow(2, zoom);
    }

    private float density() {
        return view != null ? view.getResources().getDisplayMetrics().density : 1f;
    }

    private static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    /** Web-Mercator x of a longitude, from 0 (180 W) to 1 (180 E). */
    static double toX(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Web-Mercator y of a latitude, from 0 (north edge) to 1 (south edge). */
    static double toY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double toLongitude(double x) {
        return x * 360 - 180;
    }

    static double toLatitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }

    /**
     * The first "color" of a geometry rule, preferring a rule with no featureType (the whole map);
     * light grey when there is none.
     */
    private static int backgroundOf(JSONArray rules) throws JSONException {
        Integer fallback = null;
        for (int i = 0; i < rules.length(); i++) {
            JSONObject rule = rules.getJSONObject(i);
            JSONArray stylers = rule.optJSONArray("stylers");
            if (!"geometry".equals(rule.optString("elementType")) || stylers == null) {
                continue;
            }
            for (int j = 0; j < stylers.length(); j++) {
                JSONObject styler = stylers.getJSONObject(j);
                if (styler.has("color")) {
                    int color = Color.parseColor(styler.getString("color"));
                    if (!rule.has("featureType")) {
                        return color;
                    }
                    if (fallback == null) {
                        fallback = color;
                    }
                    break;
                }
            }
        }
        return fallback != null ? fallback : DEFAULT_BACKGROUND;
    }

    public interface OnMarkerClickListener {
        /** Returns true when the click is consumed, so no info window opens. */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;

        void onCameraMoveStarted(int reason);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }
}
