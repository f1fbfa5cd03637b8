package com.lorvavex.singtraffic.util.map;

/**
 * Wraps a Google Maps marker. Every call goes straight to it, converting LatLng and
 * BitmapDescriptor to and from their Google types.
 */
public class Marker {
    private final  com.google.android.gms.maps.model.Marker googleMarker;

    public Marker(com.google.android.gms.maps.model.Marker googleMarker) {
        this.googleMarker = googleMarker;
    }

    /**
     * Removes the marker from the map.
     */
    public final void remove() {
        // After removal, further calls on this wrapper act on a marker that is no longer on the
        // map.
        googleMarker.remove();
    }

    /**
     * Returns the marker id of this marker.
     */
    public final String getId() {
        // The id comes from the Google marker and is unique among markers on its map.
        return googleMarker.getId();
    }

    /**
     * Sets the location of this marker.
     */
    public final void setPosition(LatLng position) {
        // position must not be null, since it is unwrapped before reaching the Google marker.
        googleMarker.setPosition(position.toGoogleLatLng());
    }

    /**
     * Gets the location of this marker.
     */
    public final LatLng getPosition() {
        // Builds a new LatLng wrapper on every call.
        return new LatLng(googleMarker.getPosition());
    }

    /**
     * Sets the z-index for this marker. Markers with larger z-index are drawn on top of markers
     * with lower z-index.
     */
    public final void setZIndex(float zIndex) {
        googleMarker.setZIndex(zIndex);
    }

    /**
     * Returns the z-index of this marker.
     */
    public final float getZIndex() {
        return googleMarker.getZIndex();
    }

    /**
     * Sets the image to be rendered at the anchor location of this marker.
     *
     * @param icon the icon to use.
     */
    public final void setIcon(BitmapDescriptor icon) {
        // icon must not be null, since its Google descriptor is unwrapped here.
        googleMarker.setIcon(icon.toGoogleBitmapDescriptor());
    }

    /**
     * Sets the anchor point on the image of this marker, in u,v coordinates of the image.
     */
    public final void setAnchor(float anchorU, float anchorV) {
        // u and v run from 0 to 1 across the image width and height; (0.5, 1) puts the bottom
        // center of the image on the position.
        googleMarker.setAnchor(anchorU, anchorV);
    }

    /**
     * Sets the anchor point on the image of this marker for its info window, in u,v coordinates
     * of the image.
     */
    public final void setInfoWindowAnchor(float anchorU, float anchorV) {
        // Uses the same 0 to 1 image coordinates; (0.5, 0) opens the info window at the top center
        // of the image.
        googleMarker.setInfoWindowAnchor(anchorU, anchorV);
    }

    /**
     * Sets the title of this marker.
     */
    public final void setTitle(String title) {
        googleMarker.setTitle(title);
    }

    /**
     * Returns the title of this marker.
     */
    public final String getTitle() {
        return googleMarker.getTitle();
    }

    /**
     * Sets the snippet of this marker, which is a short description.
     */
    public final void setSnippet(String snippet) {
        googleMarker.setSnippet(snippet);
    }

    /**
     * Returns the snippet of this marker.
     */
    public final String getSnippet() {
        return googleMarker.getSnippet();
    }

    /**
     * Sets whether this marker is draggable.
     */
    public final void setDraggable(boolean draggable) {
        googleMarker.setDraggable(draggable);
    }

    /**
     * Returns whether this marker is draggable.
     */
    public final boolean isDraggable() {
        return googleMarker.isDraggable();
    }

    /**
     * Shows the info window for this marker.
     */
    public final void showInfoWindow() {
        googleMarker.showInfoWindow();
    }

    /**
     * Hides the info window for this marker.
     */
    public final void hideInfoWindow() {
        googleMarker.hideInfoWindow();
    }

    /**
     * Returns true if the info window for this marker is visible.
     */
    public final boolean isInfoWindowShown() {
        return googleMarker.isInfoWindowShown();
    }

    /**
     * Sets whether this marker is visible or not.
     */
    public final void setVisible(boolean visible) {
        googleMarker.setVisible(visible);
    }

    /**
     * Returns true if this marker is visible, otherwise returns false.
     */
    public final boolean isVisible() {
        return googleMarker.isVisible();
    }

    /**
     * Sets whether this marker is flat against the map or a billboard facing the camera.
     */
    public final void setFlat(boolean flat) {
        googleMarker.setFlat(flat);
    }

    /**
     * Returns true if this marker is flat against the map, otherwise returns false.
     */
    public final boolean isFlat() {
        return googleMarker.isFlat();
    }

    /**
     * Sets the rotation of the marker around its anchor point, in degrees clockwise.
     */
    public final void setRotation(float rotation) {
        googleMarker.setRotation(rotation);
    }

    /**
     * Returns the rotation of the marker in degrees clockwise.
     */
    public final float getRotation() {
        return googleMarker.getRotation();
    }

    /**
     * Sets the opacity of the marker.
     *
     * @param alpha the opacity of the image, between 0 and 1.
     */
    public final void setAlpha(float alpha) {
        googleMarker.setAlpha(alpha);
    }

    /**
     * Returns the opacity for this marker.
     *
     * @return the opacity of the image, between 0 and 1.
     */
    public final float getAlpha() {
        return googleMarker.getAlpha();
    }

    /**
     * Sets the tag of this marker, an object associated with the marker.
     */
    public final void setTag(Object tag) {
        // The tag is held by the Google marker, not by this wrapper, so another Marker wrapping
        // the same Google marker sees the same tag.
        googleMarker.setTag(tag);
    }

    /**
     * Returns the tag of this marker.
     */
    public final Object getTag() {
        return googleMarker.getTag();
    }
}
