package com.telmevia.store.songhyekyowallpapers;

import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Decodes one asset image into the ImageCache off the main thread, then shows it on the view, unless
 * the view was recycled meanwhile: only a view whose tag still names the path gets the image.
 */
public final class ImageLoadTask extends AsyncTask<ImageCache, Void, BitmapDrawable> {

    private final WeakReference<ImageView> viewRef;
    private final String path;

    public ImageLoadTask(ImageView view, String path) {
        // A weak reference lets a recycled or destroyed view be collected while decoding runs.
        this.viewRef = new WeakReference<>(view);
        this.path = path;
    }

    @Override
    protected BitmapDrawable doInBackground(ImageCache... cache) {
        try {
            // The cache is the single argument that was passed to executeOnExecutor.
            return cache[0].decode(path);
        } catch (IOException e) {
            e.printStackTrace();
            // On a missing or unreadable asset, the view keeps what it shows.
            return null;
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        ImageView view = viewRef.get();
        if (drawable != null && view != null && path.equals(view.getTag())) {
            view.setImageDrawable(drawable);
        }
    }
}
