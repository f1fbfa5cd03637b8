// Stand-in for the Google Maps SDK class UiSettings, written for this project (not the SDK's code).
package com.google.android.gms.maps;

/**
 * The user interface flags of one GoogleMap, all on at first. Of these, the map view honours only
 * the scroll gesture flag (drag to pan); the others are kept but have nothing to show.
 */
public final class UiSettings {
    private boolean zoomControlsEnabled = true;
    private boolean compassEnabled = true;
    private boolean myLocationButtonEnabled = true;
    private boolean indoorLevelPickerEnabled = true;
    private boolean mapToolbarEnabled = true;
    private boolean scrollGesturesEnabled = true;
    private boolean scrollGesturesEnabledDuringRotateOrZoom = true;
    private boolean zoomGesturesEnabled = true;
    private boolean tiltGesturesEnabled = true;
    private boolean rotateGesturesEnabled = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) { zoomControlsEnabled = enabled; }
    public void setCompassEnabled(boolean enabled) { compassEnabled = enabled; }
    public void setMyLocationButtonEnabled(boolean enabled) { myLocationButtonEnabled = enabled; }
    public void setIndoorLevelPickerEnabled(boolean enabled) { indoorLevelPickerEnabled = enabled; }
    public void setMapToolbarEnabled(boolean enabled) { mapToolbarEnabled = enabled; }
    public void setScrollGesturesEnabled(boolean enabled) { scrollGesturesEnabled = enabled; }
    public void setScrollGesturesEnabledDuringRotateOrZoom(boolean enabled) { scrollGesturesEnabledDuringRotateOrZoom = enabled; }
    public void setZoomGesturesEnabled(boolean enabled) { zoomGesturesEnabled = enabled; }
    public void setTiltGesturesEnabled(boolean enabled) { tiltGesturesEnabled = enabled; }
    public void setRotateGesturesEnabled(boolean enabled) { rotateGesturesEnabled = enabled; }

    /** Sets the scroll, zoom, tilt and rotate gesture flags together. */
    public void setAllGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
        zoomGesturesEnabled = enabled;
        tiltGesturesEnabled = enabled;
        rotateGesturesEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() { return zoomControlsEnabled; }
    public boolean isCompassEnabled() { return compassEnabled; }
    public boolean isMyLocationButtonEnabled() { return myLocationButtonEnabled; }
    public boolean isIndoorLevelPickerEnabled() { return indoorLevelPickerEnabled; }
    public boolean isMapToolbarEnabled() { return mapToolbarEnabled; }
    public boolean isScrollGesturesEnabled() { return scrollGesturesEnabled; }
    public boolean isScrollGesturesEnabledDuringRotateOrZoom() { return scrollGesturesEnabledDuringRotateOrZoom; }
    public boolean isZoomGesturesEnabled() { return zoomGesturesEnabled; }
    public boolean isTiltGesturesEnabled() { return tiltGesturesEnabled; }
    public boolean isRotateGesturesEnabled() { return rotateGesturesEnabled; }
}
