/*
 * Caches a RecyclerView row's child views by id so each lookup walks the row's view tree once, and
 * offers chaining setters that fill those views from RecyclerAdapter's convert.
 */
package com.elneria.tfzniot.baselib;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A row holder that finds the row's views by id once and fills them; the setters return this so
 * calls can be chained.
 */
public class BaseAdapterHelper extends RecyclerView.ViewHolder {
    /**
     * Per-row cache from view id to view; a null from findViewById is stored but reads as a miss,
     * so that id is searched again on every call.
     */
    private final SparseArray<View> views = new SparseArray<>();

    public BaseAdapterHelper(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        // Unchecked cast: the caller's target type is only checked on assignment, so an id of the
        // wrong view type throws ClassCastException there.
        return (V) view;
    }

    public BaseAdapterHelper setText(int viewId, CharSequence text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public BaseAdapterHelper setImageResource(int viewId, int resId) {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
        return this;
    }

    public BaseAdapterHelper setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }
}
