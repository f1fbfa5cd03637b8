package com.lorvavex.singtraffic.util.map;

/** Wraps the user interface settings of a GoogleMap. */
public class UiSettings {
    private final com.google.android.gms.maps.UiSettings googleUiSettings;

    /**
     * The Google settings object acts directly on the map it came from, so each setter takes
     * effect on that map.
     */
    public UiSettings(com.google.android.gms.maps.UiSettings googleUiSettings) {
        this.googleUiSettings = googleUiSettings;
    }

    /**
     * Sets whether the zoom controls are enabled.
     */
    public final void setZoomControlsEnabled(boolean enabled) {
        // Zoom controls are the on-screen plus and minus buttons, separate from zoom gestures.
        googleUiSettings.setZoomControlsEnabled(enabled);
    }

    /**
     * Sets whether the compass is enabled or disabled.
     */
    public final void setCompassEnabled(boolean enabled) {
        // The compass shows only while the map is rotated or tilted; enabling it does not force it
        // on screen.
        googleUiSettings.setCompassEnabled(enabled);
    }

    /**
     * Sets whether the my location button is enabled.
     */
    public final void setMyLocationButtonEnabled(boolean enabled) {
        // The button appears only while the map's my-location layer is also enabled.
        googleUiSettings.setMyLocationButtonEnabled(enabled);
    }

    /**
     * Sets whether the indoor level picker is enabled.
     */
    public final void setIndoorLevelPickerEnabled(boolean enabled) {
        // The picker appears only when an indoor map with several levels is in view.
        googleUiSettings.setIndoorLevelPickerEnabled(enabled);
    }

    /**
     * Enables or disables the scroll gesture.
     */
    public final void setScrollGesturesEnabled(boolean enabled) {
        googleUiSettings.setScrollGesturesEnabled(enabled);
    }

    /**
     * Enables or disables the zoom gestures.
     */
    public final void setZoomGesturesEnabled(boolean enabled) {
        googleUiSettings.setZoomGesturesEnabled(enabled);
    }

    /**
     * Enables or disables the tilt gesture.
     */
    public final void setTiltGesturesEnabled(boolean enabled) {
        googleUiSettings.setTiltGesturesEnabled(enabled);
    }

    /**
     * Enables or disables the rotate gesture.
     */
    public final void setRotateGesturesEnabled(boolean enabled) {
        googleUiSettings.setRotateGesturesEnabled(enabled);
    }

    /**
     * Sets whether scroll gestures should be enabled during rotate or zoom gestures.
     */
    public final void setScrollGesturesEnabledDuringRotateOrZoom(boolean enabled) {
        // When disabled, rotate and zoom gestures keep the map center fixed instead of also
        // panning the map.
        googleUiSettings.setScrollGesturesEnabledDuringRotateOrZoom(enabled);
    }

    /**
     * Sets whether all the above gestures are enabled or disabled.
     */
    public final void setAllGesturesEnabled(boolean enabled) {
        // Sets scroll, zoom, tilt and rotate gestures together; the individual getters reflect the
        // new value.
        googleUiSettings.setAllGesturesEnabled(enabled);
    }

    /**
     * Enables or disables the map toolbar.
     */
    public final void setMapToolbarEnabled(boolean enabled) {
        // The toolbar appears after a marker is tapped and offers to open the map or directions in
        // the Google Maps app.
        googleUiSettings.setMapToolbarEnabled(enabled);
    }

    /**
     * Returns whether the zoom controls are enabled.
     */
    public final boolean isZoomControlsEnabled() {
        return googleUiSettings.isZoomControlsEnabled();
    }

    /**
     * Returns whether the compass is enabled.
     */
    public final boolean isCompassEnabled() {
        return googleUiSettings.isCompassEnabled();
    }

    /**
     * Returns whether the my location button is enabled.
     */
    public final boolean isMyLocationButtonEnabled() {
        return googleUiSettings.isMyLocationButtonEnabled();
    }

    /**
     * Returns whether the indoor level picker is enabled.
     */
    public final boolean isIndoorLevelPickerEnabled() {
        return googleUiSettings.isIndoorLevelPickerEnabled();
    }

    /**
     * Returns whether the scroll gesture is enabled.
     */
    public final boolean isScrollGesturesEnabled() {
        return googleUiSettings.isScrollGesturesEnabled();
    }

    /**
     * Returns whether scroll gestures are enabled during rotate and zoom gestures.
     */
    public final boolean isScrollGesturesEnabledDuringRotateOrZoom() {
        return googleUiSettings.isScrollGesturesEnabledDuringRotateOrZoom();
    }

    /**
     * Returns whether the zoom gestures are enabled.
     */
    public final boolean isZoomGesturesEnabled() {
        return googleUiSettings.isZoomGesturesEnabled();
    }

    /**
     * Returns whether the tilt gesture is enabled.
     */
    public final boolean isTiltGesturesEnabled() {
        return googleUiSettings.isTiltGesturesEnabled();
    }

    /**
     * Returns whether the rotate gesture is enabled.
     */
    public final boolean isRotateGesturesEnabled() {
        return googleUiSettings.isRotateGesturesEnabled();
    }

    /**
     * Returns whether the map toolbar is enabled.
     */
    public final boolean isMapToolbarEnabled() {
        return googleUiSettings.isMapToolbarEnabled();
    }
}
