// Stand-in for the Google Maps SDK class GoogleMapOptions, written for this project (not the SDK's code).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** Settings for a new SupportMapFragment's map. */
public final class GoogleMapOptions {
    int mapType = GoogleMap.MAP_TYPE_NORMAL;
    CameraPosition camera;

    public GoogleMapOptions mapType(int mapType) {
        this.mapType = mapType;
        return this;
    }

    /** The camera the map starts from. */
    public GoogleMapOptions camera(CameraPosition camera) {
        this.camera = camera;
        return this;
    }
}
