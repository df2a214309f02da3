package com.elneria.tfzniot.baselib;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a copy of a list, inflating one row layout for every item;
 * subclasses fill a row in convert.
 */
public abstract class RecyclerAdapter<T> extends RecyclerView.Adapter<BaseAdapterHelper> {
    protected final Context context;
    protected final int layoutResId;
    protected final List<T> data;

    public RecyclerAdapter(Context context, int layoutResId, List<T> data) {
        this.context = context;
        this.layoutResId = layoutResId;
        this.data = data == null ? new ArrayList<T>() : new ArrayList<T>(data);
    }

    @Override
    public BaseAdapterHelper onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseAdapterHelper(LayoutInflater.from(context).inflate(layoutResId, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseAdapterHelper holder, int position) {
        convert(holder, data.get(position), position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /** Fills holder's row with item, shown at position. */
    protected abstract void convert(BaseAdapterHelper holder, T item, int position);
}
