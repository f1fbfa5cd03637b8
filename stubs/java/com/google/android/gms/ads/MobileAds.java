// Stands in for AdMob's com.google.android.gms.ads.MobileAds. Written for this project: there is
// no ad service behind it.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Entry point of the ads SDK. Initialization has nothing to set up here.
 */
public class MobileAds {
    private MobileAds() {
    }

    /**
     * Completes at once and calls the listener on the main looper, as the SDK does once it is
     * ready.
     */
    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        if (listener == null) return;

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationComplete(new InitializationStatus() {
                });
            }
        });
    }
}
