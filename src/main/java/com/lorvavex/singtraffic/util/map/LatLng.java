package com.lorvavex.singtraffic.util.map;

/**
 * Wraps a Google Maps LatLng; toGoogleLatLng returns the same instance it holds.
 */
public class LatLng {
    private final com.google.android.gms.maps.model.LatLng googleLatLng;

    /**
     * Creates a point from a latitude and longitude in degrees.
     */
    public LatLng(double latitude, double longitude) {
        // The Google type clamps the latitude to [-90, 90] and wraps the longitude into
        // [-180, 180).
        this.googleLatLng = new com.google.android.gms.maps.model.LatLng(latitude, longitude);
    }

    public LatLng(com.google.android.gms.maps.model.LatLng googleLatLng) {
        this.googleLatLng = googleLatLng;
    }

    public com.google.android.gms.maps.model.LatLng toGoogleLatLng() {
        return googleLatLng;
    }
}
