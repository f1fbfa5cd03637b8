package com.lorvavex.singtraffic.interfaces;

import android.graphics.Bitmap;

/**
 * Callback receiving a loaded bitmap together with its camera id and where the bitmap came from
 * (e.g. "camera", "error").
 */
public interface OnImageLoadListener {
    void onImageLoad(Bitmap bitmap, String id, String source);
}
