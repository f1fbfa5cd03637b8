/*
 * Application entry point that, before any activity starts, applies the stored night mode
 * preference app-wide and then prepares ads and remote config.
 */
package com.lorvavex.singtraffic;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import com.lorvavex.singtraffic.domain.Preferences;
import com.lorvavex.singtraffic.util.AdHelper;
import com.lorvavex.singtraffic.util.RemoteConfigHelper;

public class App extends MultiDexApplication {
    /**
     * Applies the night mode preference and initializes ads and remote config.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Maps the stored value to an AppCompat mode. Any value other than on or off, including an
        // unknown one, falls back to following the system.
        switch (Preferences.getNightMode(this)) {
            case Preferences.NIGHTMODE_ON:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;

            case Preferences.NIGHTMODE_OFF:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;

            case Preferences.NIGHTMODE_FOLLOW_SYSTEM:
            default:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                break;
        }

        // Called ahead of AdHelper.initialize.
        AdHelper.determineIfUseAdmob(this);
        AdHelper.initialize(this);
        RemoteConfigHelper.initialize(this);
    }
}
