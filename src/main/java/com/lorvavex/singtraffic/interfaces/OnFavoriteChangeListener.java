package com.lorvavex.singtraffic.interfaces;

//notify UI that the favorite data has been changed
public interface OnFavoriteChangeListener {
    /**
     * Carries no data, so the listener must reload favorites itself.
     */
    void onFavoriteChange();
}
