/*
 * Base activity that sends screen changes, named events and exceptions to Firebase Analytics,
 * writing each to Logger first. onCreate obtains the analytics instance that every tracking method
 * then uses, so those calls depend on onCreate having run. The event and screen name constants
 * give subclasses shared names to pass in. trackException turns an exception into a file, class
 * and line key, and sends an exception event only the first time that key is seen. Seen keys sit
 * in a static list that is shared by all activities for the life of the process.
 */
package com.lorvavex.singtraffic;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvavex.singtraffic.util.Logger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

public abstract class AnalyticalActivity extends AppCompatActivity {
    public static final String EVENT_VIEW_MORE_APPS = "view_more_apps";
    public static final String EVENT_VIEW_CAMERA = "view_camera";
    public static final String EVENT_SELECT_REGION = "select_region";
    public static final String EVENT_SHOW_MAP = "show_map";
    public static final String EVENT_HIDE_MAP = "hide_map";
    public static final String EVENT_TOGGLE_MAP = "toggle_map";
    public static final String EVENT_REFRESH = "refresh";
    public static final String EVENT_VIEW_PRIVACY_POLICY = "view_privacy_policy";
    public static final String EVENT_VIEW_ABOUT = "view_about";
    public static final String EVENT_EXCEPTION = "exception";
    public static final String EVENT_SHARE = "share";

    public static final String SCREEN_MAIN = "main";

    /**
     * Keys of exceptions already reported. The list is static, so it spans every activity instance
     * and only ever grows.
     */
    private static final List<String> reportedExceptions = new ArrayList<>();

    private FirebaseAnalytics analytics;

    /**
     * Obtains the analytics instance on activity creation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception from getting the instance or from the superclass is caught and logged, so
        // activity creation does not throw from here.
        try {
            analytics = FirebaseAnalytics.getInstance(this);
            super.onCreate(savedInstanceState);
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

    /**
     * Sets the current analytics screen.
     */
    public void setCurrentScreen(String screen) {
        try {
            Logger.debug("#: screen: %s", screen);

            analytics.setCurrentScreen(this, screen, null);
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

    /**
     * Tracks the event with the given name and parameters.
     */
    public void trackEvent(String name, Bundle params) {
        try {
            Logger.debug("#: event: %s", name);

            analytics.logEvent(name, params);
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

    /**
     * Tracks the event with the given name.
     */
    public void trackEvent(String name) {
        Logger.debug("#: event: %s", name);

        analytics.logEvent(name, new Bundle());
    }

    /**
     * Tracks the event with the given name and value.
     */
    public void trackEvent(String name, String key, String value) {
        try {
            Logger.debug("#: event: %s", name);

            // Builds a one-entry bundle; for example, key details with value Main:42 sends
            // {details=Main:42}.
            Bundle params = new Bundle();

            params.putString(key, value);

            analytics.logEvent(name, params);
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

    /**
     * Tracks the given exception, reporting each origin only once.
     */
    public void trackException(Exception ex) {
        try {
            Logger.error(ex);

            // Takes the top stack frame, which is where the exception was thrown.
            StackTraceElement origin = ex.getStackTrace()[0];
            String fileName = origin.getFileName().replace(".java", "");
            String exception = fileName + ":" + ex.getClass().getSimpleName() + ":" + origin.getLineNumber();

            // A repeated key is only logged, so each throw site and exception type is sent at most
            // once per process.
            if (reportedExceptions.contains(exception)) {
                Logger.warn("#: similar exception already reported, ignoring: %s", exception);
            } else {
                reportedExceptions.add(exception);

                trackEvent(EVENT_EXCEPTION, "details", fileName + ":" + origin.getLineNumber());
            }
        } catch (Exception error) {
            // Errors while building the key are logged and swallowed, such as an empty stack trace
            // or a frame with no file name.
            Logger.error(error);
        }
    }
}
