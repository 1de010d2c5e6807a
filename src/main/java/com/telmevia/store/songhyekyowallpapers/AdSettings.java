package com.telmevia.store.songhyekyowallpapers;

/** Where an ad goes on a screen. */
public final class AdSettings {

    /**
     * CONTENT is the only placement, and the two-argument loadBanner passes it.
     */
    public enum Placement {
        CONTENT
    }
}
