/*
 * Attaches a Google Maps fragment to a container view and hands the wrapped map to callbacks. The
 * static getMapAsync overloads pick a fragment manager from the host: the activity's manager for
 * activities and plain fragments, and the child manager for dialog fragments. They all lead into
 * one private method that reuses or adds the fragment. An instance keeps the first map it
 * receives. ensureMap requests the map once, calls onInit, then calls onReady after loading, and
 * later calls only wait for loading. getMapStyleResourceId picks a day or night style from the
 * current UI mode.
 */
package com.lorvavex.singtraffic.util.map;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lorvavex.singtraffic.R;
import com.lorvavex.singtraffic.util.Logger;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

public class MapHelper {
    /**
     * Set only inside the ready callback of ensureMap; it stays null until then, and isMapLoaded
     * tests exactly that.
     */
    private Map map = null;

    public static void getMapAsync(AppCompatActivity activity, int containerViewId, MapOptions mapOptions, Map.OnMapReadyCallback onMapReadyCallback) {
        getMapAsync(activity, activity.getSupportFragmentManager(), containerViewId, mapOptions, onMapReadyCallback);
    }

    public static void getMapAsync(FragmentActivity activity, int containerViewId, MapOptions mapOptions, Map.OnMapReadyCallback onMapReadyCallback) {
        getMapAsync(activity, activity.getSupportFragmentManager(), containerViewId, mapOptions, onMapReadyCallback);
    }

    public static void getMapAsync(Fragment fragment, int containerViewId, MapOptions mapOptions, Map.OnMapReadyCallback onMapReadyCallback) {
        // The fragment must be attached, since getActivity is dereferenced directly.
        getMapAsync(fragment.getActivity(), fragment.getActivity().getSupportFragmentManager(), containerViewId, mapOptions, onMapReadyCallback);
    }

    public static void getMapAsync(DialogFragment dialogFragment, int containerViewId, MapOptions mapOptions, Map.OnMapReadyCallback onMapReadyCallback) {
        // The child manager places the map fragment in the dialog's own views, so containerViewId
        // is looked up there.
        getMapAsync(dialogFragment.getActivity(), dialogFragment.getChildFragmentManager(), containerViewId, mapOptions, onMapReadyCallback);
    }

    private static void getMapAsync(Activity activity, FragmentManager fragmentManager, int containerViewId, MapOptions mapOptions, Map.OnMapReadyCallback onMapReadyCallback) {
        // A fragment already in the container is reused, so repeated calls do not stack maps; the
        // cast assumes anything there is a SupportMapFragment.
        SupportMapFragment fragment = (SupportMapFragment) fragmentManager.findFragmentById(containerViewId);
        if (fragment == null) {
            Logger.debug("#: creating google map fragment..");
            // A null mapOptions falls back to the library defaults instead of the normal map type
            // and camera that MapOptions would set.
            if (mapOptions != null) {
                fragment = SupportMapFragment.newInstance(mapOptions.toGoogleMapOptions());
            } else {
                fragment = SupportMapFragment.newInstance();
            }
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // getMapAsync is called on the fragment right after commit; the library queues the
            // callback until the map exists.
            fragmentTransaction.add(containerViewId, fragment).commit();
        }

        fragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(@NonNull GoogleMap googleMap) {
                // Exceptions thrown by the caller's callback are logged and swallowed, so they do
                // not propagate back into the map library's dispatch.
                try {
                    onMapReadyCallback.onMapReady(new Map(googleMap));
                } catch (Exception ex) {
                    Logger.error(ex);
                }

            }
        });
    }

    public boolean isMapLoaded() {
        return map != null;
    }

    public Map getMap() {
        return map;
    }

    /**
     * With a stored map, only the load listener is replaced and onInit is not called again.
     * Otherwise the map is requested, so onInit runs once for each helper.
     */
    public void ensureMap(final AppCompatActivity activity, int containerViewId, MapOptions mapOptions, final MapCallback callback) {
        if (isMapLoaded()) {
            getMap().setOnMapLoadedCallback(new Map.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    callback.onReady(getMap());
                }
            });
        } else {
            MapHelper.getMapAsync(activity, containerViewId, mapOptions, new Map.OnMapReadyCallback() {
                @Override
                public void onMapReady(Map map) {
                    // The map is stored before onInit, so getMap and isMapLoaded already see it
                    // inside onInit; the load listener is registered only after onInit returns.
                    MapHelper.this.map = map;
                    callback.onInit(map);
                    map.setOnMapLoadedCallback(new Map.OnMapLoadedCallback() {
                        @Override
                        public void onMapLoaded() {
                            callback.onReady(getMap());
                        }
                    });
                }
            });
        }
    }

    /**
     * Same flow as the AppCompatActivity overload; only the host passed to getMapAsync differs.
     */
    public void ensureMap(final FragmentActivity activity, int containerViewId, MapOptions mapOptions, final MapCallback callback) {
        if (isMapLoaded()) {
            getMap().setOnMapLoadedCallback(new Map.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    callback.onReady(getMap());
                }
            });
        } else {
            MapHelper.getMapAsync(activity, containerViewId, mapOptions, new Map.OnMapReadyCallback() {
                @Override
                public void onMapReady(Map map) {
                    MapHelper.this.map = map;
                    callback.onInit(map);
                    map.setOnMapLoadedCallback(new Map.OnMapLoadedCallback() {
                        @Override
                        public void onMapLoaded() {
                            callback.onReady(getMap());
                        }
                    });
                }
            });
        }
    }

    public void ensureMap(final Fragment fragment, int containerViewId, MapOptions mapOptions, final MapCallback callback) {
        if (isMapLoaded()) {
            getMap().setOnMapLoadedCallback(new Map.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    callback.onReady(getMap());
                }
            });
        } else {
            MapHelper.getMapAsync(fragment, containerViewId, mapOptions, new Map.OnMapReadyCallback() {
                @Override
                public void onMapReady(Map map) {
                    MapHelper.this.map = map;
                    callback.onInit(map);
                    map.setOnMapLoadedCallback(new Map.OnMapLoadedCallback() {
                        @Override
                        public void onMapLoaded() {
                            callback.onReady(getMap());
                        }
                    });
                }
            });
        }
    }

    /**
     * Same flow again, but the map fragment goes through the dialog's child fragment manager.
     */
    public void ensureMap(final DialogFragment dialogFragment, int containerViewId, MapOptions mapOptions, final MapCallback callback) {
        if (isMapLoaded()) {
            getMap().setOnMapLoadedCallback(new Map.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    callback.onReady(getMap());
                }
            });
        } else {
            MapHelper.getMapAsync(dialogFragment, containerViewId, mapOptions, new Map.OnMapReadyCallback() {
                @Override
                public void onMapReady(Map map) {
                    MapHelper.this.map = map;
                    callback.onInit(map);
                    map.setOnMapLoadedCallback(new Map.OnMapLoadedCallback() {
                        @Override
                        public void onMapLoaded() {
                            callback.onReady(getMap());
                        }
                    });
                }
            });
        }
    }

    /**
     * onInit gets the map once, when ensureMap first obtains it; onReady gets it after the map
     * reports that loading has finished.
     */
    public interface MapCallback {
        void onInit(Map map);
        void onReady(Map map);
    }

    /**
     * For example, a configuration in night mode yields the night style, and anything else yields
     * the normal style.
     */
    public static int getMapStyleResourceId(Context context)
    {
        if(isNightMode(context))
        {
            return R.raw.map_style_night;
        }
        else
        {
            return R.raw.map_style;
        }
    }

    private static boolean isNightMode(Context context)
    {
        // Masks uiMode down to its night bits and compares them with NIGHT_YES, so both NIGHT_NO
        // and NIGHT_UNDEFINED give the day style.
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) ==
                Configuration.UI_MODE_NIGHT_YES;
    }
}
