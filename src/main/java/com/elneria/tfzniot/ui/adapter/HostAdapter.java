/*
 * Feeds a list of hosts into a ListView, one 60dp row per HostInfo showing a masked zkId and, for
 * the chosen host, a highlight colour and a check image. Rows are recycled through a ViewHolder
 * stored as the row's tag, and every bind overwrites the text, colour and image visibility, so a
 * reused row never keeps the previous host's state.
 */
package com.elneria.tfzniot.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elneria.tfzniot.R;
import com.elneria.tfzniot.models.HostInfo;
import com.elneria.tfzniot.utils.DensityUtil;
import com.elneria.tfzniot.utils.StringUtils;

import java.util.ArrayList;

public class HostAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied; while it is null getCount reports 0 and getItem returns null.
     */
    private ArrayList<HostInfo> elements;
    private Context context;

    public HostAdapter(Context context, ArrayList<HostInfo> elements) {
        this.context = context;
        this.elements = elements;
    }

    @Override
    public int getCount() {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.simple_text_item, null);
            // Inflating with a null parent drops the layout's own root params, so the 60dp row
            // height is set here explicitly.
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context.getApplicationContext(), 60)));
            viewHolder.zkIdText = (TextView)convertView.findViewById(R.id.text_name);
            viewHolder.chooseImg = (ImageView) convertView.findViewById(R.id.simple_img);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final HostInfo hostInfo = elements.get(position);
        // Ids longer than four characters show only their first four plus a fixed mask, e.g.
        // "12345678" becomes "1234****"; ids of four or fewer characters, or empty ones, are
        // passed to setText unchanged.
        if (!StringUtils.isEmpty(hostInfo.zkId) && hostInfo.zkId.length() > 4) {
            String temp = hostInfo.zkId.substring(0, 4);
            viewHolder.zkIdText.setText(temp + "****");
        } else {
            viewHolder.zkIdText.setText(hostInfo.zkId);
        }
        // Both branches set colour and visibility because a recycled row may arrive still showing
        // a chosen host.
        if (hostInfo.isChoose) {
            viewHolder.zkIdText.setTextColor(Color.parseColor("#21c593"));
            viewHolder.chooseImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.edit_ok));
            viewHolder.chooseImg.setVisibility(View.VISIBLE);
        } else {
            viewHolder.zkIdText.setTextColor(Color.parseColor("#494949"));
            viewHolder.chooseImg.setVisibility(View.GONE);
        }

        return convertView;
    }

    public class ViewHolder {
        public TextView zkIdText;
        public ImageView chooseImg;
    }

}
