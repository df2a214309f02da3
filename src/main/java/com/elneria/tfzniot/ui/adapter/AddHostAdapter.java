/*
 * Backs a ListView with a caller-owned list of HostInfo. Each row uses the shared simple_text_item
 * layout with its image hidden, and its text is set to the option name.
 */
package com.elneria.tfzniot.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elneria.tfzniot.R;
import com.elneria.tfzniot.models.HostInfo;
import com.elneria.tfzniot.utils.DensityUtil;

import java.util.ArrayList;

/**
 * Lists the ways to add a host (HostInfo.addTypeName), one 60dp row each. Taps are handled by the
 * ListView's item listener, so the handler is not used here.
 */
public class AddHostAdapter extends BaseAdapter {

    private final Context context;
    /**
     * The list is kept by reference, not copied, so the caller's later changes show once the
     * adapter is notified.
     */
    private final ArrayList<HostInfo> elements;

    public AddHostAdapter(Context context, ArrayList<HostInfo> elements, Handler handler) {
        this.context = context;
        this.elements = elements;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows.
        return elements == null ? 0 : elements.size();
    }

    @Override
    public Object getItem(int position) {
        return elements == null ? null : elements.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are built once and reused: the height and the hidden image are set only on
            // first inflation, while the text is reset on every bind.
            convertView = LayoutInflater.from(context).inflate(R.layout.simple_text_item, null);
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context.getApplicationContext(), 60)));
            convertView.findViewById(R.id.simple_img).setVisibility(View.GONE);
        }
        ((TextView) convertView.findViewById(R.id.text_name)).setText(elements.get(position).addTypeName);
        return convertView;
    }
}
