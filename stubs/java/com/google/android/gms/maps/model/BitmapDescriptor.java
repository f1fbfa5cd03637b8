// Stand-in for the Google Maps SDK class BitmapDescriptor, written for this project (not the SDK's code).
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * A marker image: either a bitmap, or a resource, asset, private file or path decoded on first
 * use. Made by BitmapDescriptorFactory.
 */
public final class BitmapDescriptor {
    private Bitmap bitmap;
    private final int resourceId;
    private final String asset;
    private final String file;
    private final String path;

    BitmapDescriptor(Bitmap bitmap, int resourceId, String asset, String file, String path) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
        this.asset = asset;
        this.file = file;
        this.path = path;
    }

    /**
     * Stand-in only: the image, decoded once with the map view's context; null when it cannot be
     * read.
     */
    public Bitmap getBitmap(Context context) {
        if (bitmap == null) {
            try {
                if (resourceId != 0) {
                    bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
                } else if (asset != null) {
                    try (InputStream in = context.getAssets().open(asset)) {
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                } else if (file != null) {
                    bitmap = BitmapFactory.decodeFile(context.getFileStreamPath(file).getPath());
                } else if (path != null) {
                    bitmap = BitmapFactory.decodeFile(path);
                }
            } catch (IOException | RuntimeException e) {
                return null;
            }
        }
        return bitmap;
    }
}
