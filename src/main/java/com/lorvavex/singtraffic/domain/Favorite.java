/*
 * Stores favourite camera IDs as one comma-separated string under the "favorites" key in the
 * default SharedPreferences, and resolves them back to Camera objects. Writes go through apply(),
 * so later reads in the same process see them at once.
 */
package com.lorvavex.singtraffic.domain;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Favorite {

	private static final String PREF_FAVORITES = "favorites";

	public static List<Camera> getFavorites(Context context) {
		List<Camera> result = new ArrayList<>();

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

		// An unset key gives "", which splits into one empty token; the isEmpty check below drops
		// it.
		String[] ids = pref.getString(PREF_FAVORITES, "").split(",");

		for (String id : ids) {
			id = id.trim();

			if (!id.isEmpty()) {
				Camera camera = Camera.getCameraById(id);

				// IDs with no matching camera are left out of the result but stay stored.
				if (camera != null) {
					result.add(camera);
				}
			}
		}

		// Sorted by each camera's order value, not by the order the favourites were added.
		Collections.sort(result, new Comparator<Camera>() {

			@Override
			public int compare(Camera lhs, Camera rhs) {
				return Integer.valueOf(lhs.getOrder()).compareTo(
						rhs.getOrder());
			}
		});		
		
		return result;
	}
	
	/**
	 * Counts only IDs that resolve to cameras, so stale stored IDs alone give false.
	 */
	public static boolean hasFavorites(Context context) {
		return getFavorites(context).size() > 0;
	}

	public static void removeFavorite(Context context, String favoriteId) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

		StringBuilder favorites = new StringBuilder();

		String[] ids = pref.getString(PREF_FAVORITES, "").split(",");

		for (String id : ids) {
			id = id.trim();

			// Drops every copy of favoriteId and trims spaces; for example, removing "a" from "a,
			// b ,a" stores "b".
			if (!id.isEmpty() && !id.equals(favoriteId)) {
				if (favorites.length() > 0) {
					favorites.append(",");
				}

				favorites.append(id);
			}
		}

		SharedPreferences.Editor editor = pref.edit();
		editor.putString(PREF_FAVORITES, favorites.toString());
		editor.apply();
	}

	public static void addFavorite(Context context, String favoriteId) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

		String favorites = pref.getString(PREF_FAVORITES, "");

		String[] ids = favorites.split(",");

		for (String id : ids) {
			id = id.trim();

			// Already stored, so nothing is written.
			if (id.equals(favoriteId)) {				
				return;
			}
		}

		// Avoids a leading comma: "" plus "c" gives "c", while "a,b" plus "c" gives "a,b,c".
		if (!favorites.isEmpty()) {
			favorites += ",";
		}

		favorites += favoriteId;

		SharedPreferences.Editor editor = pref.edit();
		editor.putString(PREF_FAVORITES, favorites);
		editor.apply();
	}

}
