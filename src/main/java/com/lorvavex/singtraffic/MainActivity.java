/*
 * Runs the main screen, which has a list of traffic cameras for one region or for the favourites,
 * a map with markers for those cameras and for traffic incidents, and a detail panel showing the
 * chosen camera's image with share and save buttons. The region choice lives in the static Region
 * selection, where null means favourites. The list listeners, refreshMap and onSaveInstanceState
 * all read or write that selection. A repeating timer task and the network-state callback fetch
 * traffic info and incidents; the results go to the list adapter, to the detail panel through
 * refreshCamera, and to the map through refreshMap. Map height is tracked in mapState and changes
 * with list scrolling, map gestures and the visibility preference.
 */
package com.lorvavex.singtraffic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextPaint;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;

import com.lorvavex.singtraffic.adapters.CameraListAdapter;
import com.lorvavex.singtraffic.adapters.RegionListAdapter;
import com.lorvavex.singtraffic.dialogs.AboutDialog;
import com.lorvavex.singtraffic.dialogs.TrafficIncidentDialog;
import com.lorvavex.singtraffic.domain.Camera;
import com.lorvavex.singtraffic.domain.DataMall;
import com.lorvavex.singtraffic.domain.Favorite;
import com.lorvavex.singtraffic.domain.Preferences;
import com.lorvavex.singtraffic.domain.Region;
import com.lorvavex.singtraffic.domain.TrafficIncident;
import com.lorvavex.singtraffic.domain.TrafficInfoListener;
import com.lorvavex.singtraffic.domain.Translator;
import com.lorvavex.singtraffic.interfaces.OnFavoriteChangeListener;
import com.lorvavex.singtraffic.interfaces.OnImageLoadListener;
import com.lorvavex.singtraffic.interfaces.OnRegionSelectListener;
import com.lorvavex.singtraffic.interfaces.OnTrafficIncidentReadyListener;
import com.lorvavex.singtraffic.util.AdHelper;
import com.lorvavex.singtraffic.util.AnimationHelper;
import com.lorvavex.singtraffic.util.Cache;
import com.lorvavex.singtraffic.util.CacheFileHelper;
import com.lorvavex.singtraffic.util.Logger;
import com.lorvavex.singtraffic.util.MetricHelper;
import com.lorvavex.singtraffic.util.NetworkHelper;
import com.lorvavex.singtraffic.util.NetworkStateMonitor;
import com.lorvavex.singtraffic.util.PackageHelper;
import com.lorvavex.singtraffic.util.RecycleHelper;
import com.lorvavex.singtraffic.util.RemoteConfigHelper;
import com.lorvavex.singtraffic.util.TimeHelper;
import com.lorvavex.singtraffic.util.TimerClock;
import com.lorvavex.singtraffic.util.ToastHelper;
import com.lorvavex.singtraffic.util.TouchImageView;
import com.lorvavex.singtraffic.util.map.BitmapDescriptorFactory;
import com.lorvavex.singtraffic.util.map.CameraPosition;
import com.lorvavex.singtraffic.util.map.CameraUpdateFactory;
import com.lorvavex.singtraffic.util.map.LatLng;
import com.lorvavex.singtraffic.util.map.LatLngBounds;
import com.lorvavex.singtraffic.util.map.Map;
import com.lorvavex.singtraffic.util.map.MapHelper;
import com.lorvavex.singtraffic.util.map.MapOptions;
import com.lorvavex.singtraffic.util.map.Marker;
import com.lorvavex.singtraffic.util.map.MarkerOptions;
import com.lorvavex.singtraffic.util.map.UiSettings;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class MainActivity extends AnalyticalActivity {

    /**
     * Links the save button's document picker to its branch in onActivityResult. It only has to
     * differ from other request codes this activity uses.
     */
    private static final int REQUEST_CODE_BROWSE_SHARED_FILE = 100;

    /**
     * Besides its user, the list is scrolled from map marker and info-window clicks, to the
     * position given by the camera label minus one.
     */
    private ListView cameraList;
    /**
     * Set by displayCamera and cleared when the detail panel is tapped away. refreshCamera,
     * getImageFileName and exportImage all read it, and null means no export is possible.
     */
    private Camera selectedCamera;
    private TimerClock timer;
    private MapHelper mapHelper;
    /**
     * Elapsed-realtime timestamp of the last accepted tap that dismissed the detail panel. Taps
     * within 1000 ms of it are ignored.
     */
    private long lastClickTime;

    /**
     * Weights applied to the map container for each state: hidden 0, normal 1, expanded 4,
     * collapsed 0.5. Only showMap, hideMap, expandMap and collapseMap change the state.
     */
    private static final int MAP_STATE_HIDDEN = 0;
    private static final int MAP_STATE_NORMAL = 1;
    private static final int MAP_STATE_EXPANDED = 2;
    private static final int MAP_STATE_COLLAPSED = 3;

    /**
     * Starts as normal. onResume then sets it from the visibility preference without animation.
     */
    private int mapState = MAP_STATE_NORMAL;

    /**
     * A single list instance, refilled in place by updateTrafficIncidents. refreshMap draws it
     * only while the incident preference is on.
     */
    private List<TrafficIncident> incidents;
    /**
     * Icons are built lazily, one per incident type, by generateIncidentMarkerBitmap and reused
     * for every later map redraw during this activity's life. Each stays null until its type is
     * first drawn.
     */
    private Bitmap heavyTrafficIcon = null;
    private Bitmap roadWorkIcon = null;
    private Bitmap vehicleBreakdownIcon = null;
    private Bitmap accidentIcon = null;
    private Bitmap incidentIcon = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Flags each camera returned as a favourite before any list or marker is built from the
        // camera data.
        for (Camera camera : Favorite.getFavorites(this)) {
            camera.setFavorite(true);
        }

        incidents = new ArrayList<>();
        Region selectedRegion = null;

        // Restores the region stored by onSaveInstanceState, looked up by its name resource id.
        if (savedInstanceState != null) {
            selectedRegion = Region.getRegionByNameResourceId(savedInstanceState.getInt("selectedRegion"));
        }

        // Without a restored region, the first region is chosen only when there are no favourites.
        // With favourites present the selection stays null, and the screen opens on the favourites
        // view.
        if (selectedRegion == null && !Favorite.hasFavorites(this)) {
            selectedRegion = Camera.getRegions().get(0);
        }

        // The selection is shared static state. refreshMap and the favourite listener read it
        // back, not the local variable.
        Region.setSelection(selectedRegion);

        List<Camera> cameras;
        if (selectedRegion != null) {
            cameras = selectedRegion.getCameras();
        } else {
            cameras = Favorite.getFavorites(this);
        }

        // Labels are set before the adapter is created. The marker click handlers parse a label as
        // an integer and subtract one to get the list position, so a label of "3" scrolls to row
        // 2.
        Camera.setLabels(cameras);

        this.cameraList = findViewById(R.id.cameras);
        this.cameraList.setAdapter(new CameraListAdapter(this, cameras, new OnFavoriteChangeListener() {
            @Override
            public void onFavoriteChange() {
                // The list is rebuilt only while the favourites view is showing (selection null).
                // Toggling a favourite inside a region view leaves that list as it is.
                Region selectedRegion = Region.getSelection();
                if (selectedRegion == null) {
                    // If the last favourite was just removed, the view falls back to the first
                    // region so it is never an empty favourites list.
                    if (!Favorite.hasFavorites(MainActivity.this)) {
                        selectedRegion = Camera.getRegions().get(0);
                        Region.setSelection(selectedRegion);
                    }

                    ListView mCameras = findViewById(R.id.cameras);
                    List<Camera> cameras;
                    if (selectedRegion != null) {
                        cameras = selectedRegion.getCameras();
                    } else {
                        cameras = Favorite.getFavorites(MainActivity.this);
                    }
                    ((CameraListAdapter) mCameras.getAdapter()).setCameras(cameras);
                    // Jumps to the top so the new list doesn't keep the old scroll offset.
                    mCameras.setSelectionAfterHeaderView();

                    // Resize is true so the map reframes around the new set of cameras.
                    refreshMap(mapHelper.getMap(), true);
                }

                // The region list is told about every favourite change, whichever view is shown.
                ListView mRegions = findViewById(R.id.regions);
                ((RegionListAdapter) mRegions.getAdapter()).notifyFavoriteChanged();
            }
        }));

        this.cameraList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a finger-driven scroll collapses the map, not a fling or a programmatic
                // scroll. collapseMap also does nothing when auto-resize is off or the map is
                // hidden.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    collapseMap();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItemPosition, int visibleItemCount, int totalItemCount) {
            }
        });

        final ListView regions = findViewById(R.id.regions);
        regions.setAdapter(new RegionListAdapter(this, Camera.getRegions(), new OnRegionSelectListener() {
            @Override
            public void onRegionSelect(Region region) {
                // A null region stands for the favourites entry.
                ListView mCameras = findViewById(R.id.cameras);
                List<Camera> cameras;
                if (region != null) {
                    cameras = region.getCameras();
                } else {
                    cameras = Favorite.getFavorites(MainActivity.this);
                }
                ((CameraListAdapter) mCameras.getAdapter()).setCameras(cameras);
                mCameras.setSelectionAfterHeaderView();

                // refreshMap takes its header text and markers from the shared Region selection,
                // not from this argument.
                refreshMap(mapHelper.getMap(), true);

                // The name is resolved for analytics, with "Favourites" used for the null entry.
                trackEvent(EVENT_SELECT_REGION, "region", region != null ? region.getName(MainActivity.this) : "Favourites");
            }
        }));

        regions.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    collapseMap();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItemPosition, int visibleItemCount, int totalItemCount) {
            }
        });

        final ImageView shareButton = findViewById(R.id.share_button);
        final ImageView saveButton = findViewById(R.id.save_button);

        shareButton.setOnClickListener(v -> {
            try {
                File file = exportImage();
                // Keeps the export folder under its cap, sparing the file just written.
                CacheFileHelper.cleanUp(MainActivity.this, "export", file);
                // The authority must match the FileProvider declared for the app. getUriForFile
                // throws for a file outside the provider's configured paths, and that lands in the
                // catch below.
                Uri uri = FileProvider.getUriForFile(
                        MainActivity.this, "com.lorvavex.singtraffic", file);

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // Lets the receiving app read the content URI without any storage permission of
                // its own.
                shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setType("image/jpeg");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(shareIntent, getString(R.string.msg_share_image_to)));
            } catch (Exception e) {
                Logger.error(e);

                Snackbar.make(findViewById(android.R.id.content),
                        getString(R.string.msg_share_image_fail), Snackbar.LENGTH_LONG).show();
            }
        });

        saveButton.setOnClickListener(v -> {
            // The document picker only chooses a destination. The bytes are written in
            // onActivityResult once the user confirms, and getImageFileName supplies the suggested
            // name.
            Intent exportIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            exportIntent.addCategory(Intent.CATEGORY_OPENABLE);
            exportIntent.setType("image/jpeg");
            exportIntent.putExtra(Intent.EXTRA_TITLE, getImageFileName());
            startActivityForResult(exportIntent, REQUEST_CODE_BROWSE_SHARED_FILE);
        });

        timer = new TimerClock();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs off the main thread. Everything it starts touches views, so
                // the work is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug("#: timer triggered, retrieving traffic info..");

                        DataMall.asyncGetTrafficInfo(MainActivity.this, new TrafficInfoListener() {
                            @Override
                            public void onReady() {
                                ((CameraListAdapter) ((ListView) findViewById(R.id.cameras)).getAdapter()).notifyDataSetChanged();
                                // The camera image is reloaded only while the detail panel is
                                // open. refreshCamera also returns at once if no camera is
                                // selected.
                                if (findViewById(R.id.details).getVisibility() == View.VISIBLE) {
                                    refreshCamera();
                                }
                            }

                            @Override
                            public void onError() {
                            }
                        });

                        // Incidents are fetched only while their preference is on. A fetch error
                        // leaves the previous list and markers in place.
                        if (Preferences.isShowTrafficIncidents(MainActivity.this)) {
                            DataMall.asyncGetTrafficIncidents(MainActivity.this, new OnTrafficIncidentReadyListener() {
                                @Override
                                public void onTrafficIncidentReady(List<TrafficIncident> list) {
                                    updateTrafficIncidents(list);
                                    // Resize is false so a periodic update redraws markers without
                                    // moving a viewport the user may be panning.
                                    refreshMap(mapHelper.getMap(), false);
                                }

                                @Override
                                public void onError() {
                                }
                            });
                        }
                    }
                });
            }
        }, 0, 0, 30 * 1000);

        // Created before loadMap. Until the map is ready, getMap() may return null, and refreshMap
        // then only updates the region header.
        mapHelper = new MapHelper();
        loadMap();

        lastClickTime = 0;

        AdHelper.addAd(this, findViewById(R.id.banner_container));

        TimeHelper.asyncCalibrateTime(this);

        if (!NetworkHelper.isNetworkAvailable(this)) {
            ToastHelper.toast(MainActivity.this, R.string.msg_network_unavailable);
        }

        this.setCurrentScreen(SCREEN_MAIN);

        // load ad providers ratio from server
        RemoteConfigHelper.fetchAdProvidersRatio(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle args) {
        super.onSaveInstanceState(args);
        if (Region.getSelection() != null) {
            args.putInt("selectedRegion", Region.getSelection().getNameResourceId());
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt from scratch each time it is prepared, so the map icon always
        // reflects the current visibility preference.
        menu.clear();

        if (Preferences.isMapVisible(this)) {
            menu.add(Menu.NONE, R.id.action_toggle_map, 1, getString(R.string.action_toggle_map))
                    .setIcon(R.mipmap.map).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else {
            menu.add(Menu.NONE, R.id.action_toggle_map, 1, getString(R.string.action_toggle_map))
                    .setIcon(R.mipmap.map_disabled).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        menu.add(Menu.NONE, R.id.action_refresh, 5, getString(R.string.action_refresh))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        // Group ids 1 to 4 are kept apart by dividers on API 28 and later. The order values set
        // the overflow sequence, and the map toggle is the only item pinned to the action bar.
        menu.add(1, R.id.action_preferences, 6, getString(R.string.action_preferences))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        menu.add(2, R.id.action_about, 6, getString(R.string.action_about))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.add(2, R.id.action_privacy_policy, 7, getString(R.string.action_privacy_policy))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.add(2, R.id.action_more_apps, 8, getString(R.string.action_more_apps))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.add(2, R.id.action_share, 9, getString(R.string.action_share))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        // The teaser item is added only when the checked package is not installed. Its handler
        // opens the store listing for a different package id.
        if (!PackageHelper.isAppInstalled(this, "com.lorvavex.singbus")) {
            menu.add(3, R.id.action_mybuskaki, 10, getString(R.string.label_mybuskaki_teaser));
        }

        menu.add(4, R.id.action_exit, 11, getString(R.string.action_exit))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            menu.setGroupDividerEnabled(true);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * When animated, the slide runs only if the state actually changes, so repeated calls don't
     * restart the 200 ms animation. The unanimated path always applies weight 1, which lets
     * onResume resync the view with the preference.
     */
    private void showMap(boolean animated) {
        View mMapContainer = findViewById(R.id.map_container);
        if (animated) {
            if (mapState != MAP_STATE_NORMAL) {
                mapState = MAP_STATE_NORMAL;
                AnimationHelper.slideView(mMapContainer, 1.0f, 200);
            }
        } else {
            mapState = MAP_STATE_NORMAL;
            new AnimationHelper.ViewWeightAnimationWrapper(mMapContainer).setWeight(1.0f);
        }
    }

    /**
     * Mirrors showMap with weight 0. While hidden, expandMap and collapseMap leave the map alone.
     */
    private void hideMap(boolean animated) {
        View mMapContainer = findViewById(R.id.map_container);
        if (animated) {
            if (mapState != MAP_STATE_HIDDEN) {
                mapState = MAP_STATE_HIDDEN;
                AnimationHelper.slideView(mMapContainer, 0.0f, 200);
            }
        } else {
            mapState = MAP_STATE_HIDDEN;
            new AnimationHelper.ViewWeightAnimationWrapper(mMapContainer).setWeight(0.0f);
        }
    }

    /**
     * Runs only with the auto-resize preference on. A hidden map is never expanded, so map
     * gestures can't undo the user's toggle, and the 500 ms slide grows the map to weight 4.
     */
    private void expandMap() {
        if (Preferences.isAutoResizeMap(this)) {
            if (mapState != MAP_STATE_HIDDEN && mapState != MAP_STATE_EXPANDED) {
                mapState = MAP_STATE_EXPANDED;
                AnimationHelper.slideView(findViewById(R.id.map_container), 4.0f, 500);
            }
        }
    }

    /**
     * Counterpart of expandMap, called from touch scrolls of either list. It shrinks the map to
     * weight 0.5 under the same preference and hidden-state guards.
     */
    private void collapseMap() {
        if (Preferences.isAutoResizeMap(this)) {
            if (mapState != MAP_STATE_HIDDEN && mapState != MAP_STATE_COLLAPSED) {
                mapState = MAP_STATE_COLLAPSED;
                AnimationHelper.slideView(findViewById(R.id.map_container), 0.5f, 500);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_toggle_map) {
            // The preference is flipped first and then read back, so the show or hide call and the
            // icon both follow the stored value.
            Preferences.toggleMapVisibility(this);
            if (Preferences.isMapVisible(this)) {
                showMap(true);
            } else {
                hideMap(true);
            }
            // Updates the icon right away rather than waiting for onPrepareOptionsMenu to rebuild
            // the menu.
            item.setIcon(Preferences.isMapVisible(this) ? R.mipmap.map : R.mipmap.map_disabled);

            trackEvent(EVENT_TOGGLE_MAP);
            return true;
        } else if (id == R.id.action_preferences) {
            startActivity(new Intent(this, PreferencesActivity.class));
            return true;
        } else if (id == R.id.action_refresh) {
            refresh();

            trackEvent(EVENT_REFRESH);

            ToastHelper.toast(MainActivity.this, R.string.msg_refresh_view);
            return true;
        } else if (id == R.id.action_about) {
            new AboutDialog(this).show();

            trackEvent(EVENT_VIEW_ABOUT);

            return true;
        } else if (id == R.id.action_share) {
            // Failures from building or launching the share chooser fall to the catch and show a
            // toast, and then no share event is tracked.
            try {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.msg_check_up_app));
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        String.format(getString(R.string.msg_check_up_app_n), getString(R.string.url_app_playstore)));
                shareIntent.setType("text/plain");
                startActivity(Intent.createChooser(shareIntent, getString(R.string.action_share_via)));

                trackEvent(EVENT_SHARE);
            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.msg_cannot_share_via), Toast.LENGTH_LONG).show();
            }

            return true;
        } else if (id == R.id.action_privacy_policy) {
            // If no app can handle the link, the catch shows a toast and no analytics event is
            // sent.
            try {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(getString(R.string.url_privacy_policy)));
                startActivity(i);

                trackEvent(EVENT_VIEW_PRIVACY_POLICY);
            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.msg_cannot_open_link), Toast.LENGTH_LONG).show();
            }

            return true;
        } else if (id == R.id.action_more_apps) {
            try {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(getString(R.string.url_more_apps)));
                startActivity(i);

                trackEvent(EVENT_VIEW_MORE_APPS);
            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.msg_cannot_open_link), Toast.LENGTH_LONG).show();
            }
            return true;
        } else if (id == R.id.action_exit) {
            // finish closes only this activity.
            finish();
            return true;
        } else if (id == R.id.action_mybuskaki) {
            PackageHelper.openStore(MainActivity.this, "com.lorvavex.mybuskaki");
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        Logger.debug("#: pausing activity..");

        // A timer failure is reported and swallowed so the monitor is still unregistered and
        // super.onPause still runs.
        try {
            Logger.debug("#: pausing timer..");
            timer.pause();
        } catch (Exception e) {
            trackException(e);
        }

        // Pairs with the register call in onResume, so only one network listener exists while the
        // activity is in the foreground.
        NetworkStateMonitor.unregister(this);

        super.onPause();
    }

    @Override
    protected void onResume() {
        Logger.debug("#: resuming activity..");

        super.onResume();

        try {
            // Syncs the map size to the preference without animation. It then redraws markers,
            // keeping the current viewport.
            if (Preferences.isMapVisible(this)) {
                showMap(false);
                refreshMap(mapHelper.getMap(), false);
            } else {
                hideMap(false);
            }

            Logger.debug("#: resuming timer..");

            timer.resume();
        } catch (Exception e) {
            trackException(e);
        }

        NetworkStateMonitor.register(this, new NetworkStateMonitor.NetworkStateListener() {
            @Override
            public void onNetworkStateChanged(boolean isAvailable) {
                if (isAvailable) {
                    // When the network comes back, a full refresh runs. That includes reframing
                    // the map, because refresh passes resize true.
                    refresh();

                    // calibrate time if necessary
                    TimeHelper.asyncCalibrateTimeIfNecessary(MainActivity.this);

                    // we also reload ads (if necessary) when network become available
                    AdHelper.reloadAdIfNeccessary(MainActivity.this);
                } else {
                    ToastHelper.toast(MainActivity.this, R.string.msg_network_unavailable);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        try {
            // Cancelling here stops the 30-second task from touching views after the activity is
            // destroyed.
            timer.cancel();
        } catch (Exception e) {
            trackException(e);
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open detail panel and only leaves the screen when the panel is
        // already gone.
        View mDetails = findViewById(R.id.details);
        if (mDetails.getVisibility() == View.VISIBLE) {
            mDetails.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Handles only a confirmed save from the picker. Any other request, a cancel or a missing
        // result falls through to super.
        if (requestCode == REQUEST_CODE_BROWSE_SHARED_FILE && resultCode == RESULT_OK && resultData != null) {
            try {
                // Try-with-resources closes the stream before the success snackbar. A failed open,
                // a failed write or no cached image all show the failure snackbar instead.
                try (OutputStream outputStream = getContentResolver().openOutputStream(resultData.getData())) {
                    exportImage(outputStream);
                }
                Snackbar.make(findViewById(android.R.id.content), getString(R.string.msg_save_image_successful), Snackbar.LENGTH_LONG).show();
            } catch (Exception e) {
                Snackbar.make(findViewById(android.R.id.content), getString(R.string.msg_save_image_fail), Snackbar.LENGTH_LONG).show();
                Logger.error(e);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, resultData);
        }
    }

    /**
     * Traffic info errors are ignored. The map is redrawn with resize true whether incidents load,
     * fail or are turned off, so the manual refresh always reframes the map.
     */
    private void refresh() {
        Logger.debug("#: refreshing all..");

        DataMall.asyncGetTrafficInfo(this, new TrafficInfoListener() {
            @Override
            public void onReady() {
                ((CameraListAdapter) ((ListView) findViewById(R.id.cameras)).getAdapter()).notifyDataSetChanged();
                View mDetails = findViewById(R.id.details);
                if (mDetails.getVisibility() == View.VISIBLE) {
                    refreshCamera();
                }
            }

            @Override
            public void onError() {
            }
        });

        if (Preferences.isShowTrafficIncidents(this)) {
            DataMall.asyncGetTrafficIncidents(MainActivity.this, new OnTrafficIncidentReadyListener() {
                @Override
                public void onTrafficIncidentReady(List<TrafficIncident> list) {
                    updateTrafficIncidents(list);
                    refreshMap(mapHelper.getMap(), true);
                }

                @Override
                public void onError() {
                    refreshMap(mapHelper.getMap(), true);
                }
            });
        } else {
            refreshMap(mapHelper.getMap(), true);
        }
    }

    public void refreshCamera() {
        // Captures the selected camera now so a later change to selectedCamera can't alter which
        // camera the callback checks or describes.
        final Camera camera = this.selectedCamera;
        if (camera != null) {
            camera.requestImage(MainActivity.this, new OnImageLoadListener() {
                @Override
                public void onImageLoad(Bitmap bitmap, String id, String source) {
                    // Results whose id does not match the camera captured when the request was
                    // made are dropped.
                    if (camera.getId().equals(id)) {
                        ImageView mImage = findViewById(R.id.camera_image);
                        TextView mDescription = findViewById(R.id.camera_desc);

                        // The old bitmap is recycled before the new one is set.
                        RecycleHelper.recycleImage(mImage);

                        mImage.setImageBitmap(bitmap);

                        String timestampAsString = camera.getTimestampAsString(MainActivity.this);
                        if (timestampAsString == null || timestampAsString.isEmpty()) {
                            // The timestamp part is left out when the camera has none. Unlike
                            // displayCamera, this uses the name with its label.
                            mDescription.setText(camera.getRegion(MainActivity.this) + ": " + camera.getNameWithLabel(MainActivity.this));
                        } else {
                            mDescription.setText(camera.getRegion(MainActivity.this) + ": " + camera.getNameWithLabel(MainActivity.this) + " (" + camera.getTimestampAsString(MainActivity.this) + ")");
                        }
                    }
                }
            }, true);
        }
    }

    /**
     * Opens the detail panel for a camera. It stores the camera as the selection and asks for its
     * image, and the panel's taps close it again with a debounce.
     */
    public void displayCamera(Camera camera) {
        this.selectedCamera = camera;

        final View detailView = findViewById(R.id.details);

        final TouchImageView cameraImage = findViewById(R.id.camera_image);
        final TextView descriptionView = findViewById(R.id.camera_desc);
        ImageView shareButton = findViewById(R.id.share_button);
        ImageView saveButton = findViewById(R.id.save_button);

        // Share and save stay hidden until this camera's image arrives, so an export can't be
        // started before its bytes are there.
        shareButton.setVisibility(View.GONE);
        saveButton.setVisibility(View.GONE);

        // Clears any zoom left over from the previous camera shown in the same view.
        cameraImage.resetZoom();
        cameraImage.printMatrixInfo();

        camera.requestImage(MainActivity.this, new OnImageLoadListener() {
            @Override
            public void onImageLoad(Bitmap bitmap, String id, String source) {
                // A callback whose id differs from this camera's id is ignored, so the view never
                // shows an image for a different camera.
                if (camera.getId().equals(id)) {
                    RecycleHelper.recycleImage(cameraImage);
                    cameraImage.setImageBitmap(bitmap);
                    cameraImage.printMatrixInfo();

                    String timestampAsString = camera.getTimestampAsString(MainActivity.this);
                    if (timestampAsString == null || timestampAsString.isEmpty()) {
                        descriptionView.setText(camera.getRegion(MainActivity.this) + ": " + camera.getName(MainActivity.this));
                    } else {
                        descriptionView.setText(camera.getRegion(MainActivity.this) + ": " + camera.getName(MainActivity.this) + " (" + camera.getTimestampAsString(MainActivity.this) + ")");
                    }

                    // The buttons appear only after a matching image has been set.
                    shareButton.setVisibility(View.VISIBLE);
                    saveButton.setVisibility(View.VISIBLE);
                }
            }
        }, false);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounce: with the last accepted tap at 5000 ms and a new one at 5600 ms, 600 <
                // 1000, so the second tap is dropped.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                Animation die = AnimationUtils.loadAnimation(MainActivity.this, R.anim.disappear);
                detailView.setVisibility(View.GONE);
                detailView.setAnimation(die);
                // Clearing the selection makes a later refreshCamera do nothing and makes export
                // throw until another camera is opened.
                selectedCamera = null;
            }
        };

        // The image and the description share the same dismiss handler.
        cameraImage.setOnClickListener(clickListener);
        descriptionView.setOnClickListener(clickListener);

        Animation appear = AnimationUtils.loadAnimation(this, R.anim.appear);
        detailView.setVisibility(View.VISIBLE);
        detailView.setAnimation(appear);

        trackEvent(EVENT_VIEW_CAMERA, "camera", camera.getId());
    }

    /**
     * Fixed coordinate used only as the initial map target in loadMap.
     */
    private LatLng getSingaporeLocation() {
        return new LatLng(1.3660471, 103.8639389);
    }

    /**
     * Builds the map at zoom 11 on the fixed target. In MapHelper's callback, onInit sets up UI
     * settings, style, traffic layer and listeners, and onReady draws the first markers with a
     * reframe. Any exception during setup is tracked, not thrown.
     */
    private void loadMap() {
        try {
            Logger.debug("#: loading map..");

            CameraPosition cameraPosition = CameraPosition.builder()
                    .target(getSingaporeLocation())
                    .zoom(11)
                    .build();

            MapOptions mapOptions = new MapOptions();

            mapOptions.camera(cameraPosition);

            mapHelper.ensureMap(this, R.id.map, mapOptions, new MapHelper.MapCallback() {
                @Override
                public void onInit(final Map map) {
                    UiSettings uiSettings = map.getUiSettings();
                    uiSettings.setMapToolbarEnabled(false);
                    uiSettings.setCompassEnabled(false);
                    uiSettings.setMyLocationButtonEnabled(false);
                    uiSettings.setZoomControlsEnabled(false);

                    // MapHelper picks which raw style resource to load.
                    map.setMapStyle(MapStyleOptions.loadRawResourceStyle(MainActivity.this, MapHelper.getMapStyleResourceId(MainActivity.this)));

                    map.setTrafficEnabled(true);

                    map.setOnMarkerClickListener(new Map.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            try {
                                if (marker.getTag() instanceof Camera) {
                                    final Camera camera = (Camera) marker.getTag();
                                    // parseInt fails on a non-numeric label, and that exception is
                                    // only logged.
                                    cameraList.smoothScrollToPosition(
                                            Integer.parseInt(camera.getLabel()) - 1);

                                } else if (marker.getTag() instanceof TrafficIncident) {
                                    FragmentManager fm = getSupportFragmentManager();
                                    TrafficIncidentDialog dialog = TrafficIncidentDialog.newInstance((TrafficIncident) marker.getTag());
                                    dialog.show(fm, "incident");
                                }
                            } catch (Exception e) {
                                Logger.error(e);
                            }

                            // Returns false, so the click is not marked as consumed.
                            return false;
                        }
                    });

                    map.setOnCameraMoveStartedListener(new Map.OnCameraMoveStartedListener() {
                        @Override
                        public void onCameraMoveStarted(int reason) {
                            // Only user gestures expand the map. The animateCamera and moveCamera
                            // calls in refreshMap don't trigger it.
                            if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                                expandMap();
                            }
                        }
                    });

                    map.setOnInfoWindowClickListener(new Map.OnInfoWindowClickListener() {
                        @Override
                        public void onInfoWindowClick(Marker marker) {
                            try {
                                // Does the same as a marker click, for taps on a marker's info
                                // window.
                                if (marker.getTag() instanceof Camera) {
                                    final Camera camera = (Camera) marker.getTag();
                                    cameraList.smoothScrollToPosition(
                                            Integer.parseInt(camera.getLabel()) - 1);
                                } else if (marker.getTag() instanceof TrafficIncident) {
                                    FragmentManager fm = getSupportFragmentManager();
                                    TrafficIncidentDialog dialog = TrafficIncidentDialog.newInstance((TrafficIncident) marker.getTag());
                                    dialog.show(fm, "incident");
                                }
                            } catch (Exception e) {
                                Logger.error(e);
                            }
                        }
                    });
                }

                @Override
                public void onReady(Map map) {
                    refreshMap(map, true);
                }
            });
        } catch (Exception e) {
            trackException(e);
        }
    }

    /**
     * Relabels the current camera set and sets the region header. If a map is given it clears it
     * and redraws every marker. Incidents are drawn first, so with 2 incidents they get zIndex 0
     * and 1 and cameras start at 2, which keeps cameras on top. Any exception is tracked and
     * swallowed.
     */
    private void refreshMap(Map map, boolean resize) {
        try {
            Logger.debug("#: refreshing map..");

            List<Camera> cameras;
            if (Region.getSelection() != null) {
                cameras = Region.getSelection().getCameras();
            } else {
                cameras = Favorite.getFavorites(this);
            }
            // Labels are recomputed on every redraw so they match the list order the marker clicks
            // scroll to.
            Camera.setLabels(cameras);

            final TextView mArea = findViewById(R.id.region);
            mArea.setText(Region.getSelection() != null ? Region.getSelection().getName(this) : getString(R.string.label_favorites));

            if (map != null) {
                // Clearing first means each redraw replaces the markers rather than adding
                // duplicates.
                map.clear();

                LatLngBounds.Builder builder = new LatLngBounds.Builder();

                LatLng position;
                float index = 0;

                if (Preferences.isShowTrafficIncidents(this)) {
                    for (TrafficIncident incident : incidents) {
                        Bitmap bitmap = generateIncidentMarkerBitmap(this, incident.getType());
                        position = new LatLng(incident.getLocation().getLatitude(), incident.getLocation().getLongitude());
                        map.addMarker(new MarkerOptions()
                                .position(position)
                                .title(Translator.translate(this, incident.getType()))
                                .zIndex(index)
                                .anchor(0.5f, 0.5f)
                                .icon(BitmapDescriptorFactory.fromBitmap(bitmap))).setTag(incident);

                        // Incident positions go into the bounds as well, but only the number of
                        // cameras decides whether the bounds are used.
                        builder.include(position);

                        index++;
                    }
                }

                for (Camera camera : cameras) {
                    // Passing false picks the small 18 dp pin with only the label drawn on it.
                    Bitmap bitmap = generateMarkerBitmap(this, camera.getLabel(), false, camera.getName(this));
                    position = new LatLng(camera.getLocation().getLatitude(), camera.getLocation().getLongitude());
                    map.addMarker(new MarkerOptions()
                            .position(position)
                            .title(camera.getName(this))
                            .zIndex(index)
                            .anchor(0.5f, 0.5f)
                            .icon(BitmapDescriptorFactory.fromBitmap(bitmap))).setTag(camera);

                    builder.include(position);

                    index++;
                }

                if (resize) {
                    // With more than one camera, the view animates to the bounds with 30 dp
                    // padding. With exactly one it centres on that camera at the current zoom, and
                    // with none the viewport is left as it was.
                    if (cameras.size() > 1) {
                        map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), MetricHelper.dipToPixel(this, 30)));
                    } else if (cameras.size() == 1) {
                        final Location location = cameras.get(0).getLocation();
                        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
                    }
                }
            }
        } catch (Exception e) {
            trackException(e);
        }
    }

    /**
     * Draws a marker bitmap in one of two layouts. Unselected is an 18 dp pin with the index
     * centred on it. Selected puts the pin centred on top with the description below in a filled,
     * white-outlined rounded box. For example, at 2 px per dp the margin is 12 px and the pin 36
     * px, so a 100x20 text box gives a 124x80 bitmap. On any exception a 1x1 bitmap is returned.
     */
    public Bitmap generateMarkerBitmap(Context context, String index, boolean isSelected, String description) {
        try {
            final int MARKER_PADDING = 6;
            final int MARKER_STROKE_WIDTH = 1;

            Rect bounds = new Rect();

            TextPaint textPaint = new TextPaint();
            textPaint.setColor(Color.WHITE);
            textPaint.setAntiAlias(true);
            textPaint.setTextSize(MetricHelper.dipToPixel(context, 12));

            // The description bounds are measured here so their left and top offsets are saved
            // before bounds is reused for the index.
            textPaint.getTextBounds(description, 0, description.length(), bounds);

            int descriptionMargin = MetricHelper.dipToPixel(context, MARKER_PADDING);

            // text offsets measured from the description bounds
            int descriptionLeft = bounds.left;
            int descriptionTop = bounds.top;

            int markerColor = Color.rgb(33, 97, 140);

            if (isSelected) {
                int defaultMarkerWidth = MetricHelper.dipToPixel(context, 18);
                int defaultMarkerHeight = MetricHelper.dipToPixel(context, 18);

                int markerStrokeWidth = MetricHelper.dipToPixel(context, MARKER_STROKE_WIDTH);

                textPaint.getTextBounds(description, 0, description.length(), bounds);

                int richWidth = bounds.width() + descriptionMargin * 2;
                int richHeight = bounds.height() + defaultMarkerHeight + descriptionMargin * 2;

                Bitmap markerBmp = Bitmap.createBitmap(richWidth, richHeight, Bitmap.Config.ARGB_4444);
                Canvas markerCanvas = new Canvas(markerBmp);
                markerBmp.eraseColor(Color.TRANSPARENT);

                Bitmap mapPin = BitmapFactory.decodeResource(context.getResources(),
                        R.mipmap.pin);
                markerCanvas.drawBitmap(mapPin,
                        new Rect(0, 0, mapPin.getWidth() - 1, mapPin.getHeight() - 1),
                        new Rect((richWidth - defaultMarkerWidth) / 2, 0,
                                (richWidth - defaultMarkerWidth) / 2 + defaultMarkerWidth,
                                defaultMarkerHeight),
                        null);
                mapPin.recycle();

                textPaint.getTextBounds(index, 0, index.length(), bounds);

                // Subtracting bounds.left and bounds.top moves the baseline so the glyph box, not
                // the baseline, is centred inside the 18 dp pin area.
                markerCanvas.drawText(index,
                        -bounds.left + (richWidth - bounds.width()) / 2,
                        -bounds.top + (defaultMarkerHeight - bounds.height()) / 2,
                        textPaint);

                Paint tag = new Paint();
                tag.setStyle(Paint.Style.FILL);
                tag.setColor(markerColor);

                markerCanvas.drawRoundRect(new RectF(0,
                                defaultMarkerHeight,
                                richWidth - 1,
                                richHeight - 1),
                        descriptionMargin,
                        descriptionMargin,
                        tag);

                tag.setStyle(Paint.Style.STROKE);
                tag.setColor(Color.WHITE);
                tag.setStrokeWidth(markerStrokeWidth);

                markerCanvas.drawRoundRect(new RectF(0,
                                defaultMarkerHeight,
                                richWidth - 1,
                                richHeight - 1),
                        descriptionMargin,
                        descriptionMargin,
                        tag);

                // Places the description's glyph box one margin in from the left and one margin
                // below the pin.
                markerCanvas.drawText(description,
                        -descriptionLeft + descriptionMargin,
                        -descriptionTop + defaultMarkerHeight + descriptionMargin,
                        textPaint);

                return markerBmp;
            } else {
                int markerWidth = MetricHelper.dipToPixel(context, 18);
                int markerHeight = MetricHelper.dipToPixel(context, 18);

                Bitmap markerBmp = Bitmap.createBitmap(markerWidth,
                        markerHeight, Bitmap.Config.ARGB_4444);
                Canvas markerCanvas = new Canvas(markerBmp);
                markerBmp.eraseColor(Color.TRANSPARENT);

                Bitmap mapPin = BitmapFactory.decodeResource(context.getResources(),
                        R.mipmap.pin);
                markerCanvas.drawBitmap(mapPin,
                        new Rect(0, 0, mapPin.getWidth() - 1, mapPin.getHeight() - 1),
                        new Rect(0, 0, markerWidth, markerHeight),
                        null);
                mapPin.recycle();

                textPaint.getTextBounds(index, 0, index.length(), bounds);

                markerCanvas.drawText(index,
                        -bounds.left + (markerWidth - bounds.width()) / 2,
                        -bounds.top + (markerHeight - bounds.height()) / 2,
                        textPaint);

                return markerBmp;
            }
        } catch (Exception e) {
            Logger.error(e);
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444);
        }
    }

    /**
     * Scales a drawable resource into a 20 dp square bitmap and frees the decoded source. Unlike
     * the marker methods it has no exception fallback, and its callers supply that.
     */
    public Bitmap generateBitmapFromResourceId(Context context, int resourceId) {
        int markerWidth = MetricHelper.dipToPixel(context, 20);
        int markerHeight = MetricHelper.dipToPixel(context, 20);

        Bitmap markerBmp = Bitmap.createBitmap(markerWidth,
                markerHeight, Bitmap.Config.ARGB_4444);
        Canvas markerCanvas = new Canvas(markerBmp);

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
        markerCanvas.drawBitmap(bitmap,
                new Rect(0, 0, bitmap.getWidth() - 1, bitmap.getHeight() - 1),
                new Rect(0, 0, markerWidth, markerHeight),
                null);
        bitmap.recycle();

        return markerBmp;
    }

    /**
     * Maps an incident type, ignoring case, to one of five icons, so "roadwork" matches the road
     * work icon and any unmatched type, including null, gets the generic one. Each icon is built
     * once and cached in its field, and an exception returns a 1x1 bitmap that is not cached.
     */
    public Bitmap generateIncidentMarkerBitmap(Context context, String type) {
        try {
            if ("Heavy Traffic".equalsIgnoreCase(type)) {
                if (heavyTrafficIcon != null) return heavyTrafficIcon;
                else
                    return heavyTrafficIcon = generateBitmapFromResourceId(context, R.mipmap.incident_heavy_traffic);
            } else if ("Roadwork".equalsIgnoreCase(type)) {
                if (roadWorkIcon != null) return roadWorkIcon;
                else
                    return roadWorkIcon = generateBitmapFromResourceId(context, R.mipmap.incident_road_work);
            } else if ("Vehicle breakdown".equalsIgnoreCase(type)) {
                if (vehicleBreakdownIcon != null) return vehicleBreakdownIcon;
                else
                    return vehicleBreakdownIcon = generateBitmapFromResourceId(context, R.mipmap.incident_vehicle_breakdown);
            } else if ("Accident".equalsIgnoreCase(type)) {
                if (accidentIcon != null) return accidentIcon;
                else
                    return accidentIcon = generateBitmapFromResourceId(context, R.mipmap.incident_accident);
            } else {
                if (incidentIcon != null) return incidentIcon;
                else
                    return incidentIcon = generateBitmapFromResourceId(context, R.mipmap.incident);
            }
        } catch (Exception e) {
            Logger.error(e);
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444);
        }
    }

    private void updateTrafficIncidents(List<TrafficIncident> newIncidents) {
        // Refills the existing list in place, so the field always points to the same list.
        incidents.clear();
        incidents.addAll(newIncidents);
    }

    /**
     * Spaces become underscores and slashes become dashes, so "A / B" turns into "A_-_B" and a
     * name can't create subfolders.
     */
    private String formatFileName(String string) {
        return string.replaceAll(" ", "_").replaceAll("/", "-");
    }

    /**
     * Builds "<region>_<name>_yyyy-MM-dd-HHmmss.jpg" from the selected camera's region, name and
     * image timestamp. With no selection it returns a fixed fallback name.
     */
    private String getImageFileName() {
        if (selectedCamera != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HHmmss");
            return formatFileName(getString(selectedCamera.getRegionResourceId(), "en")) + "_" +
                    formatFileName(getString(selectedCamera.getNameResourceId(), "en")) + "_" +
                    sdf.format(selectedCamera.getTimestamp()) + ".jpg";
        } else {
            return "CameraImage.jpg";
        }
    }

    /**
     * Writes the image into a new file in the cache "export" folder and returns it for the share
     * intent. The stream is closed before the file is returned.
     */
    private File exportImage() throws IOException {
        File file = CacheFileHelper.newFile(MainActivity.this, "export", getImageFileName());
        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            exportImage(fileOutputStream);
        }
        return file;
    }

    /**
     * Copies the cached raw bytes for the selected camera unchanged. No selection or no cached
     * entry throws IllegalStateException, which both callers catch and report to the user with a
     * snackbar.
     */
    private void exportImage(OutputStream outputStream) throws IOException {
        if (selectedCamera == null) throw new IllegalStateException();
        byte[] imageData = (byte[]) Cache.getObject(selectedCamera.getId());
        if (imageData == null) throw new IllegalStateException();
        outputStream.write(imageData);
    }
}
