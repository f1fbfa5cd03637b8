package com.lorvavex.singtraffic.util.map;

import android.graphics.Bitmap;

/**
 * Static factory mirroring the Google Maps BitmapDescriptorFactory. Each method builds the Google
 * descriptor and wraps it in this package's BitmapDescriptor.
 */
public class BitmapDescriptorFactory {
    private com.google.android.gms.maps.model.BitmapDescriptor googleBitmapDescriptor;

    /**
     * Creates a new bitmap descriptor from an image in the asset directory.
     *
     * @param asset relative path under the assets directory.
     */
    public static BitmapDescriptor fromAsset(String asset) {
        // Like the Google factory these calls delegate to, every method here needs the Maps SDK
        // initialized first, for example after a map is ready.
        return new BitmapDescriptor(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromAsset(asset));
    }

    /**
     * Creates a new bitmap descriptor from the provided bitmap.
     *
     * @param image represents the image to be used for an icon.
     */
    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(image));
    }

    /**
     * Creates a new bitmap descriptor from the given image file name.
     *
     * @param path name of the image file
     */
    public static BitmapDescriptor fromFile(String path) {
        return new BitmapDescriptor(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromFile(path));
    }

    /**
     * Creates a new bitmap descriptor from the given image path.
     *
     * @param data path to the image
     */
    public static BitmapDescriptor fromPath(String data) {
        return new BitmapDescriptor(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromPath(data));
    }

    /**
     * Creates a new bitmap descriptor from an image in the resources directory.
     *
     * @param resourceId the resource id of the image.
     */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(resourceId));
    }
}
