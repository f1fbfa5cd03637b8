package com.lorvavex.singtraffic.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lorvavex.singtraffic.domain.PrefinedImage;

public class BitmapHelper {
    private static final int TARGET_IMAGE_WIDTH = 640;
    private static final int TARGET_IMAGE_HEIGHT = 480;
    private static final int TARGET_THUMBNAIL_WIDTH = 320;
    private static final int TARGET_THUMBNAIL_HEIGHT = 240;

    /**
     * Decodes in two passes: bounds only, then pixels with subsampling. Any exception, or bytes
     * that do not decode, yields the error image.
     */
    public static Bitmap decodeByteArray(Context context, byte[] bytes, boolean isThumbnail) {
        Bitmap bitmap = null;
        try {
            //scale the image to reduce amount of memory usage
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This pass fills outWidth/outHeight without allocating pixel memory.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            options.inJustDecodeBounds = false;
            options.inSampleSize = calculateInSampleSize(options, isThumbnail);
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            if (bitmap == null) throw new IllegalArgumentException("undecodable image");
        } catch (Exception e) {
            Logger.error(e);
            bitmap = PrefinedImage.getErrorImage(context);
        }

        return bitmap;
    }

    /**
     * Returns the largest power of two that keeps both halved dimensions at or above the target.
     * Example: a 1920x1080 full image (target 640x480) halves to 960x540. Size 1 passes the check,
     * so it becomes 2. Then 960/2=480 < 640 stops the loop, so the result is 2, decoding to
     * 960x540.
     */
    private static int calculateInSampleSize(
            BitmapFactory.Options options, boolean isThumbnail) {
        final int targetWidth = isThumbnail ? TARGET_THUMBNAIL_WIDTH : TARGET_IMAGE_WIDTH;
        final int targetHeight = isThumbnail ? TARGET_THUMBNAIL_HEIGHT : TARGET_IMAGE_HEIGHT;
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > targetHeight || width > targetWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= targetHeight
                    && (halfWidth / inSampleSize) >= targetWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }
}
