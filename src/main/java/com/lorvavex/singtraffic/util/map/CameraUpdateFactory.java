package com.lorvavex.singtraffic.util.map;

/**
 * Converts the wrapped arguments to their Google types and wraps the resulting Google camera
 * update in this package's CameraUpdate.
 */
public class CameraUpdateFactory {

    /**
     * Returns a camera update that moves the center of the screen to a latitude/longitude specified
     * by the {@code latLng} argument.
     */
    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(latLng.toGoogleLatLng()));
    }

    /**
     * Returns a camera update that fits the specified latitude/longitude bounds on screen with the
     * given padding.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        // Google bounds are rebuilt from every included point on each call. Padding is in pixels.
        // This throws when no point was included.
        return new CameraUpdate(com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(bounds.toGoogleLatLngBounds(), padding));
    }

    /**
     * Returns a camera update that moves the center of the screen to a latitude/longitude specified
     * by the {@code latLng} argument and zooms to the specified level.
     */
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(latLng.toGoogleLatLng(), zoom));
    }
}
