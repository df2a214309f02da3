/*
 * Feeds a ListView from its own list of caller-supplied maps, showing each map's "label" in the
 * shared simple_text_item layout. replaceAll swaps the contents and refreshes the list. Each row's
 * tap goes to the one listener set through setOnItemClickListener. The listener is read at tap
 * time, so it can be set or changed after the rows are bound.
 */
package com.elneria.tfzniot.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elneria.tfzniot.R;
import com.elneria.tfzniot.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * ListView adapter for rows given as maps: each row shows its "label" entry, and a tap hands the
 * row's map to the OnClickListener.
 */
public class SimpleItemAdapter extends BaseAdapter {

    private final Context context;
    /**
     * The list is copied, but the maps in it are shared with the caller. Later changes to the
     * caller's list do not show until replaceAll is called.
     */
    private final List<Map<String, String>> elements = new ArrayList<Map<String, String>>();
    private OnClickListener listener;

    public SimpleItemAdapter(Context context, List<Map<String, String>> elements) {
        this.context = context;
        // A null list starts the adapter empty.
        if (elements != null) {
            this.elements.addAll(elements);
        }
    }

    /** Shows list instead of the current rows. */
    public void replaceAll(List<Map<String, String>> list) {
        elements.clear();
        if (list != null) {
            elements.addAll(list);
        }
        // Without this call the ListView keeps drawing the old rows and the old count.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return elements.size();
    }

    @Override
    public Object getItem(int position) {
        return elements.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.simple_text_item, null);
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context.getApplicationContext(), 60)));
            convertView.findViewById(R.id.simple_img).setVisibility(View.GONE);
        }
        // Declared final so that the click listener below captures this row's map.
        final Map<String, String> item = elements.get(position);
        ((TextView) convertView.findViewById(R.id.text_name)).setText(item.get("label"));
        // A new listener per bind, since a recycled row now stands for another item.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until a listener is set, taps do nothing.
                if (listener != null) {
                    listener.onClick(v, item);
                }
            }
        });
        return convertView;
    }

    public interface OnClickListener {
        void onClick(View view, Map<String, String> item);
    }
}
