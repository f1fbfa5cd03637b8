// Stands in for Firebase Analytics' com.google.firebase.analytics.FirebaseAnalytics. Written for
// this project: there is no analytics service behind it.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Sends nothing: each screen and event is written to Android's log under the tag
 * "FirebaseAnalytics", so a run shows what was tracked.
 */
public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    /**
     * One instance per process.
     */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Logs e.g. "screen: main (MainActivity)"; the class override is shown when it is not null.
     */
    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        String screenClass = screenClassOverride != null ? screenClassOverride
                : (activity != null ? activity.getClass().getSimpleName() : null);
        Log.i(TAG, "screen: " + screenName + " (" + screenClass + ")");
    }

    /**
     * Logs e.g. "event: view_camera {camera=4702}"; a null bundle logs as "{}".
     */
    public void logEvent(String name, Bundle params) {
        StringBuilder sb = new StringBuilder("{");
        if (params != null) {
            for (String key : params.keySet()) {
                if (sb.length() > 1) sb.append(", ");
                sb.append(key).append('=').append(params.get(key));
            }
        }
        sb.append('}');
        Log.i(TAG, "event: " + name + " " + sb);
    }
}
