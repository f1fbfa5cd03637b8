// Stands in for AdMob's com.google.android.gms.ads.LoadAdError. Written for this project: there is
// no ad service behind it.
package com.google.android.gms.ads;

/**
 * Why a banner did not load. Only the stand-in AdView creates one.
 */
public class LoadAdError {
    private final String message;

    LoadAdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
