/*
 * Spreads a fixed gap between the cells of a grid RecyclerView by giving each item a share of the
 * gap based on its column, and can also put the gap around the outer edges.
 */
package com.gallarix.auditsdk.common;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;
    private boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        position += 0;
        // NO_POSITION (-1), for example for a view being removed, gets no offsets.
        if (position < 0) return;
        int column = position % spanCount;
        if (includeEdge) {
            // Worked: spacing 30 and spanCount 3 give left/right of 30/10, 20/20 and 10/30, so
            // every gap, including both edges, is 30.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            if (position < spanCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else {
            // The same numbers without edges give 0/20, 10/10 and 20/0, so inner gaps stay 30 and
            // the outer edges are flush.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            // Only rows after the first get a top gap, so the grid starts flush.
            if (position >= spanCount) {
                outRect.top = spacing;
            }
        }
    }
}
