/*
 * Shows the settings screen by placing a fragment, filled from the preferences XML, into the
 * activity's content view. While the screen is in front, between resume and pause, it listens for
 * night-mode changes.
 */
package com.lorvavex.singtraffic;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;

import com.lorvavex.singtraffic.domain.Preferences;

/**
 * Settings screen. While shown, a change of night mode restarts the app so the mode applies.
 */
public class PreferencesActivity extends AppCompatActivity {

    public static class SettingsFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.preferences, rootKey);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the fragment manager restores the earlier fragment, so adding one here
        // again would stack a second settings fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Preferences.listenToNightModeChanged(this);
    }

    @Override
    protected void onPause() {
        // Unregisters before super.onPause, mirroring registration after super.onResume, so each
        // resume pairs with one pause.
        Preferences.stopListenToNightModeChanged(this);
        super.onPause();
    }
}
