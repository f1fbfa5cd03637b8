/*
 * Holds one Google Maps bitmap descriptor, so app code can pass icons around and get back the same
 * library object when a marker needs it.
 */
package com.lorvavex.singtraffic.util.map;

public class BitmapDescriptor {
    private final com.google.android.gms.maps.model.BitmapDescriptor googleBitmapDescriptor;

    public BitmapDescriptor(com.google.android.gms.maps.model.BitmapDescriptor googleBitmapDescriptor) {
        this.googleBitmapDescriptor = googleBitmapDescriptor;
    }

    public com.google.android.gms.maps.model.BitmapDescriptor toGoogleBitmapDescriptor() {
        return googleBitmapDescriptor;
    }
}
