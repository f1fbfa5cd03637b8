/*
 * ListView adapter that draws one row per camera with its name, a colored timestamp, a favorite
 * star and its image. getView fills either a reused or a newly inflated row. The image arrives
 * later through Camera.requestImage, so each row is tagged with its camera id and the callback
 * sets the bitmap only while the tag still matches. Tapping the image passes the camera to
 * MainActivity.displayCamera. Tapping the star updates stored favorites and the camera, redraws
 * the list and notifies the listener. setCameras replaces the whole list and redraws.
 */
package com.lorvavex.singtraffic.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvavex.singtraffic.MainActivity;
import com.lorvavex.singtraffic.R;
import com.lorvavex.singtraffic.domain.Camera;
import com.lorvavex.singtraffic.domain.Favorite;
import com.lorvavex.singtraffic.domain.Region;
import com.lorvavex.singtraffic.interfaces.OnFavoriteChangeListener;
import com.lorvavex.singtraffic.interfaces.OnImageLoadListener;
import com.lorvavex.singtraffic.util.Logger;
import com.lorvavex.singtraffic.util.RecycleHelper;
import com.lorvavex.singtraffic.util.ToastHelper;

import java.util.List;

public class CameraListAdapter extends BaseAdapter {
    private final MainActivity context;
    private final OnFavoriteChangeListener listener;

    /**
     * Replaced by setCameras. getCount and getItem read it directly, so it must not be null.
     */
    private List<Camera> cameras;

    /**
     * Constructs a new camera list adapter.
     */
    public CameraListAdapter(MainActivity context, List<Camera> cameras, OnFavoriteChangeListener listener) {
        this.context = context;
        this.cameras = cameras;
        this.listener = listener;
    }

    /**
     * Sets the cameras on the list.
     */
    public void setCameras(List<Camera> cameras) {
        this.cameras = cameras;

        notifyDataSetChanged();
    }

    /**
     * Returns the count of cameras.
     */
    @Override
    public int getCount() {
        return cameras.size();
    }

    /**
     * Returns a camera.
     */
    @Override
    public Object getItem(int i) {
        return cameras.get(i);
    }

    /**
     * Returns the item ID.
     */
    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids do not stay tied to a camera across setCameras.
        return i;
    }

    /**
     * Returns a view on a given camera item.
     */
    @Override
    public View getView(int i, View view, ViewGroup parent) {
        final Camera camera = (Camera)getItem(i);

        // Inflates only when the ListView has no row to reuse. A reused row still holds the
        // previous camera's texts and listeners, so each of them is set again below.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = inflater.inflate(R.layout.list_camera, parent, false);
        }

        final View itemView = view;
        TextView nameOut = view.findViewById(R.id.name);
        TextView timestampOut = view.findViewById(R.id.timestamp);
        final ImageView image = view.findViewById(R.id.image);
        ImageView favoriteOut = view.findViewById(R.id.favorite);

        // With no region selected, which is how the favorites entry is chosen, cameras from
        // several regions are mixed together. The title therefore adds the region name through the
        // format string; otherwise the name with its label is enough.
        if (Region.getSelection() == null) {
            nameOut.setText(camera.getLabel() + ". " + String.format(context.getString(R.string.format_region_camera_title), camera.getRegion(context), camera.getName(context)));
        } else {
            nameOut.setText(camera.getNameWithLabel(context));
        }

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.displayCamera(camera);
            }
        });

        timestampOut.setText(camera.getTimestampAsString(context));
        // getTimestampAsColor must return a string that Color.parseColor accepts, such as #RRGGBB;
        // any other string makes parseColor throw.
        timestampOut.setTextColor(Color.parseColor(camera.getTimestampAsColor()));

        favoriteOut.setImageResource(camera.isFavorite() ? R.mipmap.favorite_selected : R.mipmap.favorite_unselected);
        favoriteOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Updates storage and the camera object together, so the star drawn on the next
                // redraw matches what is stored.
                if (camera.isFavorite()) {
                    Favorite.removeFavorite(context, camera.getId());
                    camera.setFavorite(false);

                    ToastHelper.toast(context, R.string.msg_favorite_removed);
                } else {
                    Favorite.addFavorite(context, camera.getId());
                    camera.setFavorite(true);

                    ToastHelper.toast(context, R.string.msg_favorite_added);
                }

                // Redraws so the star reflects the new state, then lets the owner react to the
                // change.
                notifyDataSetChanged();

                if (listener != null) {
                    listener.onFavoriteChange();
                }
            }
        });

        // the tag lets late image loads detect that the view was recycled for another camera
        view.setTag(camera.getId());

        // The callback may run after this row has already been reused for a different camera.
        camera.requestImage(context, new OnImageLoadListener() {
            @Override
            public void onImageLoad(Bitmap bitmap, String id, String source) {
                if (bitmap != null) {
                    String current = (String)itemView.getTag();

                    // Only a matching tag gets the bitmap. For example, a row bound to camera A
                    // and then reused for B drops A's late image. A null bitmap leaves the current
                    // image in place.
                    if (current != null && current.equals(id)) {
                        // Passes the currently shown image to RecycleHelper before the new bitmap
                        // replaces it.
                        RecycleHelper.recycleImage(image);

                        image.setImageBitmap(bitmap);
                    } else {
                        Logger.warn("#: camera id mismatch, ignore image update: %s vs %s", current, id);
                    }
                }
            }
        }, true);

        return view;
    }

    /**
     * Returns the cameras item type.
     */
    @Override
    public int getItemViewType(int i) {
        // There is one row layout, so any recycled view can serve any position.
        return 0;
    }

    /**
     * Returns the cameras item view type count.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }
}
