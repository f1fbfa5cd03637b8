// Stands in for Facebook Audience Network's com.facebook.ads.AdError. Written for this project:
// there is no ad service behind it.
package com.facebook.ads;

/**
 * Why an ad did not load. Only the stand-in AdView creates one.
 */
public class AdError {
    private final String errorMessage;

    AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
