package com.telmevia.store.songhyekyowallpapers;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/** Spacing around each item of a grid: half of it on each side, so that neighbours stand the whole of it apart. */
public final class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int halfSpacing;

    public GridSpacingDecoration(Context context, float spacingDp) {
        // Converts dp to pixels, then halves and truncates. For example, 4 dp at density 1.5 is 6
        // px, so 3 px per side.
        halfSpacing = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacingDp,
                context.getResources().getDisplayMetrics()) / 2);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Items on the grid's outer edge get only the half spacing from the parent.
        outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
    }
}
