package com.lorvavex.singtraffic.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.lorvavex.singtraffic.domain.PrefinedImage;

public class RecycleHelper {
    /**
     * Frees the bitmap the view shows, before the caller replaces it. The shared loading and error
     * images are never freed.
     */
    public static void recycleImage(ImageView view) {
        Drawable drawable = view.getDrawable();
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && !bitmap.isRecycled() && !PrefinedImage.isPrefinedImage(bitmap)) {
                bitmap.recycle();
            }
        }
    }
}
