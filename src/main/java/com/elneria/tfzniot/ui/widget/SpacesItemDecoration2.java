/*
 * Gives each RecyclerView item the same inset of space pixels on every side, so two neighbouring
 * items end up twice space apart.
 */
package com.elneria.tfzniot.ui.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The same spacing on all four sides of each cell.
 */
public class SpacesItemDecoration2 extends RecyclerView.ItemDecoration {
    private int space;

    public SpacesItemDecoration2(int space) {
        this.space = space;
    }

    /**
     * Neither position, parent nor state is read, so edge items get the same inset as inner ones.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        outRect.left = space;
        outRect.right = space;
        outRect.top = space;
        outRect.bottom = space;
    }
}
