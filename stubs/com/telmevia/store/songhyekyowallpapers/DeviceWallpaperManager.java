package com.telmevia.store.songhyekyowallpapers;

import android.app.WallpaperManager;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the device's wallpaper service (Robolectric's own WallpaperManager shadow fails to load
 * on SDK 35): keeps the last wallpaper it is given, numbers it, and announces it with
 * ACTION_WALLPAPER_CHANGED as the system does.
 */
@Implements(WallpaperManager.class)
public class DeviceWallpaperManager {

    private static byte[] wallpaper;
    private static int wallpaperId = 0;

    @Implementation
    protected void setStream(InputStream data) throws IOException {
        wallpaper = data.readAllBytes();
        wallpaperId++;
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
    }

    @Implementation
    protected int getWallpaperId(int which) {
        // Ignores which; the system keeps separate home and lock ids.
        return wallpaperId;
    }

    /** The bytes of the wallpaper now set, or null before any. */
    public static byte[] getWallpaper() {
        return wallpaper;
    }
}
