/*
 * Checks the grid screen under Robolectric. It checks that each thumbnail shows its own image in a
 * spaced grid with no ad area. It checks that a late decode never lands on a recycled view. It
 * checks that a tap opens the pager on the tapped photo with the pager's theme.
 */
package com.telmevia.store.songhyekyowallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The grid screen: start (with the ad area) and opening a photo (with the pager's theme). */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * The asset folder that holds the photos and thumbnails; the index array lists names relative
     * to it.
     */
    static final String PHOTOS = "Gallery195511/gallery_710218_623844_195511/";

    @Test
    public void startShowsEachThumbnailOnItsOwnItemInASpacedGridWithoutAds() throws Exception {
        Gallery195511 grid = (Gallery195511) AppStart.startApp();
        RecyclerView recycler = grid.recyclerView;
        String[] thumbnails = grid.getResources().getStringArray(R.array.Gallery195511_photo_index_files);
        // Thumbnails are decoded off the main thread, so the looper must run until every one has
        // an image.
        AppStart.idleUntil(() -> AppStart.thumbnailsShown(recycler) == thumbnails.length);

        assertEquals(grid.getString(R.string.Gallery195511_activity_title), grid.getTitle().toString());
        // All items fit on screen at once, so each thumbnail has a laid-out child.
        assertEquals(thumbnails.length, recycler.getChildCount());
        for (int i = 0; i < thumbnails.length; i++) {
            ImageView thumbnail = recycler.getChildAt(i).findViewById(R.id.thumbnail);
            // The pixel at (48, 48) of what is shown must match the decoded asset; the message
            // names the thumbnail, so a mix-up between items shows which one.
            int shown = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getPixel(48, 48);
            int asset = BitmapFactory.decodeStream(grid.getAssets().open(PHOTOS + thumbnails[i])).getPixel(48, 48);
            assertEquals(thumbnails[i], asset, shown);
        }
        // the default 320px-wide display: a third of its shorter side, rounded up to 4 columns
        assertEquals(4, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
        float density = grid.getResources().getDisplayMetrics().density;
        // Each item gets half the spacing on every side, so two neighbours stand one whole spacing
        // apart: 4 dp in pixels, e.g. 4 px at density 1.
        assertEquals((int) (4 * density), recycler.getChildAt(1).getLeft() - recycler.getChildAt(0).getRight());
        // GONE rather than INVISIBLE, so the ad area takes no room.
        assertEquals(View.GONE, grid.findViewById(R.id.contentAdLayout).getVisibility());
    }

    @Test
    public void aThumbnailDecodedForARecycledViewIsNotShownOnIt() throws Exception {
        ImageView recycled = new ImageView(RuntimeEnvironment.getApplication());
        ImageView waiting = new ImageView(RuntimeEnvironment.getApplication());
        // This view has been rebound to another path, so a result for red must not be shown on it.
        recycled.setTag(PHOTOS + "green_thumb.jpg");
        waiting.setTag(PHOTOS + "red_thumb.jpg");
        ImageCache cache = ImageCache.getInstance(RuntimeEnvironment.getApplication());
        // Both tasks decode the same path; only the tag check in onPostExecute decides which view
        // gets the image.
        new ImageLoadTask(recycled, PHOTOS + "red_thumb.jpg").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cache);
        new ImageLoadTask(waiting, PHOTOS + "red_thumb.jpg").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cache);
        AppStart.idleUntil(() -> waiting.getDrawable() != null);

        assertNull(recycled.getDrawable());
        // The path is cached by then, so loadDrawable returns from the cache and never touches the
        // null task.
        assertSame(waiting.getDrawable(), cache.loadDrawable(PHOTOS + "red_thumb.jpg", null));
    }

    @Test
    public void tappingThumbnailNOpensThePinnedPagerOnPhotoN() throws Exception {
        Gallery195511 grid = (Gallery195511) AppStart.startApp();
        grid.recyclerView.findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent started = org.robolectric.Shadows.shadowOf(grid).getNextStartedActivity();
        assertEquals(Gallery195511_Content.class.getName(), started.getComponent().getClassName());
        // The tapped position travels to the pager as the "index_position" extra.
        assertEquals(3, started.getIntExtra("index_position", -1));

        Gallery195511_Content screen = (Gallery195511_Content) AppStart.start(started);
        assertEquals(3, screen.pager.getCurrentItem());
        // The grid and the pager use different theme variants, chosen by each screen's
        // getThemeStyle.
        assertEquals(R.style.DetailOverrides_UnpinnedNoImage, grid.getThemeStyle());
        assertEquals(R.style.DetailOverrides_PinnedNoImage, screen.getThemeStyle());
        assertEquals(View.GONE, screen.findViewById(R.id.contentAdLayout).getVisibility());
    }
}
