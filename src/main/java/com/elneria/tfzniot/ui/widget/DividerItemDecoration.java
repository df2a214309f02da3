/*
 * RecyclerView decoration that reserves space after each child in getItemOffsets and paints the
 * divider drawable into that space in onDraw. The divider spans the parent's padded width or
 * height. Both methods use the same thickness, so the drawn divider fills exactly the reserved
 * gap.
 */
package com.elneria.tfzniot.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the theme's list divider after each item of a linear list, below it for
 * LinearLayoutManager.VERTICAL and to its right for HORIZONTAL.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;
    private final int orientation;

    public DividerItemDecoration(Context context, int orientation) {
        // Reads the listDivider drawable from the context's theme, and recycles the array once the
        // drawable is taken.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        a.recycle();
        this.orientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // A theme without a divider draws nothing, and getItemOffsets then reserves no space.
        if (divider == null) {
            return;
        }
        // Only the children currently laid out are visited.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.VERTICAL) {
                // The divider starts just past the child's bottom margin, filling the offset that
                // getItemOffsets reserved.
                int top = child.getBottom() + lp.bottomMargin;
                divider.setBounds(parent.getPaddingLeft(), top,
                        parent.getWidth() - parent.getPaddingRight(), top + thickness(true));
            } else {
                // Any orientation other than VERTICAL takes this horizontal branch.
                int left = child.getRight() + lp.rightMargin;
                divider.setBounds(left, parent.getPaddingTop(),
                        left + thickness(false), parent.getHeight() - parent.getPaddingBottom());
            }
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, thickness(true));
        } else {
            outRect.set(0, 0, thickness(false), 0);
        }
    }

    /** A colour divider has no intrinsic size, so at least 1 px is used. */
    private int thickness(boolean vertical) {
        // For example, a divider reporting an intrinsic height of -1 gives 1 px, and one reporting
        // 2 gives 2 px.
        return Math.max(1, vertical ? divider.getIntrinsicHeight() : divider.getIntrinsicWidth());
    }
}
