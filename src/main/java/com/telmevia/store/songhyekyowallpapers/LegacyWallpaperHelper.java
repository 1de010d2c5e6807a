package com.telmevia.store.songhyekyowallpapers;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

/**
 * Setting a wallpaper on devices before Gingerbread (API 9), which set it straight from the asset
 * or through the system's wallpaper picker rather than a "Set as" chooser.
 */
public final class LegacyWallpaperHelper {

    /** From Gingerbread on, the photo goes to a "Set as" chooser. */
    public static boolean isChooserRequired() {
        // GINGERBREAD is API 9, so this is true on API 9 and later.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /** Before Gingerbread, the system's wallpaper picker takes over when no app handles "Set as". */
    public static boolean isPickerAvailable() {
        return !isChooserRequired();
    }

    public static void openPicker(Activity activity) {
        // ACTION_SET_WALLPAPER lists the installed wallpaper pickers, and the chooser shows them
        // under the app's title.
        activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER),
                activity.getString(R.string.set_as_chooser_title)));
    }
}
