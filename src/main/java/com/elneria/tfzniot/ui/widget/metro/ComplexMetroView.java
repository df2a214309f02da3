/*
 * Builds a direction-pad tile entirely in code. A FrameLayout holds a full-size RelativeLayout
 * with the title and five Buttons, and the hidden delete badge is layered on top. Every view gets
 * its id by resource name through MetroViewGroup.withId, so callers can find the keys with
 * findViewById and attach handlers. The root carries no tag, and MetroViewGroup reads a FuncInfo
 * tag for the grid position. Without one set by the caller, the tile lands at column 0, row 0.
 */
package com.elneria.tfzniot.ui.widget.metro;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elneria.tfzniot.models.FuncInfo;

/**
 * A direction-pad tile: a box (id metro_content) with up, down, left, right and OK buttons (ids
 * up_btn, down_btn, left_btn, right_btn, ok_btn), the function's name (id metro_title) in the
 * top-left corner, and the delete badge (id ic_del) in the top-right corner.
 */
public final class ComplexMetroView {
    private ComplexMetroView() {
    }

    public static View createView(Context context, FuncInfo func) {
        FrameLayout root = new FrameLayout(context);
        RelativeLayout content = MetroViewGroup.withId(new RelativeLayout(context), "metro_content");
        TextView title = MetroViewGroup.withId(new TextView(context), "metro_title");
        title.setText(func.funcName);
        // With no rules, the title sits at the top-left. Because it is added first, any button
        // overlapping it is drawn above it.
        content.addView(title, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addKey(content, "up_btn", "▲", RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.CENTER_HORIZONTAL);
        addKey(content, "down_btn", "▼", RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.CENTER_HORIZONTAL);
        addKey(content, "left_btn", "◀", RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.CENTER_VERTICAL);
        addKey(content, "right_btn", "▶", RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.CENTER_VERTICAL);
        // CENTER_IN_PARENT is passed twice only because addKey always adds two rules; adding it
        // again changes nothing.
        addKey(content, "ok_btn", "OK", RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_IN_PARENT);
        root.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The badge is added after the content so it draws over the box's top-right corner.
        root.addView(MetroViewGroup.deleteBadge(context), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        return root;
    }

    /**
     * rule1 and rule2 are RelativeLayout verbs with no anchor. For example, ALIGN_PARENT_BOTTOM
     * with CENTER_HORIZONTAL puts the key at the bottom centre.
     */
    private static void addKey(RelativeLayout content, String idName, String label, int rule1, int rule2) {
        Button key = MetroViewGroup.withId(new Button(content.getContext()), idName);
        key.setText(label);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(rule1);
        lp.addRule(rule2);
        content.addView(key, lp);
    }
}
