/*
 * Robolectric tests of setting a bundled photo as wallpaper, started from the grid's long-press
 * menu and from the pager's options and long-press menus. Each path writes the photo's bytes to a
 * numbered file under the public Pictures folder, then starts a chooser wrapping an
 * ACTION_ATTACH_DATA intent on a media store URI. Storage permission is either granted up front or
 * requested with code 2, with a rationale dialog shown first when one is due. When no activity can
 * answer the chooser, the wallpaper is set directly and a toast confirms it.
 */
package com.telmevia.store.songhyekyowallpapers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Set as wallpaper, from the grid's long-press menu and the pager's options and long-press menus. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void theGridSavesTheLongPressedPhotoForTheSetAsChooserNumberingRepeatSaves() throws Exception {
        grantStorage();
        Gallery195511 grid = (Gallery195511) AppStart.startApp();
        longPressThumbnail(grid, 2, 0);
        assertSetAs(grid, "blue.jpg", "wallpaper.jpg");

        // A second save of the same photo gets the next number instead of overwriting
        // wallpaper.jpg.
        longPressThumbnail(grid, 2, 0);
        assertSetAs(grid, "blue.jpg", "wallpaper1.jpg");
    }

    @Test
    public void thePagerSavesTheCurrentPhotoFromItsOptionsAndLongPressMenus() throws Exception {
        grantStorage();
        Gallery195511_Content screen = AppStart.tap((Gallery195511) AppStart.startApp(), 1);
        shadowOf(screen).clickMenuItem(R.id.set_as_wallpaper);
        assertSetAs(screen, "green.jpg", "wallpaper.jpg");

        Menu menu = AppStart.longPress(AppStart.currentPage(screen).findViewById(R.id.photo));
        screen.onContextItemSelected(menu.getItem(0));
        assertSetAs(screen, "green.jpg", "wallpaper1.jpg");
    }

    @Test
    public void theGridAsksForStorageAndSetsOnlyOnAGrant() throws Exception {
        Gallery195511 grid = (Gallery195511) AppStart.startApp();
        longPressThumbnail(grid, 3, 0);
        // The same request code 2 is passed back in the permission results below.
        assertEquals(2, shadowOf(grid).getLastRequestedPermission().requestCode);
        // Drops any activity started so far, so the null check after the denial sees only what the
        // denial started.
        shadowOf(grid).clearNextStartedActivities();

        // A denial must save no file and start no chooser.
        grid.onRequestPermissionsResult(2, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(saved("wallpaper.jpg").exists());
        assertNull(shadowOf(grid).getNextStartedActivity());

        grid.onRequestPermissionsResult(2, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertSetAs(grid, "orange.jpg", "wallpaper.jpg");
    }

    @Test
    public void thePagersRationaleOkAsksForStorage() throws Exception {
        // Forcing the rationale makes the pager show its dialog before it asks for the permission.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        Gallery195511_Content screen = AppStart.tap((Gallery195511) AppStart.startApp(), 4);
        shadowOf(screen).clickMenuItem(R.id.set_as_wallpaper);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Nothing is requested until the dialog's OK is pressed.
        assertNull(shadowOf(screen).getLastRequestedPermission());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work posted by the button click so that the permission request is made before the
        // check.
        ShadowLooper.idleMainLooper();
        assertEquals(2, shadowOf(screen).getLastRequestedPermission().requestCode);

        screen.onRequestPermissionsResult(2, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertSetAs(screen, "purple.jpg", "wallpaper.jpg");
    }

    @Test
    public void withNoAppForTheChooserTheWallpaperIsSetDirectlyAndToasted() throws Exception {
        grantStorage();
        Gallery195511 grid = (Gallery195511) AppStart.startApp();
        // With activity checking on, starting an intent that no installed activity resolves fails,
        // so the code takes its direct-set path.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        longPressThumbnail(grid, 0, 0);
        ShadowLooper.idleMainLooper();

        // The bytes passed to the stubbed WallpaperManager.setStream must equal the asset's bytes.
        assertArrayEquals(AppStart.assetBytes(GalleryTest.PHOTOS + "red.jpg"), DeviceWallpaperManager.getWallpaper());
        assertEquals(grid.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    private static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
    }

    /** Picks item of the long-press menu of thumbnail n. */
    static void longPressThumbnail(Gallery195511 grid, int n, int item) {
        // findViewHolderForAdapterPosition returns null when item n is not laid out, which would
        // make this line throw.
        Menu menu = AppStart.longPress(grid.recyclerView.findViewHolderForAdapterPosition(n).itemView);
        grid.onContextItemSelected(menu.getItem(item));
    }

    private static File saved(String name) {
        // Saved files sit in a fixed subfolder of the public Pictures directory.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Song Hye-kyo Wallpapers/" + name);
    }

    /** The photo's bytes were saved as file, and a "Set as" chooser started on its MediaStore row. */
    private static void assertSetAs(Activity screen, String photo, String file) throws Exception {
        assertArrayEquals(AppStart.assetBytes(GalleryTest.PHOTOS + photo), Files.readAllBytes(saved(file).toPath()));
        // getNextStartedActivity removes the intent it returns, so a second call in the same test
        // sees the next chooser.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real "Set as" intent in EXTRA_INTENT.
        Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        // Authority "media" shows the data is a media store content URI rather than a file path.
        assertEquals("media", setAs.getData().getAuthority());
    }
}
