package com.telmevia.store.songhyekyowallpapers;

import android.os.Build;

/** What this device can do. */
public final class DeviceCheck {

    /** WallpaperManager came with Android 2.0 (API 5); older devices can't set a wallpaper from the app. */
    public static boolean isWallpaperUnsupported() {
        // ECLAIR is API 5, so this is true only on API 1 to 4.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR;
    }
}
