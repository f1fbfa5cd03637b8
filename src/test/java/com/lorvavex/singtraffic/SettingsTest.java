/*
 * Tests the settings screen opened from the main menu, and how changes made there reach
 * MainActivity on its next resume. The first test runs against a local DataMall server from
 * Harness, pausing the main activity around each switch change as if the user had left for the
 * settings and come back. The second turns System.exit into a counted exception so a night-mode
 * change can restart the app inside the test JVM, then calls App.onCreate again for each stored
 * night-mode value and reads the resulting default mode.
 */
package com.lorvavex.singtraffic;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;

import com.lorvavex.singtraffic.domain.Camera;
import com.lorvavex.singtraffic.stubs.DataMallServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.security.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen from the menu, its effect on the main screen, and night mode.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * PreferencesActivity puts a PreferenceFragmentCompat in android.R.id.content; the cast fails
     * if anything else sits there.
     */
    private static PreferenceScreen screen(PreferencesActivity activity) {
        return ((PreferenceFragmentCompat) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content)).getPreferenceScreen();
    }

    @Test
    public void menuOpensTheSettingsAndTheirChangesApplyOnReturn() {
        // The server starts before launch so the main screen has traffic data to load, and the
        // finally block stops it even when an assertion fails.
        DataMallServer server = Harness.startServer();
        try {
            ActivityController<MainActivity> main = Harness.launch();
            shadowOf(main.get()).clickMenuItem(R.id.action_preferences);
            // The click only records the intent; the settings activity is then built from that
            // same intent by hand.
            Intent opened = shadowOf(main.get()).getNextStartedActivity();
            assertEquals(PreferencesActivity.class.getName(), opened.getComponent().getClassName());

            // Pausing here and resuming after the change mirrors leaving for the settings and
            // coming back, which is when the main screen applies them.
            main.pause();
            PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class, opened).setup().get();
            PreferenceScreen screen = screen(settings);
            assertEquals(5, screen.getPreferenceCount());
            ((SwitchPreferenceCompat) screen.findPreference("pref_show_traffic_incidents")).setChecked(false);
            main.resume();
            Harness.settle();
            // With incidents switched off, every marker left after the resume must carry a Camera
            // tag; with an empty marker list allMatch also holds.
            assertTrue(Harness.markers(main.get()).stream().allMatch(marker -> marker.getTag() instanceof Camera));

            main.pause();
            ((SwitchPreferenceCompat) screen.findPreference("pref_show_map")).setChecked(false);
            main.resume();
            LinearLayout.LayoutParams map = (LinearLayout.LayoutParams) main.get().findViewById(R.id.map_container).getLayoutParams();
            // A weight of zero gives the map container no share of its LinearLayout's spare space,
            // hiding the map.
            assertEquals(0f, map.weight, 0f);
        } finally {
            server.stop();
        }
    }

    @Test
    public void aNightModeChangeRestartsTheAppAndStartAppliesTheMode() {
        ActivityController<PreferencesActivity> settings = Robolectric.buildActivity(PreferencesActivity.class).setup();
        SecurityManager previous = System.getSecurityManager();
        // A one-slot array so the anonymous SecurityManager can count exits from inside its
        // method.
        int[] exits = {0};
        System.setSecurityManager(new SecurityManager() {
            // An empty checkPermission lets every other permission check pass, including the one
            // for putting the previous manager back.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                // Throwing here is what keeps System.exit from ending the JVM; the count shows the
                // exit was asked for exactly once.
                exits[0]++;
                throw new SecurityException("exit " + status);
            }
        });
        try {
            ((ListPreference) screen(settings.get()).findPreference("pref_night_mode")).setValue("on");
        } finally {
            // Restored in finally so later tests run with whatever manager was there before.
            System.setSecurityManager(previous);
        }
        assertEquals(1, exits[0]);
        // The restart intent must aim at MainActivity.
        Intent restart = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // No longer shown, the screen stops listening: the changes below restart nothing.
        settings.pause();

        App app = (App) RuntimeEnvironment.getApplication();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        // Calling onCreate again makes the app re-read the stored mode: "on", written by setValue
        // above, gives MODE_NIGHT_YES.
        app.onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // commit writes synchronously, so the next onCreate already sees the new value.
        preferences.edit().putString("pref_night_mode", "off").commit();
        app.onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        // A value that is neither "on" nor "off", such as "sometimes", gives
        // MODE_NIGHT_FOLLOW_SYSTEM.
        preferences.edit().putString("pref_night_mode", "sometimes").commit();
        app.onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
    }
}
