package com.lorvavex.singtraffic.util.map;

/**
 * Builder over a single Google MarkerOptions instance; each setter writes through to it and
 * returns this for chaining.
 */
public class MarkerOptions {
    private final com.google.android.gms.maps.model.MarkerOptions googleMarkerOptions = new com.google.android.gms.maps.model.MarkerOptions();

    /**
     * Sets the location for the marker.
     */
    public MarkerOptions position(LatLng position) {
        // A position must be set before these options are used to add a marker; position must not
        // be null.
        googleMarkerOptions.position(position.toGoogleLatLng());
        return this;
    }

    public final LatLng getPosition() {
        return new LatLng(googleMarkerOptions.getPosition());
    }

    /**
     * Passed through from the Google options, which are Parcelable.
     */
    public int describeContents() {
        return googleMarkerOptions.describeContents();
    }

    /**
     * Sets the opacity of the marker.
     *
     * @param alpha the opacity of the image, between 0 and 1.
     */
    public MarkerOptions alpha(float alpha) {
        googleMarkerOptions.alpha(alpha);
        return this;
    }

    /**
     * Specifies the anchor to be at a particular point in the marker image.
     *
     * @param anchorU u-coordinate of the anchor, as a ratio of the image width
     * @param anchorV v-coordinate of the anchor, as a ratio of the image height
     */
    public MarkerOptions anchor(float anchorU, float anchorV) {
        googleMarkerOptions.anchor(anchorU, anchorV);
        return this;
    }

    /**
     * Sets whether this marker is draggable.
     */
    public MarkerOptions draggable(boolean draggable) {
        googleMarkerOptions.draggable(draggable);
        return this;
    }

    /**
     * Sets whether this marker should be flat against the map or a billboard facing the camera.
     */
    public MarkerOptions flat(boolean flat) {
        googleMarkerOptions.flat(flat);
        return this;
    }

    public float getAlpha() {
        return googleMarkerOptions.getAlpha();
    }

    public float getAnchorU() {
        return googleMarkerOptions.getAnchorU();
    }

    public float getAnchorV() {
        return googleMarkerOptions.getAnchorV();
    }


    public BitmapDescriptor getIcon() {
        // The Google options hold no icon until icon() is called, so the returned wrapper may hold
        // null.
        return new BitmapDescriptor(googleMarkerOptions.getIcon());
    }

    public float getInfoWindowAnchorU() {
        return googleMarkerOptions.getInfoWindowAnchorU();
    }

    public float getInfoWindowAnchorV() {
        return googleMarkerOptions.getInfoWindowAnchorV();
    }

    public float getRotation() {
        return googleMarkerOptions.getRotation();
    }

    public String getSnippet() {
        return googleMarkerOptions.getSnippet();
    }

    public String getTitle() {
        return googleMarkerOptions.getTitle();
    }

    public float getZIndex() {
        return googleMarkerOptions.getZIndex();
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        // icon must not be null, since it is unwrapped before being passed on.
        googleMarkerOptions.icon(icon.toGoogleBitmapDescriptor());
        return this;
    }

    /**
     * Accepts an info window anchor but does not pass it to the underlying options.
     */
    public MarkerOptions infoWindowAnchor(float anchorU, float anchorV) {
        // getInfoWindowAnchorU and getInfoWindowAnchorV therefore keep returning the Google
        // defaults.
        return this;
    }

    public boolean isDraggable() {
        return googleMarkerOptions.isDraggable();
    }

    public boolean isFlat() {
        return googleMarkerOptions.isFlat();
    }

    public boolean isVisible() {
        return googleMarkerOptions.isVisible();
    }

    /**
     * Accepts a rotation but does not pass it to the underlying options.
     */
    public MarkerOptions rotation(float rotation) {
        // getRotation therefore keeps returning the Google default.
        return this;
    }

    /**
     * Sets the content snippet of the info window for this marker.
     *
     * @param snippet the marker snippet
     */
    public MarkerOptions snippet(String snippet) {
        googleMarkerOptions.snippet(snippet);
        return this;
    }

    /**
     * Sets the content title of the info window for this marker.
     *
     * @param title the marker title
     */
    public MarkerOptions title(String title) {
        googleMarkerOptions.title(title);
        return this;
    }

    /**
     * Sets the visibility for the marker.
     */
    public MarkerOptions visible(boolean visible) {
        googleMarkerOptions.visible(visible);
        return this;
    }

    /**
     * Sets the z-index for the marker. A higher index is drawn on top of lower indices.
     *
     * @param zIndex the marker zIndex
     */
    public MarkerOptions zIndex(float zIndex) {
        googleMarkerOptions.zIndex(zIndex);
        return this;
    }

    /**
     * Returns the underlying GoogleMap MarkerOptions.
     */
    public com.google.android.gms.maps.model.MarkerOptions toGoogleMarkerOptions() {
        // Returns the live instance rather than a copy, so later setter calls on this object also
        // change the returned options.
        return googleMarkerOptions;
    }

}
