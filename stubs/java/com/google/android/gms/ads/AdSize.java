// Stands in for AdMob's com.google.android.gms.ads.AdSize. Written for this project: there is no
// ad service behind it.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A banner size in dp.
 */
public final class AdSize {
    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * The given width with a banner height for it: 50 dp on phones, 60 from 468 dp and 90 from
     * 728 dp wide.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        int height = width >= 728 ? 90 : (width >= 468 ? 60 : 50);
        return new AdSize(width, height);
    }
}
