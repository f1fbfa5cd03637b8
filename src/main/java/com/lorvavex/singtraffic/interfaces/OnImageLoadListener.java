package com.lorvavex.singtraffic.interfaces;

import android.graphics.Bitmap;

/**
 * Callback receiving a loaded bitmap together with its iid and sid strings.
 */
public interface OnImageLoadListener {
    void onImageLoad(Bitmap bitmap, String iid, String sid);
}
