// Stands in for AdMob's com.google.android.gms.ads.AdListener. Written for this project: there is
// no ad service behind it.
package com.google.android.gms.ads;

/**
 * Banner callbacks, all empty by default. The stand-in AdView only ever calls onAdFailedToLoad.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }
}
