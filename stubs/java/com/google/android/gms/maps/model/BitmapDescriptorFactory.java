// Stand-in for the Google Maps SDK class BitmapDescriptorFactory, written for this project (not the SDK's code).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Makes marker images. All but fromBitmap are decoded when the map first draws them, with the
 * map view's context.
 */
public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    /** An image under the assets directory. */
    public static BitmapDescriptor fromAsset(String assetName) {
        return new BitmapDescriptor(null, 0, assetName, null, null);
    }

    /** The given bitmap, used as is. */
    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image, 0, null, null, null);
    }

    /** An image file in the app's private files directory. */
    public static BitmapDescriptor fromFile(String fileName) {
        return new BitmapDescriptor(null, 0, null, fileName, null);
    }

    /** An image at an absolute path. */
    public static BitmapDescriptor fromPath(String absolutePath) {
        return new BitmapDescriptor(null, 0, null, null, absolutePath);
    }

    /** An image resource, such as a drawable. */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(null, resourceId, null, null, null);
    }
}
