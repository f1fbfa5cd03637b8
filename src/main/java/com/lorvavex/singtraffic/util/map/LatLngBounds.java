/*
 * Collects points into a plain list and turns them into a Google Maps bounds only when asked. The
 * nested builder just appends points, so no bounds are worked out until conversion.
 */
package com.lorvavex.singtraffic.util.map;

import java.util.ArrayList;
import java.util.List;

public class LatLngBounds {
    private final List<LatLng> bounds;

    public LatLngBounds(List<LatLng> bounds) {
        this.bounds = bounds;
    }

    /**
     * Rebuilds the library bounds on each call by including every stored point in list order; the
     * library builder needs at least one point to build.
     */
    public com.google.android.gms.maps.model.LatLngBounds toGoogleLatLngBounds() {
        com.google.android.gms.maps.model.LatLngBounds.Builder builder = new com.google.android.gms.maps.model.LatLngBounds.Builder();
        for (LatLng latLng : bounds) {
            builder.include(latLng.toGoogleLatLng());
        }
        return builder.build();
    }

    public static final class Builder {
        private final List<LatLng> bounds = new ArrayList<>();

        /**
         * Includes the {@code point} in the bounds being constructed.
         */
        public Builder include(LatLng point) {
            bounds.add(point);
            return this;
        }

        /**
         * Creates a {@link LatLngBounds} from the included points.
         */
        public final LatLngBounds build() {
            // The new bounds shares this builder's list rather than a copy, so later include calls
            // change it too.
            return new LatLngBounds(bounds);
        }
    }
}
