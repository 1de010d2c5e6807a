package com.telmevia.store.songhyekyowallpapers;

import android.app.WallpaperManager;
import android.content.Context;
import android.os.Build;

/** The id of the system wallpaper now set, or -1 where the platform has none (before API 24). */
public final class WallpaperIdProvider {

    public static int getId(Context context) {
        // getWallpaperId exists only from API 24 (N), so calling it earlier would fail.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return -1;
        }
        return WallpaperManager.getInstance(context).getWallpaperId(WallpaperManager.FLAG_SYSTEM);
    }
}
