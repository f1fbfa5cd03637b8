// Stand-in for the Google Maps SDK class CameraPosition, written for this project (not the SDK's code).
package com.google.android.gms.maps.model;

/**
 * A camera target and zoom level. Tilt and bearing are not modelled.
 */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    private CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private LatLng target;
        private float zoom;

        public Builder target(LatLng location) {
            this.target = location;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        /**
         * Throws NullPointerException when no target was set.
         */
        public CameraPosition build() {
            if (target == null) {
                throw new NullPointerException("camera target not set");
            }
            return new CameraPosition(target, zoom);
        }
    }
}
