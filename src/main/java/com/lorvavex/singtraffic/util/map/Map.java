package com.lorvavex.singtraffic.util.map;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MapStyleOptions;

/**
 * Wraps a GoogleMap. Every call goes straight to it; markers, camera updates and settings are
 * converted to and from this package's types, and listeners are bridged to the Google listener
 * types.
 */
public class Map {
    private final GoogleMap googleMap;

    public Map(GoogleMap googleMap) {
        this.googleMap = googleMap;
    }

    /**
     * Removes all markers from the map.
     */
    public final void clear() {
        googleMap.clear();
    }

    /**
     * Adds a marker to this map.
     */
    public final Marker addMarker(MarkerOptions options) {
        // The Google map copies the options, so later changes to them do not reach this marker.
        return new Marker(googleMap.addMarker(options.toGoogleMarkerOptions()));
    }

    /**
     * Moves the camera by the given update, animated.
     */
    public final void animateCamera(CameraUpdate update) {
        googleMap.animateCamera(update.toGoogleCameraUpdate());
    }

    /**
     * Moves the camera by the given update at once.
     */
    public final void moveCamera(CameraUpdate update) {
        googleMap.moveCamera(update.toGoogleCameraUpdate());
    }

    /**
     * Returns the user interface settings of this map.
     */
    public final UiSettings getUiSettings() {
        // A new wrapper each call, over the map's single Google settings object.
        return new UiSettings(googleMap.getUiSettings());
    }

    /**
     * Sets the styling of the base map; null clears it.
     *
     * @return false if the style could not be applied.
     */
    public final boolean setMapStyle(MapStyleOptions style) {
        return googleMap.setMapStyle(style);
    }

    /**
     * Turns the traffic layer on or off.
     */
    public final void setTrafficEnabled(boolean enabled) {
        googleMap.setTrafficEnabled(enabled);
    }

    /**
     * Sets a callback that is invoked when a marker is clicked.
     */
    public final void setOnMarkerClickListener(final OnMarkerClickListener listener) {
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(com.google.android.gms.maps.model.Marker marker) {
                // Each click gets a new wrapper; the tag lives on the Google marker, so it is the
                // same through any wrapper.
                return listener.onMarkerClick(new Marker(marker));
            }
        });
    }

    /**
     * Sets a callback that is invoked when a marker's info window is clicked.
     */
    public final void setOnInfoWindowClickListener(final OnInfoWindowClickListener listener) {
        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(com.google.android.gms.maps.model.Marker marker) {
                listener.onInfoWindowClick(new Marker(marker));
            }
        });
    }

    /**
     * Sets a callback that is invoked when the camera starts moving.
     */
    public final void setOnCameraMoveStartedListener(final OnCameraMoveStartedListener listener) {
        googleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int reason) {
                // The reason is passed on unchanged, so callers compare it with Google's
                // REASON_GESTURE.
                listener.onCameraMoveStarted(reason);
            }
        });
    }

    /**
     * Sets a callback that is invoked once when the map has finished loading.
     */
    public final void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                callback.onMapLoaded();
            }
        });
    }

    /** Receives the map once it is ready to be used. */
    public interface OnMapReadyCallback {
        void onMapReady(Map map);
    }

    /** Returns true if the click was consumed, so the default info window does not open. */
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    /** Called when a marker's info window is clicked. */
    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    /** Called when the camera starts moving, with the reason for the move. */
    public interface OnCameraMoveStartedListener {
        void onCameraMoveStarted(int reason);
    }

    /** Called when the map has finished loading. */
    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }
}
