package com.lorvavex.singtraffic.util.map;

/**
 * Wraps a Google Maps camera position. Built through builder(), whose Builder passes each call to
 * a Google CameraPosition.Builder.
 */
public class CameraPosition {
    private final com.google.android.gms.maps.model.CameraPosition googleCameraPosition;

    public CameraPosition(com.google.android.gms.maps.model.CameraPosition googleCameraPosition) {
        this.googleCameraPosition = googleCameraPosition;
    }

    /**
     * Creates a builder for a camera position.
     */
    public static Builder builder() {
        return new Builder();
    }

    public com.google.android.gms.maps.model.CameraPosition toGoogleCameraPosition() {
        return googleCameraPosition;
    }

    public static final class Builder {
        private final com.google.android.gms.maps.model.CameraPosition.Builder googleBuilder = com.google.android.gms.maps.model.CameraPosition.builder();

        /**
         * Sets the location that the camera is pointing at.
         */
        public Builder target(LatLng location) {
            googleBuilder.target(location.toGoogleLatLng());
            return this;
        }

        /**
         * Sets the zoom level of the camera.
         */
        public Builder zoom(float zoom) {
            googleBuilder.zoom(zoom);
            return this;
        }

        /**
         * Builds a {@link CameraPosition}.
         */
        public CameraPosition build() {
            // The Google builder throws if no target was set.
            return new CameraPosition(googleBuilder.build());
        }
    }
}
