package com.lorvavex.singtraffic.util.map;

/**
 * Wraps a Google Maps camera update made by CameraUpdateFactory; toGoogleCameraUpdate returns the
 * same instance it was built with.
 */
public class CameraUpdate {
    private final com.google.android.gms.maps.CameraUpdate googleCameraUpdate;

    public CameraUpdate(com.google.android.gms.maps.CameraUpdate googleCameraUpdate) {
        this.googleCameraUpdate = googleCameraUpdate;
    }

    public com.google.android.gms.maps.CameraUpdate toGoogleCameraUpdate() {
        return googleCameraUpdate;
    }
}
