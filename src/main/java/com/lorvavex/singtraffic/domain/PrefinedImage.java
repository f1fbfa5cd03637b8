/*
 * Lazily decodes the loading and error bitmaps from resources and caches them, so every caller
 * shares one instance of each.
 */
package com.lorvavex.singtraffic.domain;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lorvavex.singtraffic.R;

public class PrefinedImage {

	private static Bitmap loadingImage = null;
	private static Bitmap errorImage = null;

	public static Bitmap getLoadingImage(Context context) {
		if (loadingImage == null) {
			loadingImage = BitmapFactory.decodeResource(context.getResources(),
					R.mipmap.loading);
		}

		return loadingImage;
	}

	public static Bitmap getErrorImage(Context context) {
		if (errorImage == null) {
			errorImage = BitmapFactory.decodeResource(context.getResources(),
					R.mipmap.error);
		}

		return errorImage;
	}

	/**
	 * Compares by identity with the cached bitmaps, so it returns false for null and for any image
	 * until the matching getter has decoded it.
	 */
	public static boolean isPrefinedImage(Bitmap image) {
		return image != null
				&& (image == PrefinedImage.loadingImage || image == PrefinedImage.errorImage);
	}
}
