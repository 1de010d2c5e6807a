package com.telmevia.store.songhyekyowallpapers;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** The photo pager; the screen resets its tracked item on each page change. */
public class PhotoViewPager extends ViewPager {

    /**
     * Package-private, so the screen in this package sets and resets it directly.
     */
    Object trackedItem;

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
