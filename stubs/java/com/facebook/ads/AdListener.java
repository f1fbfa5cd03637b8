// Stands in for Facebook Audience Network's com.facebook.ads.AdListener. Written for this
// project: there is no ad service behind it.
package com.facebook.ads;

/**
 * Banner callbacks. The stand-in AdView only ever calls onError.
 */
public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
