package com.telmevia.store.songhyekyowallpapers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;

/** Images decoded from the app's assets, kept in memory (up to an eighth of the heap) by asset path. */
public final class ImageCache {

    private static ImageCache instance;

    private final Resources resources;
    private final LruCache<String, BitmapDrawable> drawables =
            new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String path, BitmapDrawable drawable) {
                    return drawable.getBitmap().getByteCount();
                }
            };

    private ImageCache(Context context) {
        // The application context keeps the singleton from holding on to an activity.
        resources = context.getApplicationContext().getResources();
    }

    /**
     * Synchronized so that threads racing on first use share one instance. Contexts passed after
     * the first are ignored.
     */
    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCache(context);
        }
        return instance;
    }

    /**
     * Returns the cached image at path, or null after starting task, which decodes it off the main
     * thread into this cache and then shows it.
     */
    public BitmapDrawable loadDrawable(String path, ImageLoadTask task) {
        BitmapDrawable drawable = drawables.get(path);
        if (drawable == null) {
            // Every miss starts task, even while another task is already decoding the same path.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
        }
        return drawable;
    }

    /**
     * Runs on the task's worker thread. LruCache synchronizes its own get and put.
     */
    BitmapDrawable decode(String path) throws IOException {
        try (InputStream in = resources.getAssets().open(path)) {
            BitmapDrawable drawable = new BitmapDrawable(resources, BitmapFactory.decodeStream(in));
            drawables.put(path, drawable);
            return drawable;
        }
    }
}
