// Stands in for AdMob's com.google.android.gms.ads.initialization.OnInitializationCompleteListener.
// Written for this project: there is no ad service behind it.
package com.google.android.gms.ads.initialization;

/**
 * Called once MobileAds.initialize has completed.
 */
public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
