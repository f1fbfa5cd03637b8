// Stands in for AdMob's com.google.android.gms.ads.initialization.InitializationStatus. Written
// for this project: there is no ad service behind it.
package com.google.android.gms.ads.initialization;

/**
 * The status handed to OnInitializationCompleteListener. The project reads nothing from it.
 */
public interface InitializationStatus {
}
