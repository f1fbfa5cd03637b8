// Stand-in for the Google Maps SDK class CameraUpdateFactory, written for this project (not the SDK's code).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** Makes camera updates for GoogleMap.moveCamera and animateCamera. */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    /** Centres on {@code latLng}, keeping the zoom. */
    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(latLng, Float.NaN, null, 0);
    }

    /** Centres on {@code latLng} at {@code zoom}. */
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom, null, 0);
    }

    /**
     * Fits {@code bounds} into the map view less {@code padding} pixels on each side, at the
     * largest zoom that fits.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(null, Float.NaN, bounds, padding);
    }
}
