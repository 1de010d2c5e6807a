/*
 * Checks the pager screen, which the grid opens through a tap. It checks paging between photos
 * with their titles and captions, and Up finishing the screen. It checks Glide's bitmap config and
 * the caption toggle across pages and recreation. It checks the long-press menu on a photo.
 */
package com.telmevia.store.songhyekyowallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The pager screen: browsing and captions. */
@RunWith(RobolectricTestRunner.class)
public class PagerTest {

    @Test
    public void eachPageShowsItsPhotoTitleAndCaptionAndUpReturnsToTheGrid() throws Exception {
        // Thumbnail 1 opens the pager on photo 1, the green one.
        Gallery195511_Content screen = AppStart.tap((Gallery195511) AppStart.startApp(), 1);
        assertPage(screen, "Green", "A green square");

        screen.pager.setCurrentItem(4);
        assertPage(screen, "Purple", "A purple circle");

        // Up is handled by finishing the screen, which returns to the grid below it.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void glideDecodesThePhotoWithTheAppsConfiguration() throws Exception {
        Gallery195511_Content screen = AppStart.tap((Gallery195511) AppStart.startApp(), 0);
        ImageView photo = AppStart.currentPage(screen).findViewById(R.id.photo);
        // Waits for Glide's own drawable, not the ImageCache placeholder that may show first.
        AppStart.idleUntil(() -> glideDrawable(photo) != null);

        // Glide 3 decodes a JPEG as RGB_565 unless GlideConfiguration is applied
        assertEquals(Bitmap.Config.ARGB_8888, glideDrawable(photo).getBitmap().getConfig());
    }

    @Test
    public void captionsToggleOnLoadedPagesAndSurviveRecreation() throws Exception {
        Activity grid = AppStart.startApp();
        ((Gallery195511) grid).openContentAt(2);
        Intent intent = shadowOf(grid).getNextStartedActivity();
        // A controller is kept so that the activity can be recreated later in this test.
        ActivityController<Gallery195511_Content> controller = Robolectric.buildActivity(Gallery195511_Content.class, intent).setup();
        assertEquals(View.VISIBLE, caption(controller.get(), 2).getVisibility());

        shadowOf(controller.get()).clickMenuItem(R.id.captions);
        assertEquals(View.GONE, caption(controller.get(), 2).getVisibility());
        // Page 3 is a neighbour the pager has already built, so the toggle reaches every loaded
        // page, not just the current one.
        assertEquals(View.GONE, caption(controller.get(), 3).getVisibility());

        // Recreation destroys and rebuilds the activity and its fragments; the hidden state must
        // come back from each page's pinned arguments.
        controller.recreate();
        assertEquals(View.GONE, caption(controller.get(), 2).getVisibility());
    }

    @Test
    public void aLongPressOnThePhotoOffersWallpaperAndShare() throws Exception {
        Gallery195511_Content screen = AppStart.tap((Gallery195511) AppStart.startApp(), 0);
        // The photo was registered for a context menu when its page was built, so a long press
        // yields a menu.
        Menu menu = AppStart.longPress(AppStart.currentPage(screen).findViewById(R.id.photo));

        // Exactly two entries, wallpaper first and share second.
        assertEquals(2, menu.size());
        assertEquals(screen.getString(R.string.photo_context_menu_wallpaper), menu.getItem(0).getTitle());
        assertEquals(screen.getString(R.string.photo_context_menu_share), menu.getItem(1).getTitle());
    }

    private static void assertPage(Gallery195511_Content screen, String title, String caption) throws Exception {
        View page = AppStart.currentPage(screen);
        // Text is checked only once the photo has loaded, so the page is known to be fully built.
        AppStart.idleUntil(() -> ((ImageView) page.findViewById(R.id.photo)).getDrawable() != null);
        assertEquals(title, ((TextView) page.findViewById(R.id.title)).getText());
        assertEquals(caption, ((TextView) page.findViewById(R.id.caption)).getText());
        assertNotNull(((ImageView) page.findViewById(R.id.photo)).getDrawable());
    }

    private static TextView caption(Gallery195511_Content screen, int position) {
        // Gets the fragment for that position through the pager's adapter and reads its caption
        // view.
        return ((PhotoViewerFragment) screen.pagerAdapter.instantiateItem(screen.pager, position)).getView().findViewById(R.id.caption);
    }

    private static GlideBitmapDrawable glideDrawable(ImageView photo) {
        Drawable drawable = photo.getDrawable();
        // During Glide's cross-fade the view holds a TransitionDrawable; layer 1 is the new image
        // over the old one.
        if (drawable instanceof TransitionDrawable) {
            drawable = ((TransitionDrawable) drawable).getDrawable(1);
        }
        // Null while only the placeholder shows, so idleUntil keeps waiting.
        return drawable instanceof GlideBitmapDrawable ? (GlideBitmapDrawable) drawable : null;
    }
}
