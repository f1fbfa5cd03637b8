// Stands in for AdMob's com.google.android.gms.ads.AdRequest. Written for this project: there is
// no ad service behind it.
package com.google.android.gms.ads;

/**
 * One ad request. It carries no targeting here.
 */
public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
