// Stand-in for the Google Maps SDK class Marker, written for this project (not the SDK's code).
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * A marker on a GoogleMap. It starts as a copy of its MarkerOptions; every change asks the map
 * to redraw. At most one marker of a map has its info window shown.
 */
public final class Marker {
    private final String id;
    private final List<Marker> markers;
    private final Runnable onChange;
    private LatLng position;
    private String title;
    private String snippet;
    private BitmapDescriptor icon;
    private float anchorU;
    private float anchorV;
    private float infoWindowAnchorU;
    private float infoWindowAnchorV;
    private float rotation;
    private boolean draggable;
    private boolean flat;
    private boolean visible;
    private float alpha;
    private float zIndex;
    private Object tag;
    private boolean infoWindowShown;

    /**
     * Stand-in only: made by GoogleMap.addMarker, which passes its live marker list and a redraw
     * callback.
     */
    public Marker(String id, MarkerOptions options, List<Marker> markers, Runnable onChange) {
        this.id = id;
        this.markers = markers;
        this.onChange = onChange;
        position = options.getPosition();
        title = options.getTitle();
        snippet = options.getSnippet();
        icon = options.getIcon();
        anchorU = options.getAnchorU();
        anchorV = options.getAnchorV();
        infoWindowAnchorU = options.getInfoWindowAnchorU();
        infoWindowAnchorV = options.getInfoWindowAnchorV();
        rotation = options.getRotation();
        draggable = options.isDraggable();
        flat = options.isFlat();
        visible = options.isVisible();
        alpha = options.getAlpha();
        zIndex = options.getZIndex();
    }

    /** Takes the marker off its map; it is then no longer drawn or tapped. */
    public void remove() { markers.remove(this); infoWindowShown = false; onChange.run(); }

    public String getId() { return id; }
    public LatLng getPosition() { return position; }
    public String getTitle() { return title; }
    public String getSnippet() { return snippet; }
    public boolean isDraggable() { return draggable; }
    public boolean isFlat() { return flat; }
    public boolean isVisible() { return visible; }
    public float getRotation() { return rotation; }
    public float getAlpha() { return alpha; }
    public float getZIndex() { return zIndex; }
    public Object getTag() { return tag; }
    public boolean isInfoWindowShown() { return infoWindowShown; }

    // Stand-in only: read by the map view to draw and hit-test the marker.
    public BitmapDescriptor getIcon() { return icon; }
    public float getAnchorU() { return anchorU; }
    public float getAnchorV() { return anchorV; }
    public float getInfoWindowAnchorU() { return infoWindowAnchorU; }
    public float getInfoWindowAnchorV() { return infoWindowAnchorV; }

    public void setPosition(LatLng position) { this.position = position; onChange.run(); }
    public void setTitle(String title) { this.title = title; onChange.run(); }
    public void setSnippet(String snippet) { this.snippet = snippet; onChange.run(); }
    public void setIcon(BitmapDescriptor icon) { this.icon = icon; onChange.run(); }

    public void setAnchor(float anchorU, float anchorV) {
        this.anchorU = anchorU;
        this.anchorV = anchorV;
        onChange.run();
    }

    public void setInfoWindowAnchor(float anchorU, float anchorV) {
        this.infoWindowAnchorU = anchorU;
        this.infoWindowAnchorV = anchorV;
        onChange.run();
    }

    public void setRotation(float rotation) { this.rotation = rotation; onChange.run(); }
    public void setDraggable(boolean draggable) { this.draggable = draggable; }
    public void setFlat(boolean flat) { this.flat = flat; onChange.run(); }

    /** Hiding a marker also closes its info window. */
    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) {
            infoWindowShown = false;
        }
        onChange.run();
    }

    public void setAlpha(float alpha) { this.alpha = alpha; onChange.run(); }
    public void setZIndex(float zIndex) { this.zIndex = zIndex; onChange.run(); }
    public void setTag(Object tag) { this.tag = tag; }

    /**
     * Opens this marker's info window and closes any other. Does nothing when the marker is
     * hidden, removed, or has neither title nor snippet.
     */
    public void showInfoWindow() {
        if (!visible || !markers.contains(this) || (title == null && snippet == null)) {
            return;
        }
        for (Marker marker : markers) {
            marker.infoWindowShown = false;
        }
        infoWindowShown = true;
        onChange.run();
    }

    public void hideInfoWindow() { infoWindowShown = false; onChange.run(); }
}
