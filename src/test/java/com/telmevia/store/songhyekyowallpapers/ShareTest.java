/*
 * Checks sharing from both screens. A long-pressed grid thumbnail and the pager's current photo
 * each go out as a chooser around a send intent for a FileAssetProvider URI. Reading that URI back
 * gives the asset's exact bytes, and a path with no asset fails as not found.
 */
package com.telmevia.store.songhyekyowallpapers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileNotFoundException;
import java.io.InputStream;

/** Share: a chooser for the photo's FileAssetProvider URI, which hands out the asset's bytes. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * The provider's authority; a shared URI is this prefix followed by the asset path.
     */
    private static final String PROVIDER = "content://com.telmevia.store.songhyekyowallpapers.provider.FileAssetProvider/";

    @Test
    public void theGridSharesTheLongPressedPhoto() throws Exception {
        Gallery195511 grid = (Gallery195511) AppStart.startApp();
        // Thumbnail 3 is the orange photo.
        WallpaperTest.longPressThumbnail(grid, 3, 1);
        assertShared(grid, "orange.jpg");
    }

    @Test
    public void thePagerSharesTheCurrentPhoto() throws Exception {
        // Thumbnail 4 opens the pager on the purple photo, which the share menu item sends.
        Gallery195511_Content screen = AppStart.tap((Gallery195511) AppStart.startApp(), 4);
        shadowOf(screen).clickMenuItem(R.id.share);
        assertShared(screen, "purple.jpg");
    }

    @Test
    public void aPathWithNoAssetIsNotFound() throws Exception {
        Activity grid = AppStart.startApp();
        Uri missing = Uri.parse(PROVIDER + GalleryTest.PHOTOS + "missing.jpg");
        // The provider turns the asset's IOException into FileNotFoundException, which the
        // resolver passes on.
        assertThrows(FileNotFoundException.class, () -> grid.getContentResolver().openInputStream(missing));
    }

    private static void assertShared(Activity screen, String photo) throws Exception {
        // The send intent is wrapped in a chooser, so the user picks the target app.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI is the provider prefix plus the asset path.
        assertEquals(Uri.parse(PROVIDER + GalleryTest.PHOTOS + photo), stream);
        try (InputStream in = screen.getContentResolver().openInputStream(stream)) {
            // Matching bytes prove that the URI path maps to that very asset.
            assertArrayEquals(AppStart.assetBytes(GalleryTest.PHOTOS + photo), in.readAllBytes());
        }
    }
}
