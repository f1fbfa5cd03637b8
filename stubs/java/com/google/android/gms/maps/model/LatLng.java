// Stand-in for the Google Maps SDK class LatLng, written for this project (not the SDK's code).
package com.google.android.gms.maps.model;

/**
 * A point in degrees. Latitude is clamped to [-90, 90] and longitude wrapped into [-180, 180).
 */
public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = Math.max(-90.0, Math.min(90.0, latitude));
        this.longitude = (-180.0 <= longitude && longitude < 180.0)
                ? longitude : ((longitude + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
    }
}
