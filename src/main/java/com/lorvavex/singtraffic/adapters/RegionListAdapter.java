/*
 * ListView adapter for the region picker. Whenever any favorites are stored, it places an extra
 * favorites row at position 0. getCount, getItem, getItemViewType and getView all depend on
 * hasFavorites, so it must be refreshed through notifyFavoriteChanged when favorites change.
 * Clicking a row stores the choice in Region's static selection, redraws the list and tells the
 * listener, where null stands for favorites.
 */
package com.lorvavex.singtraffic.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvavex.singtraffic.R;
import com.lorvavex.singtraffic.domain.Favorite;
import com.lorvavex.singtraffic.domain.Region;
import com.lorvavex.singtraffic.interfaces.OnRegionSelectListener;
import com.lorvavex.singtraffic.util.ThemeHelper;

import java.util.List;

public class RegionListAdapter extends BaseAdapter {
    private final Context context;
    private final List<Region> regions;
    private final OnRegionSelectListener listener;

    /**
     * Read on every count, lookup and view. It stays stale until notifyFavoriteChanged checks
     * storage again.
     */
    private boolean hasFavorites;

    /**
     * Constructs a new region list adapter.
     */
    public RegionListAdapter(Context context, List<Region> regions, OnRegionSelectListener listener) {
        this.context = context;
        this.regions = regions;
        this.listener = listener;

        hasFavorites = Favorite.hasFavorites(context);
    }

    /**
     * Rechecks whether favorites exist and refreshes the list.
     */
    public void notifyFavoriteChanged() {
        hasFavorites = Favorite.hasFavorites(context);

        notifyDataSetChanged();
    }

    /**
     * Returns the count of regions, plus the favorites entry if any.
     */
    @Override
    public int getCount() {
        // For example, 5 regions with favorites give 6 rows.
        return hasFavorites ? regions.size() + 1 : regions.size();
    }

    /**
     * Returns a region, or null for the favorites entry.
     */
    @Override
    public Object getItem(int i) {
        // With favorites, position i maps to regions index i-1 and position 0 returns null. For
        // example, position 3 returns the region at index 2.
        return hasFavorites ? (i > 0 ? regions.get(i - 1) : null) : regions.get(i);
    }

    /**
     * Returns the item ID.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Returns 1 for the favorites entry and 0 for regions.
     */
    @Override
    public int getItemViewType(int i) {
        // Two view types stop the ListView from reusing a favorites row for a region position, or
        // the reverse. This matters because a reused view keeps the layout it was inflated with.
        return hasFavorites && i == 0 ? 1 : 0;
    }

    /**
     * Returns a view on a given region item.
     */
    @Override
    public View getView(int i, View view, ViewGroup parent) {
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = inflater.inflate(hasFavorites && i == 0 ? R.layout.list_favorite : R.layout.list_region, parent, false);
        }

        // For valid positions, i <= 0 behaves the same as i == 0.
        if (hasFavorites && i <= 0) {
            View panel = view.findViewById(R.id.panel);
            ImageView favorite = view.findViewById(R.id.favorite);

            // A null selection means favorites are the current choice, so this row is highlighted;
            // otherwise it is drawn grey.
            if (Region.getSelection() == null) {
                panel.setBackgroundColor(Color.parseColor("#0069B5"));
                favorite.setImageResource(R.mipmap.favorite_white);
            } else {
                panel.setBackgroundColor(Color.parseColor("#cccccc"));
                favorite.setImageResource(R.mipmap.favorite_black);
            }

            panel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the selection chooses favorites, and the redraw removes the
                    // highlight from every region.
                    Region.setSelection(null);

                    notifyDataSetChanged();

                    if (listener != null) {
                        listener.onRegionSelect(null);
                    }
                }
            });
        } else {
            final Region region = (Region)getItem(i);
            TextView name = view.findViewById(R.id.name);

            name.setText(region.getName(context));
            // Text and background colors are resolved from theme attributes through the row's own
            // context.
            name.setTextColor(ThemeHelper.getColor(view.getContext(), region.isSelected() ? R.attr.regionTextHiColor : R.attr.regionTextColor));
            // The selected region gets the highlight background. Other regions alternate by the
            // parity of their position, and that parity counts the favorites row when it is
            // present.
            name.setBackgroundColor(ThemeHelper.getColor(view.getContext(), region.isSelected() ? R.attr.regionBackgroundHiColor : ((i & 1) == 1 ? R.attr.regionBackgroundAltColor : R.attr.regionBackgroundColor)));
            // Each region supplies its own text size, applied in dp.
            name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, region.getFontSize());

            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stored before the redraw, so the redraw reads the new selection when it
                    // picks the highlight.
                    Region.setSelection(region);

                    notifyDataSetChanged();

                    if (listener != null) {
                        listener.onRegionSelect(region);
                    }
                }
            });
        }

        return view;
    }

    /**
     * Returns the regions item view type count.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }
}
