// Stand-in for the Google Maps SDK class MarkerOptions, written for this project (not the SDK's code).
package com.google.android.gms.maps.model;

/**
 * Settings for a new marker. GoogleMap.addMarker copies them, so later changes here do not
 * reach markers already added.
 */
public final class MarkerOptions {
    private LatLng position;
    private String title;
    private String snippet;
    private BitmapDescriptor icon;
    private float anchorU = 0.5f;
    private float anchorV = 1f;
    // No setters are modelled for these two; the marker's own setters change them after adding.
    private float infoWindowAnchorU = 0.5f;
    private float infoWindowAnchorV = 0f;
    private float rotation;
    private boolean draggable;
    private boolean flat;
    private boolean visible = true;
    private float alpha = 1f;
    private float zIndex;

    public MarkerOptions position(LatLng position) { this.position = position; return this; }
    public MarkerOptions title(String title) { this.title = title; return this; }
    public MarkerOptions snippet(String snippet) { this.snippet = snippet; return this; }
    public MarkerOptions icon(BitmapDescriptor icon) { this.icon = icon; return this; }

    /** The image point put on the position, as fractions of its width and height. */
    public MarkerOptions anchor(float anchorU, float anchorV) {
        this.anchorU = anchorU;
        this.anchorV = anchorV;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) { this.draggable = draggable; return this; }
    public MarkerOptions flat(boolean flat) { this.flat = flat; return this; }
    public MarkerOptions visible(boolean visible) { this.visible = visible; return this; }
    public MarkerOptions alpha(float alpha) { this.alpha = alpha; return this; }
    public MarkerOptions zIndex(float zIndex) { this.zIndex = zIndex; return this; }

    public LatLng getPosition() { return position; }
    public String getTitle() { return title; }
    public String getSnippet() { return snippet; }
    public BitmapDescriptor getIcon() { return icon; }
    public float getAnchorU() { return anchorU; }
    public float getAnchorV() { return anchorV; }
    public float getInfoWindowAnchorU() { return infoWindowAnchorU; }
    public float getInfoWindowAnchorV() { return infoWindowAnchorV; }
    public float getRotation() { return rotation; }
    public boolean isDraggable() { return draggable; }
    public boolean isFlat() { return flat; }
    public boolean isVisible() { return visible; }
    public float getAlpha() { return alpha; }
    public float getZIndex() { return zIndex; }

    /** As for a Parcelable holding no file descriptors. */
    public int describeContents() { return 0; }
}
