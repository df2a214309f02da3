/*
 * Gives every RecyclerView item a gap of space on all sides, with a double gap above the first two
 * positions and below the last one or two, which are paired according to whether the list length
 * is even.
 */
package com.elneria.tfzniot.ui.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elneria.tfzniot.models.RoomInfo;

import java.util.ArrayList;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private int space;
    private ArrayList<RoomInfo> elements;

    public SpacesItemDecoration(int space, ArrayList<RoomInfo> elements) {
        this.space = space;
        this.elements = elements;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        outRect.left = space;
        outRect.right = space;
        outRect.top = space;
        outRect.bottom = space;

        // Extra top margin for the first two items, extra bottom margin at the end of the list
        if (parent.getChildAdapterPosition(view) == 0 || parent.getChildAdapterPosition(view) == 1) {
            outRect.top = space * 2;
        } else if (parent.getChildAdapterPosition(view) == elements.size() - 2) {
            if (elements.size() % 2 == 0) {
                outRect.bottom = space * 2;
            }
        } else if (parent.getChildAdapterPosition(view) == elements.size() - 1) {
            outRect.bottom = space * 2;
        }
    }
}
