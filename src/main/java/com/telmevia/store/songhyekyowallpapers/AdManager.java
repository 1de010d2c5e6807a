package com.telmevia.store.songhyekyowallpapers;

import android.view.View;
import android.widget.LinearLayout;

/**
 * Banner ads. This app's ad network setting is "none": no screen allows an ad, so no ad service is
 * called and the ad area is hidden.
 */
public final class AdManager {

    public static void loadBanner(AndromoActivity activity, LinearLayout adLayout) {
        loadBanner(activity, adLayout, AdSettings.Placement.CONTENT);
    }

    public static void loadBanner(AndromoActivity activity, LinearLayout adLayout, AdSettings.Placement placement) {
        // A null layout is skipped. Otherwise the area hides when the screen disallows ads or
        // turns banners off.
        if (adLayout != null && (!activity.isAdAllowed() || activity.isBannerDisabled())) {
            adLayout.setVisibility(View.GONE);
        }
    }
}
