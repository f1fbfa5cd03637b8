/*
 * Stores an optional camera position through a chained setter and converts it to Google map
 * options with the normal map type; camera must be set before conversion, since the conversion
 * dereferences it.
 */
package com.lorvavex.singtraffic.util.map;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;

public class MapOptions {
    private CameraPosition cameraPosition;
    public MapOptions camera(CameraPosition cameraPosition) {
        this.cameraPosition = cameraPosition;
        return this;
    }

    public GoogleMapOptions toGoogleMapOptions() {
        return new GoogleMapOptions()
                .mapType(GoogleMap.MAP_TYPE_NORMAL)
                .camera(cameraPosition.toGoogleCameraPosition());
    }
}
