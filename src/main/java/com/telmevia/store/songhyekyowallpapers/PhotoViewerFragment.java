package com.telmevia.store.songhyekyowallpapers;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * One page of the pager: a photo from the assets, loaded with Glide over the ImageCache's copy of
 * it (when there is one yet), with its title and caption.
 */
public class PhotoViewerFragment extends Fragment {

    /**
     * Keys of the arguments Bundle. The system restores this Bundle with a recreated fragment, but
     * not plain fields.
     */
    private static final String ARG_PATH = "path";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_CAPTION_VISIBLE = "captionVisible";

    private ImageCache imageCache;
    private View captionView;

    public static PhotoViewerFragment newInstance(String path, String title, String caption,
                                                  boolean captionVisible, ImageCache imageCache) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTION_VISIBLE, captionVisible);
        fragment.setArguments(args);
        // This plain field is lost when the system recreates the fragment, which is why
        // onCreateView checks it for null.
        fragment.imageCache = imageCache;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        String path = args.getString(ARG_PATH);
        View view = inflater.inflate(R.layout.photo_page, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(args.getString(ARG_TITLE));
        captionView = view.findViewById(R.id.caption);
        ((TextView) captionView).setText(args.getString(ARG_CAPTION));
        // Not pinned, so applying the saved state does not rewrite it.
        setCaptionState(args.getBoolean(ARG_CAPTION_VISIBLE), false);

        ImageView photo = view.findViewById(R.id.photo);
        registerForContextMenu(photo);
        if (imageCache == null) {
            // a page that the pager restored after recreation
            imageCache = ImageCache.getInstance(getContext());
        }
        // The placeholder is the cached copy, or null on a miss while the task decodes the image
        // into the cache for later pages.
        Glide.with(this).load(Uri.parse("file:///android_asset/" + path))
                .placeholder(imageCache.loadDrawable(path, new ImageLoadTask(photo, path)))
                .into(photo);
        return view;
    }

    /** Shows or hides the caption; pin keeps the choice as the page's own, for when it is restored. */
    public void setCaptionState(boolean show, boolean pin) {
        // captionView is null before onCreateView, so a call made then only pins the state.
        if (captionView != null) {
            captionView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (pin) {
            // Writing into the arguments Bundle makes a restored page come back with this caption
            // state.
            getArguments().putBoolean(ARG_CAPTION_VISIBLE, show);
        }
    }
}
