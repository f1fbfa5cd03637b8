package com.lorvavex.singtraffic.interfaces;

import com.lorvavex.singtraffic.domain.Region;

//notify the listener that a region has been selected
public interface OnRegionSelectListener {
    /**
     * Receives the Region object that was selected.
     */
    void onRegionSelect(Region region);
}
