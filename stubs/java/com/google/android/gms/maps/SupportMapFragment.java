// Stand-in for the Google Maps SDK class SupportMapFragment, written for this project (not the SDK's code).
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment whose view is the map. The options travel in the arguments, so a fragment the
 * system recreates starts from the same camera. The map lives as long as the fragment.
 */
public class SupportMapFragment extends Fragment {
    private static final String ARG_MAP_TYPE = "mapType";
    private static final String ARG_LATITUDE = "cameraLatitude";
    private static final String ARG_LONGITUDE = "cameraLongitude";
    private static final String ARG_ZOOM = "cameraZoom";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private GoogleMap map;

    public SupportMapFragment() {
    }

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    public static SupportMapFragment newInstance(GoogleMapOptions options) {
        Bundle args = new Bundle();
        args.putInt(ARG_MAP_TYPE, options.mapType);
        if (options.camera != null) {
            args.putDouble(ARG_LATITUDE, options.camera.target.latitude);
            args.putDouble(ARG_LONGITUDE, options.camera.target.longitude);
            args.putFloat(ARG_ZOOM, options.camera.zoom);
        }
        SupportMapFragment fragment = new SupportMapFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (map == null) {
            Bundle args = getArguments();
            CameraPosition camera = null;
            if (args != null && args.containsKey(ARG_LATITUDE)) {
                camera = CameraPosition.builder()
                        .target(new LatLng(args.getDouble(ARG_LATITUDE), args.getDouble(ARG_LONGITUDE)))
                        .zoom(args.getFloat(ARG_ZOOM))
                        .build();
            }
            map = new GoogleMap(camera);
        }
        return new MapCanvasView(inflater.getContext(), map);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        for (OnMapReadyCallback callback : waiting) {
            deliver(callback);
        }
        waiting.clear();
    }

    @Override
    public void onDestroyView() {
        if (map != null && map.view == getView()) {
            map.view = null;
        }
        super.onDestroyView();
    }

    /**
     * Hands the map to {@code callback} on the main thread: on the next looper turn if the view
     * exists, otherwise once it is created. Call on the main thread.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (getView() != null) {
            deliver(callback);
        } else {
            waiting.add(callback);
        }
    }

    private void deliver(final OnMapReadyCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
