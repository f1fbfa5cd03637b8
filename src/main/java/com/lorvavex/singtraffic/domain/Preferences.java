/*
 * Gives central access to the app's user settings in the default SharedPreferences, with each
 * getter supplying its own default when the key is unset. It also owns a single night-mode change
 * listener held in a static field. listenToNightModeChanged registers it once, and
 * stopListenToNightModeChanged unregisters and clears it so a later call can register again. When
 * the night-mode key changes, the listener restarts the app through PackageHelper.
 */
package com.lorvavex.singtraffic.domain;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lorvavex.singtraffic.util.Logger;
import com.lorvavex.singtraffic.util.PackageHelper;

public class Preferences {

	private static final String PREF_NIGHT_MODE = "pref_night_mode";
	private static final String PREF_SHOW_MAP = "pref_show_map";
	private static final String PREF_MAP_PROVIDER = "pref_map_provider";
	public static final String PREF_MAP_PROVIDER_VALUE_GOOGLE_MAP = "google";
	public static final String PREF_MAP_PROVIDER_DEFAULT_VALUE = PREF_MAP_PROVIDER_VALUE_GOOGLE_MAP;
	private static final String PREF_SHOW_RELATIVE_TIME = "pref_show_relative_time";
	private static final String PREF_SHOW_TRAFFIC_INCIDENTS= "pref_show_traffic_incidents";
	private static final String PREF_AUTO_RESIZE_MAP = "pref_auto_resize_map";
	private static final String PREF_AD_PROVIDERS_RATIO = "pref_ad_providers_ratio";

	/**
	 * Keeps a strong reference to the registered listener, because SharedPreferences does not hold
	 * one and the listener could otherwise be collected. A non-null value also means it is already
	 * registered.
	 */
	private static SharedPreferences.OnSharedPreferenceChangeListener nightModeChangedlistener = null;

	public static final String NIGHTMODE_FOLLOW_SYSTEM = "system";
	public static final String NIGHTMODE_ON = "on";
	public static final String NIGHTMODE_OFF = "off";

	/**
	 * Falls back to following the system both when the key is unset and when reading fails.
	 */
	public static String getNightMode(Context context) {
		try {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			return pref.getString(PREF_NIGHT_MODE, NIGHTMODE_FOLLOW_SYSTEM);
		} catch (Exception e) {
			Logger.error(e);
		}

		return NIGHTMODE_FOLLOW_SYSTEM;
	}
	
	/**
	 * Used by the getters and setters below; the night-mode methods fetch the default preferences
	 * directly.
	 */
	public static SharedPreferences getSharedPreferences(Context context) {
		return androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	public static boolean isMapVisible(Context context) {
		SharedPreferences pref = Preferences.getSharedPreferences(context);
		return pref.getBoolean(PREF_SHOW_MAP, true);
	}
	
	public static void toggleMapVisibility(Context context) {
		SharedPreferences pref = Preferences.getSharedPreferences(context);
		// Unset counts as visible, so the first toggle stores false.
		boolean visible = pref.getBoolean(PREF_SHOW_MAP, true);
		
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(PREF_SHOW_MAP, !visible);
		editor.apply();
	}
	
	public static String getMapProvider(Context context) {
		SharedPreferences pref = Preferences.getSharedPreferences(context);
		return pref.getString(PREF_MAP_PROVIDER, PREF_MAP_PROVIDER_DEFAULT_VALUE);
	}
	
	public static boolean isShowRelativeTime(Context context) {
		SharedPreferences pref = Preferences.getSharedPreferences(context);
		return pref.getBoolean(PREF_SHOW_RELATIVE_TIME, true);
	}
	
	public static boolean isShowTrafficIncidents(Context context) {
		SharedPreferences pref = Preferences.getSharedPreferences(context);
		return pref.getBoolean(PREF_SHOW_TRAFFIC_INCIDENTS, true);
	}
	
	public static boolean isAutoResizeMap(Context context) {
		SharedPreferences pref = Preferences.getSharedPreferences(context);
		return pref.getBoolean(PREF_AUTO_RESIZE_MAP, true);
	}
	
	public static String getAdProvidersRatio(Context context) {
		SharedPreferences pref = Preferences.getSharedPreferences(context);
		// The default weighs two providers equally at 0.5 each, written as name=weight pairs
		// separated by colons.
		return pref.getString(PREF_AD_PROVIDERS_RATIO, "google=0.5:facebook=0.5");
	}
	
	public static void setAdProvidersRatio(Context context, String value) {
		SharedPreferences pref = Preferences.getSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(PREF_AD_PROVIDERS_RATIO, value);
		editor.apply();
	}

	public static void listenToNightModeChanged(final Activity activity) {
		// The guard turns repeated calls into no-ops until stopListenToNightModeChanged clears the
		// field, so the listener keeps the first activity passed.
		if (Preferences.nightModeChangedlistener == null) {
			try {
				nightModeChangedlistener = new SharedPreferences.OnSharedPreferenceChangeListener() {
					@Override
					public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
						try {
							Logger.debug("#: preferences changed: %s", key);

							// Only the night-mode key triggers a restart; other keys are just
							// logged.
							if (key.equals(Preferences.PREF_NIGHT_MODE)) {								
								SharedPreferences pref_night_mode = PreferenceManager
										.getDefaultSharedPreferences(activity);
								SharedPreferences.Editor editor = pref_night_mode.edit();
								// The synchronous commit() completes before the restart below.
								editor.commit();
								
								PackageHelper.restartApp(activity);
							}
						} catch (Exception e) {
							Logger.error(e);
						}
					}
				};

				SharedPreferences pref = PreferenceManager
						.getDefaultSharedPreferences(activity);

				pref.registerOnSharedPreferenceChangeListener(nightModeChangedlistener);
			} catch (Exception e) {
				Logger.error(e);
			}
		}
	}

	/**
	 * Does nothing when no listener is registered; clearing the field lets
	 * listenToNightModeChanged register anew.
	 */
	public static void stopListenToNightModeChanged(Context context) {
		try {
			if (nightModeChangedlistener != null) {
				SharedPreferences pref = PreferenceManager
						.getDefaultSharedPreferences(context);

				pref.unregisterOnSharedPreferenceChangeListener(nightModeChangedlistener);
				nightModeChangedlistener = null;
			}
		} catch (Exception e) {
			Logger.error(e);
		}
	}
}
