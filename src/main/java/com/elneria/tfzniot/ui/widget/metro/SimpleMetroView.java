/*
 * Builds the single-key tile in code. A full-size RelativeLayout holds a centred title, and the
 * hidden delete badge is layered over its top-right corner. It uses the same resource-named ids as
 * the direction-pad tile, so code that looks up metro_content, metro_title or ic_del works on
 * either kind.
 */
package com.elneria.tfzniot.ui.widget.metro;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elneria.tfzniot.models.FuncInfo;

/**
 * A one-key tile: a box (id metro_content) with the function's name (id metro_title) centred,
 * plus the delete badge (id ic_del) in the top-right corner.
 */
public final class SimpleMetroView {
    private SimpleMetroView() {
    }

    public static View createView(Context context, FuncInfo func) {
        FrameLayout root = new FrameLayout(context);
        RelativeLayout content = MetroViewGroup.withId(new RelativeLayout(context), "metro_content");
        TextView title = MetroViewGroup.withId(new TextView(context), "metro_title");
        title.setGravity(Gravity.CENTER);
        title.setText(func.funcName);
        // MATCH_PARENT together with CENTER gravity centres the name across the whole tile.
        content.addView(title, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(MetroViewGroup.deleteBadge(context), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        return root;
    }
}
