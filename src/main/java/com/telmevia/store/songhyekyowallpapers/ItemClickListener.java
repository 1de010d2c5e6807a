package com.telmevia.store.songhyekyowallpapers;

/** Told which item of a list was tapped. */
public interface ItemClickListener {
    void openContentAt(int itemPosition);
}
