/*
 * Lists ConnectPattern entries as fixed-height text rows. Each chosen entry gets green text and a
 * check image, and the rest show grey text with the image hidden. More than one entry can show as
 * chosen, since each row reads only its own isChoose flag. Views are reused through a ViewHolder
 * held in the view's tag.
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
import com.elneria.tfzniot.models.ConnectPattern;
import com.elneria.tfzniot.utils.DensityUtil;

import java.util.ArrayList;

public class ConnectPatternAdapter extends BaseAdapter {

    private android.content.Context context;
    private ArrayList<ConnectPattern> elements;

    public ConnectPatternAdapter(android.content.Context context, ArrayList<ConnectPattern> elements) {
        this.context = context;
        this.elements = elements;
    }

    @Override
    public int getCount() {
        return elements == null ? 0 : elements.size();
    }

    @Override
    public Object getItem(int position) {
        // A null list yields null rather than an exception.
        return elements == null ? null : elements.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.simple_text_item, null);
            // Rows are 60dp high, converted to pixels once when the view is first inflated.
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context.getApplicationContext(), 60)));
            holder.areaNameText = (TextView) convertView.findViewById(R.id.text_name);
            holder.chooseImg = (ImageView) convertView.findViewById(R.id.simple_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ConnectPattern patternInfo = elements.get(position);
        holder.areaNameText.setText(patternInfo.patternName);

        // Both branches set the text color and image visibility because a recycled view may carry
        // the state of another entry.
        if (patternInfo.isChoose) {
            holder.areaNameText.setTextColor(Color.parseColor("#21c593"));
            // The check drawable is set again on each bind of a chosen row; the other branch only
            // hides the image.
            holder.chooseImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.edit_ok));
            holder.chooseImg.setVisibility(View.VISIBLE);
        } else {
            holder.areaNameText.setTextColor(Color.parseColor("#494949"));
            holder.chooseImg.setVisibility(View.GONE);
        }

        return convertView;
    }

    public class ViewHolder {
        public TextView areaNameText;
        public ImageView chooseImg;
    }
}
