package com.telmevia.store.songhyekyowallpapers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.function.BooleanSupplier;

/**
 * The app's start (README), not a test: Robolectric is the host. It starts the manifest's launcher
 * activity, prints what the screen holds and saves target/grid.png; with -Dtap=N it taps thumbnail N
 * and does the same for the screen that opens (target/pager.png). The tests start the app through it too.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * Runs the test class through JUnit so the app can start without a test runner. The exit code
     * is 1 on any failure.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppStart.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Gallery195511 grid = (Gallery195511) startApp();
        RecyclerView recycler = grid.recyclerView;
        // Thumbnails are delivered on the main looper, so this waits for them before printing
        // counts or saving.
        idleUntil(() -> thumbnailsShown(recycler) == recycler.getAdapter().getItemCount());
        System.out.println("Screen: " + grid.getTitle() + " (" + grid.getClass().getSimpleName() + ")");
        System.out.println("Thumbnails showing an image: " + thumbnailsShown(recycler) + " of " + recycler.getAdapter().getItemCount());
        System.out.println("Ad area takes room: " + (grid.findViewById(R.id.contentAdLayout).getVisibility() != View.GONE));
        save(grid, "target/grid.png");

        // Integer.getInteger reads the system property "tap". Without it, -1 skips the pager.
        int tap = Integer.getInteger("tap", -1);
        if (tap >= 0) {
            Gallery195511_Content pager = tap(grid, tap);
            View page = currentPage(pager);
            // The photo arrives on the main looper from Glide or the thumbnail task, so this waits
            // for it.
            idleUntil(() -> ((ImageView) page.findViewById(R.id.photo)).getDrawable() != null);
            System.out.println("Screen: " + pager.getTitle() + " (" + pager.getClass().getSimpleName() + ")");
            System.out.println("Photo " + pager.pager.getCurrentItem() + ": "
                    + ((TextView) page.findViewById(R.id.title)).getText() + ", "
                    + ((TextView) page.findViewById(R.id.caption)).getText());
            save(pager, "target/pager.png");
        }
    }

    /**
     * Installs the manifest's content providers (Robolectric does not) and the device's media store,
     * and starts the manifest's launcher activity.
     */
    static Activity startApp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // GET_PROVIDERS fills providers from the manifest. Each provider is created with its own
        // ProviderInfo, so its authority matches.
        for (ProviderInfo info : context.getPackageManager().getPackageInfo(context.getPackageName(),
                PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
        }
        // Registered under the MediaStore authority, so the app's media store calls reach
        // DeviceMediaStore.
        Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
        return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /** Starts the activity that intent names, as the system does on startActivity. */
    static Activity start(Intent intent) throws Exception {
        // Only the component's class name is used here. The whole intent reaches the activity as
        // its getIntent.
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and visible, as a launch would.
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** Taps thumbnail n of the grid and starts the screen that the tap asks for. */
    static Gallery195511_Content tap(Gallery195511 grid, int n) throws Exception {
        // findViewHolderForAdapterPosition returns null for an item that is not laid out, so n
        // must be on screen.
        grid.recyclerView.findViewHolderForAdapterPosition(n).itemView.performClick();
        return (Gallery195511_Content) start(shadowOf(grid).getNextStartedActivity());
    }

    /** The context menu that a long press on view shows. */
    static Menu longPress(View view) {
        ContextMenuBuilder menu = new ContextMenuBuilder(view.getContext());
        // createContextMenu fills the builder through the view's registered listener, as a long
        // press would.
        view.createContextMenu(menu);
        return menu;
    }

    static byte[] assetBytes(String path) throws IOException {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
            return in.readAllBytes();
        }
    }

    /** Runs the main looper, while background work (thumbnails, Glide) goes on, until done says so (5 s at most). */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of 10 ms give the 5 s limit. On timeout this returns without failing, and the
        // caller's assertions catch it.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The view of the pager's current page. */
    static View currentPage(Gallery195511_Content screen) {
        return ((PhotoViewerFragment) screen.pagerAdapter.instantiateItem(screen.pager, screen.pager.getCurrentItem())).getView();
    }

    static int thumbnailsShown(RecyclerView recycler) {
        int shown = 0;
        // Only children laid out count, so off-screen items are never counted.
        for (int i = 0; i < recycler.getChildCount(); i++) {
            if (((ImageView) recycler.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() != null) {
                shown++;
            }
        }
        return shown;
    }

    private static void save(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out, because a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file);
    }
}
