// Stand-in for the Google Maps SDK interface OnMapReadyCallback, written for this project (not the SDK's code).
package com.google.android.gms.maps;

/** Receives the map from SupportMapFragment.getMapAsync, on the main thread. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
